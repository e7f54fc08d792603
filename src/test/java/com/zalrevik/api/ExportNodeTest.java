/*
 * Tests the node end to end against a local CDD test server that is started once on a free port.
 * Each test opens the factory's dialog, sets a host and token, reads the items the selectors show,
 * picks choices, saves the settings and passes them to a new model. Dialog steps run on the Swing
 * thread through onSwing, which then drains a few more Swing events so that work the dialog defers
 * is done before the assertions read the widgets. The helpers chain together: dialog builds a
 * filled pane, choose selects fixed items and returns the saved settings, and execute validates,
 * loads and runs a model with those settings.
 */
package com.zalrevik.api;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.http.client.ClientProtocolException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.knime.core.data.DataRow;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.defaultnodesettings.DialogComponent;
import org.knime.core.node.port.PortObjectSpec;

import cdd.CDDServer;

/** The node's jobs, through its factory, against the CDD server stand-in on a free port. */
public class ExportNodeTest {
    /**
     * Base URL of the test server, including the port it was given; every test shares it.
     */
    private static String s_host;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back from the running
        // server's address.
        s_host = "http://localhost:" + CDDServer.start(0, "stubs/cdd-data.json").getAddress().getPort();
    }

    /** Runs the step on the Swing thread, then waits for the work that the dialog defers. */
    private static void onSwing(ThrowingRunnable step) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                // Wrapping the failure lets it leave the Runnable, and invokeAndWait then reports
                // it to the test thread as an InvocationTargetException.
                throw new AssertionError(e);
            }
        });
        // Each empty task runs only after everything queued before it, so three rounds also let
        // deferred work finish when that work defers further work.
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    private static ExportNodeDialogPane dialog(String host, String token) throws Exception {
        // The cast reaches the pane's own settings fields and selector fields.
        ExportNodeDialogPane pane = (ExportNodeDialogPane) new ExportNodeFactory().createNodeDialogPane();
        onSwing(() -> {
            // Setting the host and token makes the dialog fill its selectors from the server, and
            // onSwing waits for that to finish.
            pane.m_host.setStringValue(host);
            pane.m_api_token.setStringValue(token);
        });
        return pane;
    }

    /** The selector's combo box, or the list in its scroll pane. */
    private static Object widget(DialogComponent selector) {
        // The widget is taken as the panel's second component, after its label; a list comes
        // wrapped in a scroll pane, so the view inside is returned.
        Object widget = selector.getComponentPanel().getComponent(1);
        return widget instanceof JScrollPane ? ((JScrollPane) widget).getViewport().getView() : widget;
    }

    private static void assertItems(List<String> expected, DialogComponent selector) {
        Object widget = widget(selector);
        // Items are read from the widget's own model, so the check sees what the user sees rather
        // than what the settings model holds.
        ListModel<?> items = widget instanceof JList ? ((JList<?>) widget).getModel() : ((JComboBox<?>) widget).getModel();
        List<Object> actual = new ArrayList<Object>();
        for (int i = 0; i < items.getSize(); i++) {
            actual.add(items.getElementAt(i));
        }
        assertEquals(expected, actual);
    }

    private static NodeSettings save(ExportNodeDialogPane pane) throws Exception {
        NodeSettings settings = new NodeSettings("test");
        pane.saveSettingsTo(settings);
        return settings;
    }

    /** Picks the search Potency, the projects Alpha and Gamma and the data set Literature set. */
    private static NodeSettings choose(ExportNodeDialogPane pane) throws Exception {
        // Indices 0 and 2 pick Alpha and Gamma, going by the list order the first test checks.
        onSwing(() -> {
            ((JComboBox<?>) widget(pane.searchSelector)).setSelectedItem("Potency");
            ((JList<?>) widget(pane.projectSelector)).setSelectedIndices(new int[]{0, 2});
            ((JList<?>) widget(pane.datasetSelector)).setSelectedIndex(0);
        });
        return save(pane);
    }

    private static BufferedDataTable execute(NodeSettings settings) throws Exception {
        ExportNodeModel model = new ExportNodeFactory().createNodeModel();
        // Follows the host's order: validate, then load, then execute with no input tables.
        model.validateSettings(settings);
        model.loadValidatedSettingsFrom(settings);
        return model.execute(new BufferedDataTable[0], new ExecutionContext())[0];
    }

    private static void assertDisabledAndEmpty(DialogComponent... selectors) {
        for (DialogComponent selector : selectors) {
            // "-- none --" is the single item a selector shows when the server gives it nothing.
            assertItems(List.of("-- none --"), selector);
            assertFalse(selector.getModel().isEnabled());
        }
    }

    @Test
    public void dialogListsTheTokensChoicesAndSavesTheChosenIDs() throws Exception {
        ExportNodeDialogPane pane = dialog(s_host, "demo-token");
        // The vaults shown depend on the token; with demo-token the server's data yields these
        // two.
        assertItems(List.of("Kinases", "Virology"), pane.vaultSelector);
        assertTrue(pane.vaultSelector.getModel().isEnabled());
        assertItems(List.of("All compounds", "Potency"), pane.searchSelector);
        assertItems(List.of("Alpha", "Beta", "Gamma"), pane.projectSelector);
        assertItems(List.of("Literature set", "Public kinase set"), pane.datasetSelector);

        NodeSettings settings = choose(pane);
        // The dialog saves IDs, not names: vault Kinases is 1, search Potency is 11, the two
        // chosen projects come out as 102,101 and the data set as 202.
        assertEquals("1", settings.getString("Vault ID"));
        assertEquals("11", settings.getString("Search ID"));
        assertEquals("102,101", settings.getString("Project IDs"));
        assertEquals("202", settings.getString("Dataset IDs"));
    }

    @Test
    public void dialogDisablesWhatTheServerDoesNotGive() throws Exception {
        ExportNodeDialogPane pane = dialog(s_host, "demo-token");
        // Three failing cases: a token the server rejects, a token with no vaults, and a port
        // where nothing listens; each must leave every selector empty and disabled.
        for (String[] hostAndToken : new String[][]{{s_host, "unknown-token"}, {s_host, "no-vaults-token"},
            {"http://localhost:1", "demo-token"}}) {
            ExportNodeDialogPane other = dialog(hostAndToken[0], hostAndToken[1]);
            assertDisabledAndEmpty(other.vaultSelector, other.searchSelector, other.projectSelector, other.datasetSelector);
        }
        // Choosing Virology saves vault ID 2 and leaves the three lower selectors empty and
        // disabled.
        onSwing(() -> ((JComboBox<?>) widget(pane.vaultSelector)).setSelectedItem("Virology"));
        assertEquals("2", save(pane).getString("Vault ID"));
        assertDisabledAndEmpty(pane.searchSelector, pane.projectSelector, pane.datasetSelector);
        // The first dialog still asks its own host after the others were opened.
        onSwing(() -> ((JComboBox<?>) widget(pane.vaultSelector)).setSelectedItem("Kinases"));
        assertItems(List.of("All compounds", "Potency"), pane.searchSelector);
    }

    @Test
    public void dialogReopensWithTheSavedSettings() throws Exception {
        NodeSettings saved = choose(dialog(s_host, "demo-token"));
        ExportNodeDialogPane reopened = (ExportNodeDialogPane) new ExportNodeFactory().createNodeDialogPane();
        // The reopened pane has no host set beforehand, so loading the settings must supply the
        // host and token and refill the selectors.
        onSwing(() -> reopened.loadSettingsFrom(saved, new PortObjectSpec[0]));
        // Refilled from the server, it keeps the saved choices but the data sets' (the dialog clears that list).
        NodeSettings loaded = save(reopened);
        // The string keys are compared one at a time so that a failure names its key; the data-set
        // keys are left out of this list.
        for (String key : new String[]{"Host", "API Token", "Vault Name", "Vault ID", "Search Name", "Search ID",
            "Project IDs"}) {
            assertEquals(key, saved.getString(key), loaded.getString(key));
        }
        // Project Names is a string array, so it is compared with assertArrayEquals.
        assertArrayEquals(saved.getStringArray("Project Names"), loaded.getStringArray("Project Names"));
    }

    @Test
    public void nodeOutputsTheExportOfTheChosenSearch() throws Exception {
        BufferedDataTable table = execute(choose(dialog(s_host, "demo-token")));
        // The column names come from the header line of the exported CSV.
        assertArrayEquals(new String[]{"Molecule Name", "SMILES", "IC50 (nM)"}, table.getDataTableSpec().getColumnNames());
        List<String> rows = new ArrayList<String>();
        for (DataRow row : table) {
            // Each cell prints as its string, and the three columns are joined with |.
            rows.add(row.getCell(0) + "|" + row.getCell(1) + "|" + row.getCell(2));
        }
        // Only rows from the chosen projects or data set are expected, so CDD-0003 is absent, and
        // every cell stays text, so 1,200 keeps its comma.
        assertEquals(List.of("CDD-0001|CCO|12.5", "CDD-0002|c1ccccc1|1,200", "CDD-0004|CCN|340", "CDD-0005|CCCl|8.1"), rows);
    }

    @Test
    public void nodeFailsWithTheServersMessage() throws Exception {
        NodeSettings settings = choose(dialog(s_host, "demo-token"));
        // Replaces the saved search ID with one the server does not have; the server's error text
        // must appear in the message of the exception thrown.
        settings.addString("Search ID", "99");
        ClientProtocolException e = assertThrows(ClientProtocolException.class, () -> execute(settings));
        assertTrue(e.getMessage(), e.getMessage().contains("Saved search 99 not found"));
    }
}
