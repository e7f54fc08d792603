// Stand-in for KNIME's API.
package org.knime.core.node;

public class NotConfigurableException extends Exception {
    public NotConfigurableException(String message) {
        super(message);
    }
}
