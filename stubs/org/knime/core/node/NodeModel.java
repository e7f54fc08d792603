// Stand-in for KNIME's API.
package org.knime.core.node;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataTableSpec;

public abstract class NodeModel {
    /**
     * The port counts are ignored here, whereas KNIME's NodeModel sets up that many input and
     * output ports.
     */
    protected NodeModel(int nrInDataPorts, int nrOutDataPorts) {
    }

    protected abstract DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException;

    protected abstract BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec)
            throws Exception;

    protected abstract void reset();

    protected abstract void saveSettingsTo(NodeSettingsWO settings);

    protected abstract void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

    protected abstract void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

    protected abstract void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

    protected abstract void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;
}
