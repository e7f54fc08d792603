// Stand-in for KNIME's API.
package org.knime.core.data;

public abstract class DataCell {
}
