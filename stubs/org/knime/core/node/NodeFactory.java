// Stand-in for KNIME's API.
package org.knime.core.node;

public abstract class NodeFactory<T extends NodeModel> {
    public abstract T createNodeModel();

    public abstract NodeView<T> createNodeView(int viewIndex, T nodeModel);

    protected abstract NodeDialogPane createNodeDialogPane();
}
