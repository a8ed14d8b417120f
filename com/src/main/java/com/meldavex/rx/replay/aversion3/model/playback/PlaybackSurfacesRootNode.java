package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.xserver.dix.structures.XID;

/**
 * Root node for the {@link PlaybackSurfacesTree}.
 *
 */
public class PlaybackSurfacesRootNode
    extends PlaybackSurfacesBaseNode
{
    /** the root xid */
    private static final XID ROOT_XID = new XID(0);

    /**
     * Create a root node.
     */
    public PlaybackSurfacesRootNode() {
        // A null parent makes this the top of the tree. All root nodes share one XID instance.
        super(ROOT_XID, null);
    }
}
