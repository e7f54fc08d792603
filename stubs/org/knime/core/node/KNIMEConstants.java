// Stand-in for KNIME's API.
package org.knime.core.node;

public final class KNIMEConstants {
    public static String getKNIMETempDir() {
        return System.getProperty("java.io.tmpdir");
    }
}
