// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** A value under its key. Disabling it only changes how its components show it. */
public abstract class SettingsModel {
    protected final String m_key;
    /** A string, or an array of them. */
    Object m_value;
    private boolean m_enabled = true;
    private final List<ChangeListener> m_listeners = new ArrayList<ChangeListener>();
    /** The dialog components showing this model: told of its value and of its enabled state. */
    final List<Runnable> m_views = new ArrayList<Runnable>();

    SettingsModel(String key, Object value) {
        m_key = key;
        m_value = value;
    }

    public void addChangeListener(ChangeListener listener) {
        m_listeners.add(listener);
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * This stub only refreshes its components; KNIME also tells the change listeners when the
     * state flips.
     */
    public void setEnabled(boolean enabled) {
        m_enabled = enabled;
        showInViews();
    }

    /** Tells the views and the listeners where the value changes. */
    void setValue(Object value) {
        if (Objects.deepEquals(m_value, value)) {
            return;
        }
        m_value = value;
        showInViews();
        m_listeners.forEach(listener -> listener.stateChanged(new ChangeEvent(this)));
    }

    private void showInViews() {
        m_views.forEach(Runnable::run);
    }

    public abstract void saveSettingsTo(NodeSettingsWO settings);

    public abstract void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

    public abstract void loadSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;
}
