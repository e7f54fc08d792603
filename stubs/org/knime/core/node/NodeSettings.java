// Stand-in for KNIME's API.
package org.knime.core.node;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Maps keys to strings and string arrays; the host writes it to a file as it is. */
public class NodeSettings implements NodeSettingsRO, NodeSettingsWO, Serializable {
    private final Map<String, Object> m_values = new HashMap<String, Object>();

    /**
     * The key is dropped here, while KNIME's NodeSettings keeps it as its name.
     */
    public NodeSettings(String key) {
    }

    public void addString(String key, String value) {
        m_values.put(key, value);
    }

    public void addStringArray(String key, String... values) {
        m_values.put(key, values);
    }

    public String getString(String key) throws InvalidSettingsException {
        return (String) get(key);
    }

    public String[] getStringArray(String key) throws InvalidSettingsException {
        return (String[]) get(key);
    }

    private Object get(String key) throws InvalidSettingsException {
        if (!m_values.containsKey(key)) {
            throw new InvalidSettingsException("No setting \"" + key + "\"");
        }
        return m_values.get(key);
    }
}
