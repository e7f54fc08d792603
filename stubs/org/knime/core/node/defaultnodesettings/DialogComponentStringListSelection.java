// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** A list in a scroll pane; the model holds the selected values in list order. */
public class DialogComponentStringListSelection extends DialogComponent {
    private final SettingsModelStringArray m_model;
    private final JList<String> m_list = new JList<String>();

    /**
     * The required flag is ignored here, while KNIME then makes saving with nothing selected fail
     * with an InvalidSettingsException.
     */
    public DialogComponentStringListSelection(SettingsModelStringArray model, String label,
            Collection<String> list, int selectionMode, boolean required,
            int visibleRowCount) {
        super(model);
        m_model = model;
        m_list.setListData(new Vector<String>(list));
        m_list.setSelectionMode(selectionMode);
        m_list.setVisibleRowCount(visibleRowCount);
        m_list.addListSelectionListener(e -> {
            if (!m_updating) {
                m_model.setStringArrayValue(m_list.getSelectedValuesList().toArray(new String[0]));
            }
        });
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(new JScrollPane(m_list));
        showModel();
    }

    /** Keeps those selected values that the new items hold; the others are deselected. */
    public void replaceListItems(Collection<String> newItems, String... select) {
        List<String> value = Arrays.asList(select != null ? select : selected());
        Vector<String> kept = new Vector<String>(newItems);
        kept.retainAll(value);
        m_updating = true;
        m_list.setListData(new Vector<String>(newItems));
        m_updating = false;
        m_model.setStringArrayValue(kept.toArray(new String[0]));
        showModel();
    }

    private String[] selected() {
        return m_model.getStringArrayValue() == null ? new String[0] : m_model.getStringArrayValue();
    }

    void updateComponent() {
        List<String> value = Arrays.asList(selected());
        int[] indices = IntStream.range(0, m_list.getModel().getSize())
            .filter(i -> value.contains(m_list.getModel().getElementAt(i))).toArray();
        if (!Arrays.equals(indices, m_list.getSelectedIndices())) {
            m_list.setSelectedIndices(indices);
        }
        m_list.setEnabled(m_model.isEnabled());
    }
}
