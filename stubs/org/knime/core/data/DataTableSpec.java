// Stand-in for KNIME's API.
package org.knime.core.data;

public final class DataTableSpec {
    private final String[] m_names;

    /**
     * This stub keeps only the names and drops the types, unlike KNIME, whose spec holds a type
     * for each column.
     */
    public DataTableSpec(String[] names, DataType[] types) {
        m_names = names.clone();
    }

    public String[] getColumnNames() {
        return m_names.clone();
    }
}
