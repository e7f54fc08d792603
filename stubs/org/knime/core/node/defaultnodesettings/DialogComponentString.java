// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import javax.swing.JLabel;
import javax.swing.JTextField;

/** A text field; every edit goes into the model. */
public class DialogComponentString extends DialogComponent {
    private final SettingsModelString m_model;
    private final JTextField m_field;

    /**
     * The compulsory flag is ignored here, while KNIME then makes saving an empty value fail with
     * an InvalidSettingsException.
     */
    public DialogComponentString(SettingsModelString model, String label, boolean compulsory,
            int width) {
        this(model, label, new JTextField(width));
    }

    DialogComponentString(SettingsModelString model, String label, JTextField field) {
        super(model);
        m_model = model;
        m_field = field;
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(field);
        // told of every insert and removal, once it is made
        field.getDocument().addUndoableEditListener(e -> {
            if (!m_updating) {
                m_model.setStringValue(m_field.getText());
            }
        });
        showModel();
    }

    void updateComponent() {
        String value = m_model.getStringValue() == null ? "" : m_model.getStringValue();
        if (!value.equals(m_field.getText())) {
            m_field.setText(value);
        }
        m_field.setEnabled(m_model.isEnabled());
    }
}
