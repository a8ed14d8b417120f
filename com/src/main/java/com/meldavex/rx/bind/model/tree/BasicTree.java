/*
 * Tree whose root is the BasicNode given at construction and never changes.
 */
package com.meldavex.rx.bind.model.tree;

public class BasicTree extends AbstractObservableTree<BasicNode>
{
    private final BasicNode root;

    public BasicTree(BasicNode root)
    {
        this.root = root;
    }

    @Override
    public BasicNode getRoot()
    {
        return root;
    }
}
