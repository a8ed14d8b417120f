package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;

/**
 * A tree of trace surfaces.
 *
 */
public class PlaybackSurfacesTree
    extends AbstractObservableTree<PlaybackSurfacesBaseNode>
{
    /** property for the {@link #getRoot() root} property */
    public static final Property<PlaybackSurfacesTree, PlaybackSurfacesRootNode> ROOT = Property.get(PlaybackSurfacesTree.class, PlaybackSurfacesRootNode.class, "root");
    /** the root node */
    private final PlaybackSurfacesRootNode root = new PlaybackSurfacesRootNode();

    /**
     * Create a surfaces tree.
     *
     */
    public PlaybackSurfacesTree() {
        // The root starts expanded so its children are visible without user action.
        this.root.setExpanded(true);
    }

    /**
     * Get the root node. This is a value property is always non-null.
     * @return the root node
     */
    @Override
    public final PlaybackSurfacesRootNode getRoot() {
        // Created once per tree and never replaced, so this never returns null and always returns
        // the same node.
        return root;
    }
}
