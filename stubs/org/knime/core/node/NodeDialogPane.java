// Stand-in for KNIME's API.
package org.knime.core.node;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.knime.core.node.port.PortObjectSpec;

public abstract class NodeDialogPane {
    private final JTabbedPane m_tabs = new JTabbedPane();
    private final JPanel m_panel = new JPanel(new BorderLayout());

    protected NodeDialogPane() {
        m_panel.add(m_tabs);
    }

    public void addTabAt(int index, String title, Component component) {
        m_tabs.insertTab(title, null, component, null, index);
    }

    public JPanel getPanel() {
        return m_panel;
    }

    protected abstract void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException;

    protected abstract void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException;
}
