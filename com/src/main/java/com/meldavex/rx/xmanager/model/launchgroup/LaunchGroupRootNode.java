package com.meldavex.rx.xmanager.model.launchgroup;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.xmanager.model.AbstractNamedIdentifiableNode;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.UUID;

/**
 * Top of the launch group tree. It has no parent and an empty name, and its children are the
 * template nodes.
 */
public class LaunchGroupRootNode extends AbstractNamedIdentifiableNode<IdentifiableNode, LaunchGroupTemplateNode>
{
    // This node does not have a backing definition therefore we used a random uuid to satisfy the requirement that
    // all nodes are identifiable.
    private final UUID id = UUID.randomUUID();

    public LaunchGroupRootNode( ObservableList<LaunchGroupTemplateNode> children )
    {
        // A null parent marks this as the top of the tree.
        super( null, children );
    }

    @Override
    public UUID getId()
    {
        return id;
    }

    @Override
    public String getName()
    {
        return "";
    }
}
