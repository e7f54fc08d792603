// Stand-in for KNIME's API.
package org.knime.core.node;

public class InvalidSettingsException extends Exception {
    public InvalidSettingsException(String message) {
        super(message);
    }
}
