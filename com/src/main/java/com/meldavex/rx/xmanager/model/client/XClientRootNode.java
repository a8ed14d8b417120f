/*
 * Invisible top of the client template tree: it has no parent, an empty name and the template
 * nodes as its children.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.UUID;

public class XClientRootNode extends AbstractNamedIdentifiableNode<IdentifiableNode, XClientTemplateNode> {

    /**
     * Random for each instance, so the root's id differs between runs and between trees.
     */
    private final UUID id = UUID.randomUUID();

    public XClientRootNode(ObservableList<XClientTemplateNode> children) {
        super(null, children);
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getName() {
        return "";
    }

}
