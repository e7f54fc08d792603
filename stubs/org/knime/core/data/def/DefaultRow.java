// Stand-in for KNIME's API.
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;

public final class DefaultRow implements DataRow {
    private final DataCell[] m_cells;

    /**
     * The row key is dropped here, unlike KNIME, which keeps it with the row.
     */
    public DefaultRow(String rowKey, DataCell... cells) {
        m_cells = cells.clone();
    }

    public int getNumCells() {
        return m_cells.length;
    }

    public DataCell getCell(int index) {
        return m_cells[index];
    }
}
