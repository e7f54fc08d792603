// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

public class SettingsModelString extends SettingsModel {
    public SettingsModelString(String configName, String defaultValue) {
        super(configName, defaultValue);
    }

    public String getStringValue() {
        return (String) m_value;
    }

    public void setStringValue(String newValue) {
        setValue(newValue);
    }

    /**
     * Only the value is saved here, while KNIME also saves the enabled state and restores it on
     * load.
     */
    public void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(m_key, getStringValue());
    }

    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getString(m_key);
    }

    public void loadSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        setValue(settings.getString(m_key));
    }
}
