// Stand-in for the KNIME host's part: loads the node named in plugin.xml, opens its dialog, runs it.
package org.knime.core.node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObjectSpec;
import org.w3c.dom.Element;

/** Argument: a settings file (optional), loaded into the dialog where it exists and written on OK. */
public final class NodeHost {
    public static void main(String[] args) throws Exception {
        Element node = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("plugin.xml")).getElementsByTagName("node").item(0);
        NodeFactory<?> factory = (NodeFactory<?>) Class.forName(node.getAttribute("factory-class"))
            .getDeclaredConstructor().newInstance();
        File file = args.length > 0 ? new File(args[0]) : null;
        // On the Swing thread, so that what the dialog defers on loading runs once it is laid out.
        SwingUtilities.invokeLater(() -> {
            try {
                NodeDialogPane dialog = factory.createNodeDialogPane();
                if (file != null && file.exists()) {
                    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                        dialog.loadSettingsFrom((NodeSettings) in.readObject(), new PortObjectSpec[0]);
                    }
                }
                String title = "Dialog - " + factory.getClass().getSimpleName().replace("Factory", "");
                if (JOptionPane.showConfirmDialog(null, dialog.getPanel(), title, JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                    System.exit(0);
                }
                NodeSettings settings = new NodeSettings("settings");
                dialog.saveSettingsTo(settings);
                if (file != null) {
                    // The settings are written by Java serialization here, while KNIME stores node
                    // settings as XML.
                    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                        out.writeObject(settings);
                    }
                }
                new Thread(() -> run(factory.createNodeModel(), settings)).start();
            } catch (Exception e) {
                fail(e);
            }
        });
    }

    /** Runs the model as the host does and prints its table: a line a row, tab-separated. */
    private static void run(NodeModel model, NodeSettings settings) {
        try {
            model.validateSettings(settings);
            model.loadValidatedSettingsFrom(settings);
            model.configure(new DataTableSpec[0]);
            BufferedDataTable table = model.execute(new BufferedDataTable[0], new ExecutionContext())[0];
            System.out.println(String.join("\t", table.getDataTableSpec().getColumnNames()));
            for (DataRow row : table) {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < row.getNumCells(); i++) {
                    line.append(i > 0 ? "\t" : "").append(row.getCell(i));
                }
                System.out.println(line);
            }
            System.exit(0);
        } catch (Exception e) {
            fail(e);
        }
    }

    private static void fail(Exception e) {
        System.err.println(e.getMessage());
        System.exit(1);
    }
}
