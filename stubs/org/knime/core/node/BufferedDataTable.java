// Stand-in for KNIME's API.
package org.knime.core.node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

public class BufferedDataTable implements Iterable<DataRow> {
    private final DataTableSpec m_spec;
    /**
     * Rows stay in this list in memory, whereas KNIME can move a table's rows to disk.
     */
    final List<DataRow> m_rows = new ArrayList<DataRow>();

    BufferedDataTable(DataTableSpec spec) {
        m_spec = spec;
    }

    public DataTableSpec getDataTableSpec() {
        return m_spec;
    }

    public Iterator<DataRow> iterator() {
        return m_rows.iterator();
    }
}
