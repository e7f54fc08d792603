// Stand-in for KNIME's API.
package org.knime.core.data;

/** The type of a column; the node only makes string columns. */
public final class DataType {
    public static DataType getType(Class<? extends DataCell> cellClass) {
        // The cell class is ignored here, while KNIME derives the type from it.
        return new DataType();
    }
}
