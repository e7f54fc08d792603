/*
 * Builds a KNIME settings dialog in which host and API token drive a chain of lookups: a token
 * change fetches the vault list, and picking a vault fetches its saved searches, projects and data
 * sets into selectors. The users pick names, while change listeners translate those names into
 * numeric IDs stored in hidden setting fields, using the JSON arrays most recently fetched. A
 * single CDDAPIClient, created on each token change, is shared by both fetch steps. Network work
 * is deferred with SwingUtilities.invokeLater, and any failure logs an error and resets the
 * dependent selectors to a disabled placeholder list. Only components registered in
 * m_dialogComponents are loaded and saved.
 */
package com.zalrevik.api;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.http.client.ClientProtocolException;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEConstants;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.defaultnodesettings.DialogComponent;
import org.knime.core.node.defaultnodesettings.DialogComponentLabel;
import org.knime.core.node.defaultnodesettings.DialogComponentPasswordField;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringListSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CDDAPI" Node.
 * Provide credentials and obtain searchables.
 *
 *
 */
public class ExportNodeDialogPane extends NodeDialogPane {
    private final NodeLogger m_logger = NodeLogger.getLogger(ExportNodeModel.class);
    SettingsModelString vaultModel;
    DialogComponentStringSelection vaultSelector;
    DialogComponentStringSelection searchSelector;
    DialogComponentStringListSelection projectSelector, datasetSelector;
    SettingsModelString m_host, m_api_token, m_vault_id, m_vault_name, m_search_id, m_search_name, m_project_ids, m_dataset_ids;
    SettingsModelStringArray m_project_names, m_dataset_names;
    /**
     * Last fetched lists, each element a map with at least "name" and "id"; listeners read them to
     * turn selected names into IDs, so they must match what the selectors show.
     */
    Object[] vaultJSON, searchJSON, projectJSON, datasetJSON;
    /**
     * Placeholder list holding the single entry "-- none --", used whenever a selector has nothing
     * real to offer.
     */
    Collection<String> emptiness = new ArrayList<String>();
    /**
     * Every component in this list, hidden or visible, takes part in loading and saving settings,
     * in the order added.
     */
    private final List<DialogComponent> m_dialogComponents = new ArrayList<DialogComponent>();

    /**
     * Hidden components stay in the panel and in the settings list, so their values are saved and
     * loaded, but they are invisible and their models are disabled so the user cannot edit them.
     */
    private void addHiddenDialogComponent(DialogComponent component) {
        m_dialogComponents.add(component);
        m_panel.add(component.getComponentPanel());
        component.getComponentPanel().setVisible(false);
        component.getModel().setEnabled(false);
    }

    /**
     * Places the label right-aligned in the current column and the component left-aligned in the
     * next, then moves to column 0 of a new row; with a null label the component starts in column
     * 0.
     */
    private void addDialogComponent(DialogComponent component, String label) {
        m_dialogComponents.add(component);
        if (label != null) {
            m_gbc.anchor = GridBagConstraints.LINE_END;
            m_panel.add(new JLabel(label), m_gbc);
            m_gbc.gridx++;
        }
        m_gbc.anchor = GridBagConstraints.LINE_START;
        m_panel.add(component.getComponentPanel(), m_gbc);
        m_gbc.gridy++;
        m_gbc.gridx = 0;
    }

    private GridBagConstraints m_gbc;
    private JPanel m_panel;

    /**
     * New pane for configuring the node dialog
     */
    protected ExportNodeDialogPane() {
        // Shared layout cursor; addDialogComponent advances it row by row, so the order of the
        // calls below fixes the visual order.
        m_gbc = new GridBagConstraints();
        m_gbc.insets = new Insets(5, 5, 5, 5);
        m_gbc.gridx = 0;
        m_gbc.gridy = 0;
        m_panel = new JPanel(new GridBagLayout());
        m_panel.setPreferredSize(new Dimension(700, 600));
        addTabAt(0, "Setting", m_panel);
        emptiness.add("-- none --");

        m_host = new SettingsModelString("Host", null);
        addDialogComponent(new DialogComponentString(m_host, "", true, 40), "Host");

        m_api_token = new SettingsModelString("API Token", null);
        addDialogComponent(new DialogComponentPasswordField(m_api_token, "", 40), "API Token");
        // Each change of the token triggers a fresh vault fetch, deferred so it runs after the
        // current event is handled.
        m_api_token.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ExportNodeDialogPane.this.populateGivenKey();
                    }
                });

            }
        });

        m_vault_name = new SettingsModelString("Vault Name", null);
        vaultSelector = new DialogComponentStringSelection(m_vault_name, "", emptiness);
        vaultSelector.getModel().setEnabled(false);
        addDialogComponent(vaultSelector, "Vault");

        // UI polish
        m_gbc.gridy--;
        // Steps back to the vault row, puts the Refresh button in column 2 beside the vault
        // selector, then returns the cursor to column 0 of the next free row.
        m_gbc.gridx = 2;
        JButton refreshButton = new JButton("Refresh");
        m_panel.add(refreshButton, m_gbc);
        m_gbc.gridy++;
        m_gbc.gridx = 0;

        // one way (key to vault) is handled automatically by the listener
        // return trip is manual
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-fetches searches, projects and data sets for the vault ID currently stored,
                // without changing the vault selection.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ExportNodeDialogPane.this.populateGivenVault();
                    }
                });

            }
        });

        //we'll use this to remember what the vault ID is, and so we can pop up and down it.
        m_vault_id = new SettingsModelString("Vault ID", null);
        final DialogComponentString vaultID = new DialogComponentString(m_vault_id, "Vault ID:", true, 10);
        addHiddenDialogComponent(vaultID);

        // take the selected vault name and set the vault ID

        m_vault_name.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // lookupByName returns -1 for a name not in vaultJSON, such as the placeholder "--
                // none --", so the stored ID becomes "-1" in that case; the ID is set before the
                // deferred fetch, which reads it.
                m_vault_id.setStringValue(lookupByName(vaultJSON, m_vault_name.getStringValue()).toString());
                vaultID.getModel().setEnabled(false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ExportNodeDialogPane.this.populateGivenVault();
                    }
                });
            }
        });


        //we'll use this to remember what the searchid is, and so we can pop up and down it.
        m_search_name = new SettingsModelString("Search Name", null);
        m_search_id = new SettingsModelString("Search ID", null);

        searchSelector = new DialogComponentStringSelection(m_search_name, "", emptiness);
        addDialogComponent(searchSelector, "Search");
        final DialogComponentString searchID = new DialogComponentString(m_search_id, "Saved Search ID:", true, 10);
        addHiddenDialogComponent(searchID);


        m_search_name.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // As with the vault, a name without a match stores "-1".
                m_search_id.setStringValue(lookupByName(searchJSON, m_search_name.getStringValue()).toString());
                searchID.getModel().setEnabled(false);
            }
        });

        // let the explanatory label span all columns
        m_gbc.gridwidth = 3;
        // Spanning three columns lets the long label sit across the label, field and button
        // columns; the width is reset right after so later rows use single cells.
        addDialogComponent(new DialogComponentLabel("<html>The following fields permit multiple selection.<br/>Use Command-click (Mac) or Control-click (Windows) to toggle individual entries.<br/>You should have at least one project or data set selected.</html>"), null);
        m_gbc.gridwidth = 1;


        m_project_names = new SettingsModelStringArray("Project Names", null);
        m_project_ids = new SettingsModelString("Project IDs", null);

        // Starts with no items and multi-interval selection, showing five rows; items arrive in
        // populateGivenVault.
        projectSelector = new DialogComponentStringListSelection(m_project_names, "", new ArrayList<String>(), ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false, 5);
        addDialogComponent(projectSelector, "Projects");

        final DialogComponentString projectIDs = new DialogComponentString(m_project_ids, "Project IDs:", true, 10);
        addHiddenDialogComponent(projectIDs);
        projectIDs.getComponentPanel().setVisible(false);
        projectIDs.getModel().setEnabled(false);


        m_project_names.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Joins the IDs of the selected names with commas, e.g. selected names A and B
                // with ids 12 and 40 give "12,40".
                m_project_ids.setStringValue(multipleIDString(projectJSON, m_project_names.getStringArrayValue(), ","));
                projectIDs.getModel().setEnabled(false);
            }
        });

        m_dataset_names = new SettingsModelStringArray("Dataset Names", null);
        m_dataset_ids = new SettingsModelString("Dataset IDs", null);

        datasetSelector = new DialogComponentStringListSelection(m_dataset_names, "", new ArrayList<String>(), ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false, 5);
        addDialogComponent(datasetSelector, "Datasets");
        final DialogComponentString datasetIDs = new DialogComponentString(m_dataset_ids, "Dataset IDs:", true, 10);
        addHiddenDialogComponent(datasetIDs);
        datasetIDs.getComponentPanel().setVisible(false);
        datasetIDs.getModel().setEnabled(false);

        m_dataset_names.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                m_dataset_ids.setStringValue(multipleIDString(datasetJSON, m_dataset_names.getStringArrayValue(), ","));
                datasetIDs.getModel().setEnabled(false);
            }
        });


    }

    /**
     * Lower bound in pixels for the preferred width set by freezeSize.
     */
    int minWidth = 400;


    /**
     * Pins each component's current size as its preferred size, widening everything but labels and
     * buttons to at least minWidth, e.g. a 250x20 field gets 400x20. It recurses into containers
     * but not into combo boxes or scroll panes, whose inner parts keep their own sizing.
     */
    private void freezeSize(Component c) {
        Dimension s = c.getSize();
        if (!(c instanceof JLabel || c instanceof JButton))
            s.setSize(Math.max(s.width, minWidth), s.height);
        c.setPreferredSize(s);


        // recursive drilldown
        if (c instanceof Container && !(c instanceof JComboBox) && !(c instanceof JScrollPane)) {
            Component[] kids = ((Container) c).getComponents();
            for (int i = 0; i < kids.length; i++) freezeSize(kids[i]);
        }
    }


    /**
     * Created in populateGivenKey and reused by populateGivenVault; before the first token change
     * it is null, and the resulting exception in populateGivenVault lands in its catch block.
     */
    private CDDAPIClient m_client;


    /**
     * Empty names give an empty string; a name without a match contributes "-1" to the joined
     * result.
     */
    private String multipleIDString(Object[] json, String[] names, String sep) {
        String result = "";
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                result += sep;
            }
            result += lookupByName(json, names[i]);
        }
        return result;
    }


    private void populateGivenKey() {
        try {
            // A new client is built from the current host and token on every call, with downloads
            // directed to the KNIME temporary directory.
            m_client = new CDDAPIClient(m_host.getStringValue(), m_api_token.getStringValue(), new File(KNIMEConstants.getKNIMETempDir()));
            vaultJSON = (Object[]) m_client.jsonResponse(m_client.get(new URI("vaults")));
            // An empty vault list is turned into an exception so that it takes the same reset path
            // as a failed request.
            if (vaultJSON.length == 0) {
                throw new ClientProtocolException("No API-enabled vaults for this token.");
            }
            sortJSONList(vaultJSON);
            // Sizes are pinned before the vault names are swapped in.
            freezeSize(this.getPanel());
            vaultSelector.replaceListItems(extractJSONfield(vaultJSON, "name"), null);
            vaultSelector.getModel().setEnabled(true);
        } catch (Exception e) {
            m_logger.error("Problem populating form: " + e.toString());
            vaultSelector.replaceListItems(emptiness, null);
            vaultSelector.getModel().setEnabled(false);
            // Without a usable vault, the search, project and data set selectors are reset and
            // disabled too.
            clearPostVaultSelectors();
        }
    }

    /**
     * Puts the placeholder into the three selectors that depend on a vault and disables them.
     */
    private void clearPostVaultSelectors() {
        searchSelector.replaceListItems(emptiness, null);
        searchSelector.getModel().setEnabled(false);
        projectSelector.replaceListItems(emptiness, null);
        projectSelector.getModel().setEnabled(false);
        datasetSelector.replaceListItems(emptiness, null);
        datasetSelector.getModel().setEnabled(false);
    }


    private void populateGivenVault() {
        try {
            // Reads the vault ID from the hidden setting, so the vault name listener must have
            // stored it first; a "-1" ID simply fails the request and clears the selectors.
            searchJSON = (Object[]) m_client.jsonResponse(m_client.get(new URI("vaults/" + m_vault_id.getStringValue() + "/searches")));
            sortJSONList(searchJSON);
            // The check comes after sorting, and an empty search list throws before projects are
            // fetched, so a vault without saved searches also leaves projects and data sets
            // cleared; empty project or data set lists are accepted.
            if (searchJSON.length == 0) {
                throw new ClientProtocolException("No saved searches for this vault.");
            }
            searchSelector.replaceListItems(extractJSONfield(searchJSON, "name"), null);
            searchSelector.getModel().setEnabled(true);

            projectJSON = (Object[]) m_client.jsonResponse(m_client.get(new URI("vaults/" + m_vault_id.getStringValue() + "/projects")));
            sortJSONList(projectJSON);
            projectSelector.replaceListItems(extractJSONfield(projectJSON, "name"), null);
            projectSelector.getModel().setEnabled(true);

            datasetJSON = (Object[]) m_client.jsonResponse(m_client.get(new URI("vaults/" + m_vault_id.getStringValue() + "/data_sets")));
            sortJSONList(datasetJSON);
            datasetSelector.replaceListItems(extractJSONfield(datasetJSON, "name"), null);
            // Removes any selection the list still holds after its items were replaced.
            clearStringListSelector(datasetSelector);
            datasetSelector.getModel().setEnabled(true);

        } catch (Exception e) {
            m_logger.error("Problem populating form from vault: " + e.toString());
            clearPostVaultSelectors();
        }
    }

    /**
     * Keeps the order of the input, so sorted JSON yields sorted names; an entry without the field
     * contributes null.
     */
    private Collection<String> extractJSONfield(Object[] json, String field) {
        Vector<String> result = new Vector<String>(json.length);
        for (int i = 0; i < json.length; i++) {
            HashMap entry = (HashMap) json[i];
            result.add((String) entry.get(field));
        }
        return result;
    }

    /**
     * Linear scan where the first entry with a matching name wins, so duplicate names always
     * resolve to the earlier ID; a null array or no match gives -1, and name itself must be
     * non-null.
     */
    private Long lookupByName(Object[] json, String name) {
        if (json == null) return -1L;
        for (int i = 0; i < json.length; i++) {
            HashMap entry = (HashMap) json[i];
            if (name.equals(entry.get("name")))
                return (Long) entry.get("id");
        }
        return -1L;
    }

    private void sortJSONList(Object[] json) {

        // Sorts in place by the case-sensitive String.compareTo order, so "Zeta" comes before
        // "alpha"; an entry without a name throws, which the callers' catch blocks handle.
        Arrays.sort(json, (a, b) -> {
            String aName = (String) ((Map) a).get("name");
            String bName = (String) ((Map) b).get("name");
            return aName.compareTo(bName);
        });
    }

    @SuppressWarnings("unchecked")
    private void clearStringListSelector(DialogComponentStringListSelection s) {
        // The list inside the dialog component is not exposed directly, so the first JList found
        // in its panel is the one cleared.
        JPanel panel = s.getComponentPanel();
        JList<?> jlist = (JList<?>) findSubComponent(panel, JList.class);
        jlist.clearSelection();
    }

    /**
     * Depth-first search that returns the component itself if it is of the requested type,
     * otherwise the first match among its descendants, or null.
     */
    private Component findSubComponent(Component c, Class<?> klass) {
        // matches the requested type?
        if (klass.isAssignableFrom(c.getClass())) return c;
        // leaf?
        if (!(c instanceof Container)) return null;
        // recurse

        for (Component subc : ((Container) c).getComponents()) {
            Component res = findSubComponent(subc, klass);
            if (res != null)
                return res;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        assert settings != null;
        assert specs != null;
        // Components load in the order they were added, so each hidden ID field loads after its
        // name selector and its stored value is the one that remains.
        for (DialogComponent comp : m_dialogComponents) {
            comp.loadSettingsFrom(settings, specs);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Saves the hidden ID fields along with the visible names, giving the node model IDs
        // without any lookup.
        for (DialogComponent comp : m_dialogComponents) {
            comp.saveSettingsTo(settings);
        }
    }

}
