// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import javax.swing.JLabel;

/** Only a label: it has no model and saves nothing. */
public class DialogComponentLabel extends DialogComponent {
    public DialogComponentLabel(String label) {
        super(null);
        getComponentPanel().add(new JLabel(label));
    }

    void updateComponent() {
    }
}
