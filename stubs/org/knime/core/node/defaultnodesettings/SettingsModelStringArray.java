// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public class SettingsModelStringArray extends SettingsModel {
    /**
     * A null or empty key is accepted here, while KNIME's constructor throws an
     * IllegalArgumentException for it.
     */
    public SettingsModelStringArray(String configName, String[] defaultValue) {
        super(configName, defaultValue);
    }

    public String[] getStringArrayValue() {
        return (String[]) m_value;
    }

    public void setStringArrayValue(String[] newValue) {
        setValue(newValue);
    }

    public void saveSettingsTo(NodeSettingsWO settings) {
        settings.addStringArray(m_key, getStringArrayValue());
    }

    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getStringArray(m_key);
    }

    public void loadSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        setValue(settings.getStringArray(m_key));
    }
}
