// Stand-in for KNIME's API.
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class StringCell extends DataCell {
    public static final DataType TYPE = DataType.getType(StringCell.class);

    private final String m_value;

    /**
     * There is no null check here, unlike KNIME's StringCell, which throws on a null value.
     */
    public StringCell(String value) {
        m_value = value;
    }

    @Override
    public String toString() {
        return m_value;
    }
}
