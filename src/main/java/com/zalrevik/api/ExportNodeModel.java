/*
 * Runs a saved-search export against the CDD API and turns the CSV it returns into a table of
 * string columns. execute posts an export request built from the stored vault, search, project and
 * data-set IDs. It then polls the export's progress once a second until the status is finished,
 * downloads the CSV to a temporary file and copies each record into a table whose columns come
 * from the CSV header. The settings models must be filled through validateSettings and
 * loadValidatedSettingsFrom before execute runs. One array drives saving, validating and loading,
 * so all three handle the same keys in the same order.
 */
package com.zalrevik.api;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.KNIMEConstants;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModel;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;

/**
 * <code>NodeModel</code> for the "CDDAPI" Node: outputs the export of the chosen saved search.
 */
public class ExportNodeModel extends NodeModel {
    /** Milliseconds between two progress requests. */
    static final long POLL_INTERVAL = 1000;

    // The keys are the dialog's, so that the model runs on what the dialog saves.
    private final SettingsModelString m_host = new SettingsModelString("Host", null);
    private final SettingsModelString m_api_token = new SettingsModelString("API Token", null);
    private final SettingsModelString m_vault_id = new SettingsModelString("Vault ID", null);
    private final SettingsModelString m_search_id = new SettingsModelString("Search ID", null);
    /**
     * Holds the project IDs as one string that goes into the export URL as it stands, such as
     * "102,101" when the test's dialog has saved two projects.
     */
    private final SettingsModelString m_project_ids = new SettingsModelString("Project IDs", null);
    private final SettingsModelString m_dataset_ids = new SettingsModelString("Dataset IDs", null);
    // The names are kept for the dialog only.
    private final SettingsModel[] m_settings = {m_host, m_api_token, new SettingsModelString("Vault Name", null),
        m_vault_id, new SettingsModelString("Search Name", null), m_search_id,
        new SettingsModelStringArray("Project Names", null), m_project_ids,
        new SettingsModelStringArray("Dataset Names", null), m_dataset_ids};

    /** No input port, one output table. */
    protected ExportNodeModel() {
        super(0, 1);
    }

    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        // A new client is built on each run from the settings loaded last, so a changed host or
        // token takes effect on the next run.
        CDDAPIClient client = new CDDAPIClient(m_host.getStringValue(), m_api_token.getStringValue(), new File(KNIMEConstants.getKNIMETempDir()));
        // The start, progress and download paths all hang under this prefix, for example
        // vaults/1/exports when the vault ID is 1.
        String exports = "vaults/" + m_vault_id.getStringValue() + "/exports";
        // The IDs go into the query as saved; with the test's choices the request is
        // vaults/1/exports?search=11&projects=102,101&data_sets=202, and the id field of the JSON
        // answer names the new export.
        Object exportID = client.jsonResponseField(client.post(new URI(exports + "?search=" + m_search_id.getStringValue()
                + "&projects=" + m_project_ids.getStringValue() + "&data_sets=" + m_dataset_ids.getStringValue())), "id");
        String export = exports + "/" + exportID;
        // Putting the constant first means a null status compares false and polling goes on,
        // instead of throwing.
        while (!"finished".equals(client.jsonResponseField(client.get(new URI(export + "/progress")), "status"))) {
            // Cancellation is checked on every round, so a cancelled run stops within about one
            // POLL_INTERVAL and does not wait for the server.
            exec.checkCanceled();
            Thread.sleep(POLL_INTERVAL);
        }

        // The export is fetched only once its status reads finished, and it is saved to a file
        // rather than held in memory.
        File csv = client.getToTempFile(new URI(export));
        BufferedDataContainer container;
        // The first record is read as the header and is not returned as a data row, so the loop
        // below sees only data records.
        try (CSVParser parser = new CSVParser(new FileReader(csv, StandardCharsets.UTF_8),
                CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).build())) {
            List<String> header = parser.getHeaderNames();
            DataType[] types = new DataType[header.size()];
            // Every column is a string column whatever the CSV holds, so a value such as 1,200
            // comes through as text.
            Arrays.fill(types, StringCell.TYPE);
            container = exec.createDataContainer(new DataTableSpec(header.toArray(new String[0]), types));
            for (CSVRecord record : parser) {
                DataCell[] cells = new DataCell[header.size()];
                for (int i = 0; i < cells.length; i++) {
                    // record.get(i) reads by position, so a record with fewer fields than the
                    // header throws and ends the run.
                    cells[i] = new StringCell(record.get(i));
                }
                // Row keys follow the parser's record numbers, so they stay unique within the
                // table.
                container.addRowToTable(new DefaultRow("Row" + record.getRecordNumber(), cells));
            }
        } finally {
            // The temporary file is removed whether parsing succeeds or fails; the container below
            // is closed only after a successful parse.
            csv.delete();
        }
        // The container has to be closed before getTable hands back the finished table.
        container.close();
        return new BufferedDataTable[]{container.getTable()};
    }

    /**
     * Nothing to clear, because execute keeps no results in fields.
     */
    @Override
    protected void reset() {
    }

    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // The columns are known only once the export has come back.
        return new DataTableSpec[]{null};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Saves all ten models, including the name models that only the dialog fills, so settings
        // pass unchanged between the dialog and the model.
        for (SettingsModel model : m_settings) {
            model.saveSettingsTo(settings);
        }
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Called only after validateSettings has passed; it loads each model in array order.
        for (SettingsModel model : m_settings) {
            model.loadSettingsFrom(settings);
        }
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Checks every model against the incoming settings before any is loaded, so a missing key
        // fails here and leaves the current values untouched.
        for (SettingsModel model : m_settings) {
            model.validateSettings(settings);
        }
    }

    /**
     * No state is kept between runs, so there are no internals to load or save.
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
