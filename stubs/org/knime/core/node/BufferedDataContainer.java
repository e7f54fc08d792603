// Stand-in for KNIME's API.
package org.knime.core.node;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/** Collects the rows of its table in memory. */
public class BufferedDataContainer {
    private final BufferedDataTable m_table;

    BufferedDataContainer(DataTableSpec spec) {
        m_table = new BufferedDataTable(spec);
    }

    public void addRowToTable(DataRow row) {
        m_table.m_rows.add(row);
    }

    public void close() {
    }

    /**
     * The table is returned here whether or not close was called, while KNIME's container throws
     * until it is closed.
     */
    public BufferedDataTable getTable() {
        return m_table;
    }
}
