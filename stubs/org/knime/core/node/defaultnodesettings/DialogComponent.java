// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/** A widget in a panel that shows its model and puts what the user enters into it at once. */
public abstract class DialogComponent {
    private final SettingsModel m_model;
    private final JPanel m_panel = new JPanel();
    /** True while the widget is set from the model, so that it does not write the value back. */
    boolean m_updating;

    DialogComponent(SettingsModel model) {
        m_model = model;
        if (model != null) {
            model.m_views.add(this::showModel);
        }
    }

    /** Sets the widget to the model's value and enabled state. */
    abstract void updateComponent();

    void showModel() {
        m_updating = true;
        updateComponent();
        m_updating = false;
    }

    public JPanel getComponentPanel() {
        return m_panel;
    }

    public SettingsModel getModel() {
        return m_model;
    }

    public void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        try {
            if (m_model != null) {
                m_model.loadSettingsFrom(settings);
            }
        } catch (InvalidSettingsException e) {
            // nothing saved under this key yet: the model keeps its value
        }
    }

    public void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        if (m_model != null) {
            m_model.saveSettingsTo(settings);
        }
    }
}
