/*
 * Searches an XID tree for a node by identifier and reports the owning client from a node's own
 * XID. Subclasses supply getXID and the child list.
 */
package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.tree.NodeWithChildren;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractXIDNode<ParentType extends XIDNode, ChildType extends XIDNode>
    extends NodeWithChildren<ParentType, ChildType>
    implements XIDNode<ParentType, ChildType>
{
    protected AbstractXIDNode(@Nullable final ParentType parent, @NotNull final ObservableList<ChildType> children) {
        super(parent, children);
    }

    /**{@inheritDoc}*/
    @Override
    public final XIDNode getDescendant(final XID xid) {
        // Pre-order search: this node is checked before any child, so a match on the starting node
        // returns itself without visiting children.
        if (getXID().equals(xid)) {
            return this;
        }
        // Children are tried in list order and the first non-null match wins; null comes back only
        // when no node in the subtree matches.
        for (XIDNode child : getChildren()) {
            final XIDNode node = child.getDescendant(xid);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**{@inheritDoc}*/
    @Override
    public final int getClientIndex() {
        // The client index is derived from this node's XID.
        return getXID().getClientIndex();
    }
}
