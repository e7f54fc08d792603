// Stand-in for KNIME's API.
package org.knime.core.node.port;

public interface PortObjectSpec {
}
