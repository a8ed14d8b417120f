package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.UUID;

/**
 * XDMCP root node.
 */
public class XDMCPRootNode extends AbstractNamedIdentifiableNode<IdentifiableNode, XDMCPTemplateNode> {
    /** Root ID. */
    private final UUID id = UUID.randomUUID();

    /**
     * Create a root node for the XDMCP tree.
     * 
     * @param children Children to the node.
     */
    public XDMCPRootNode(ObservableList<XDMCPTemplateNode> children) {
        // The root has no parent; its children are the list the tree supplies.
        super(null, children);
    }

    /**
     * Random per instance, so the root's id is not stable across instances and is not tied to any
     * definition.
     */
    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        // The root node has a non-null, empty name.
        return "";
    }
}
