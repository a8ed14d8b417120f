/*
 * General node whose parent and children are both BasicNode and whose children are kept in a
 * mutable array list, so callers can edit the children directly.
 */
package com.meldavex.rx.bind.model.tree;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicNode extends NodeWithChildren<BasicNode, BasicNode>
{
    public BasicNode(@Nullable BasicNode parent)
    {
        super(parent, new MutableArrayList<BasicNode>());
    }

    @Override
    @NotNull
    public MutableList<BasicNode> getChildren()
    {
        return (MutableList<BasicNode>) super.getChildren();
    }
}
