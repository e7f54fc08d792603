// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import java.util.Collection;
import java.util.Objects;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/** A combo box; the item picked goes into the model. */
public class DialogComponentStringSelection extends DialogComponent {
    private final SettingsModelString m_model;
    private final JComboBox<String> m_combo = new JComboBox<String>();

    /**
     * An empty list is accepted here, while KNIME's constructor throws an IllegalArgumentException
     * for it.
     */
    public DialogComponentStringSelection(SettingsModelString model, String label,
            Collection<String> list) {
        super(model);
        m_model = model;
        m_combo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(list)));
        m_combo.addActionListener(e -> {
            if (!m_updating && m_combo.getSelectedItem() != null) {
                m_model.setStringValue((String) m_combo.getSelectedItem());
            }
        });
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(m_combo);
        showModel();
    }

    /** Keeps the model's value where the new items hold it, else selects the first item. */
    public void replaceListItems(Collection<String> newItems, String select) {
        String value = select != null ? select : m_model.getStringValue();
        m_updating = true;
        m_combo.setModel(new DefaultComboBoxModel<String>(new Vector<String>(newItems)));
        m_updating = false;
        if (!newItems.contains(value)) {
            value = newItems.isEmpty() ? null : newItems.iterator().next();
        }
        m_model.setStringValue(value);
        showModel();
    }

    void updateComponent() {
        if (!Objects.equals(m_combo.getSelectedItem(), m_model.getStringValue())) {
            m_combo.setSelectedItem(m_model.getStringValue());
        }
        m_combo.setEnabled(m_model.isEnabled());
    }
}
