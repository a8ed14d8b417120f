package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.tree.NodeWithChildren;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node that has a UUID id and has children of {@link IdentifiableNode}
 *
 */
public abstract class AbstractIdentifiableNode<ParentType extends IdentifiableNode, ChildType extends IdentifiableNode> extends NodeWithChildren<ParentType, ChildType> implements IdentifiableNode<ParentType, ChildType> {

    protected AbstractIdentifiableNode(@Nullable ParentType parent, @NotNull ObservableList<ChildType> children) {
        super(parent, children);
    }

    /**
     * Leaf nodes may override this to just return {@code null}
     */
    @Override
    public IdentifiableNode getDescendant(UUID id) {
        // Depth-first search: this node is checked first, then each child subtree in list order,
        // and the first match wins. Returns null if nothing matches. getId() must not return null
        // here.
        if (getId().equals(id)) {
            return this;
        }

        for (IdentifiableNode child : getChildren()) {
            IdentifiableNode node = child.getDescendant(id);
            if (node != null) {
                return node;
            }
        }

        return null;
    }


}
