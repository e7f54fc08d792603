/*
 * Registers the export node with KNIME: it supplies a fresh ExportNodeModel and
 * ExportNodeDialogPane for each request and declares that the node has a dialog but no views.
 */
package com.zalrevik.api;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "CDDAPI" Node.
 * CDD API
 *
 *
 */
public class ExportNodeFactory extends NodeFactory<ExportNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ExportNodeModel createNodeModel() {
        return new ExportNodeModel();
    }

    /**
     * {@inheritDoc}
     */
    public int getNrNodeViews() {
        // No views, so KNIME never needs a real view from createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ExportNodeModel> createNodeView(final int viewIndex, final ExportNodeModel nodeModel) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public NodeDialogPane createNodeDialogPane() {
        // A new dialog, with its own client and fetched lists, is built on each call.
        return new ExportNodeDialogPane();
    }

}
