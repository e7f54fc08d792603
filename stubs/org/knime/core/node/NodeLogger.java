// Stand-in for KNIME's API.
package org.knime.core.node;

/** Writes its messages to standard error, after the level and the class name. */
public final class NodeLogger {
    private final String m_name;

    private NodeLogger(String name) {
        m_name = name;
    }

    public static NodeLogger getLogger(Class<?> c) {
        return new NodeLogger(c.getSimpleName());
    }

    public void error(Object message) {
        System.err.println("ERROR " + m_name + " : " + message);
    }
}
