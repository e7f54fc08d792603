// Stand-in for KNIME's API.
package org.knime.core.node;

public class CanceledExecutionException extends Exception {
}
