// Stand-in for KNIME's API.
package org.knime.core.data;

public interface DataRow {
    int getNumCells();

    DataCell getCell(int index);
}
