// Stand-in for KNIME's API.
package org.knime.core.node;

public interface NodeSettingsWO {
    void addString(String key, String value);

    void addStringArray(String key, String... values);
}
