package com.meldavex.rx.bind.presentation.tree;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.ObservableTree;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

/**
 * Component definition for a tree viewer.
 *
 * @param <NodeType> The type of node in the tree
 *
 */
@SuppressWarnings({ "WeakerAccess", "unused" })
public class TreeComponent<NodeType extends Node>
    extends Component<ObservableTree<NodeType>>
    {

    /**
     * Create a TreeComponent
     *
     * @param tree The tree
     * @param selection The tree's TreeSelection
     * @param enabled A boolean value indicating whether the component is enabled or disabled; null
     *        if the component is always enabled
     * @param <NodeType> The type of node in the tree
     * @return The TreeComponent
     *
     * @see #create(Value, TreeSelection, Value)
     */
    public static <NodeType extends Node> TreeComponent<NodeType> create(
            ObservableTree<NodeType> tree, TreeSelection<NodeType> selection, @Nullable Value<Boolean> enabled)
        {
        // Wraps the fixed tree in an immutable value so both factories share one constructor.
        return new TreeComponent<>(ImmutableValue.create(tree), selection, enabled);
        }

    /**
     * Create a TreeComponent
     *
     * @param tree The tree
     * @param selection The tree's TreeSelection
     * @param enabled A boolean value indicating whether the component is enabled or disabled; null
     *        if the component is always enabled
     * @param <NodeType> The type of node in the tree
     * @return The TreeComponent
     *
     * @see #create(ObservableTree, TreeSelection, Value)
     */
    public static <NodeType extends Node, TreeType extends ObservableTree<NodeType>> TreeComponent<NodeType> create(
            Value<TreeType> tree, TreeSelection<NodeType> selection, @Nullable Value<Boolean> enabled)
        {
        return new TreeComponent<>(tree, selection, enabled);
        }

    private final TreeSelection<NodeType> selection;

    // Private, so instances come only from the create methods.
    private <TreeType extends ObservableTree<NodeType>> TreeComponent(Value<TreeType> tree,
            TreeSelection<NodeType> selection, @Nullable Value<Boolean> enabled)
        {
        // Generics are invariant, so Value<TreeType> can't be cast straight to
        // Value<ObservableTree<NodeType>>. The raw Value cast in between makes it compile,
        // unchecked.
        super((Value<ObservableTree<NodeType>>)(Value)tree, enabled);

        this.selection = selection;
        }

    // Tree views share this object to read and change the selected path and node.
    public TreeSelection<NodeType> getSelection()
        {
        return selection;
        }

    }
