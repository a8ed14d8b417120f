package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.xserver.dix.structures.XID;

/**
 * Interface for a node in an xid tree. Extends XIDBean so that nodes can easily be bound into views.
 * 
 */
public interface XIDNode<ParentType extends XIDNode, ChildType extends XIDNode>
    extends Node<ParentType, ChildType>,
            XIDBean
{
    /**
     * Locate a descendant or this node, by the given XID, null if not found.
     *
     * @param xid the xid
     * @return the xid node
     */
    XIDNode getDescendant(XID xid);

    /**
     * Get the owning client index.
     *
     * @return client index
     */
    int getClientIndex();
}
