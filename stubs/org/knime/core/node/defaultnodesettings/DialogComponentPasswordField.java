// Stand-in for KNIME's API.
package org.knime.core.node.defaultnodesettings;

import javax.swing.JPasswordField;

/** A text field that hides what is typed; the model holds it as typed. */
public class DialogComponentPasswordField extends DialogComponentString {
    /**
     * KNIME keeps the password encrypted in the model; this stub does not.
     */
    public DialogComponentPasswordField(SettingsModelString model, String label, int width) {
        super(model, label, new JPasswordField(width));
    }
}
