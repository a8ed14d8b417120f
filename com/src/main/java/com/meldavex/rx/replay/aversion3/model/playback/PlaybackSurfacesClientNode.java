package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.Nullable;

/**
 * Node for the {@link PlaybackSurfacesTree}.
 *
 */
public class PlaybackSurfacesClientNode
    extends PlaybackSurfacesBaseNode {

    /**
     * Create a client node.
     *
     * @param clientIndex the client index
     * @param clientParent the client parent
     */
    public PlaybackSurfacesClientNode(final int clientIndex,
                                      @Nullable final XIDNode clientParent){

        // The node's key is the XID derived from the client index, so getDescendant finds client
        // nodes the same way as drawables.
        super(XID.xidFor(clientIndex), clientParent);
    }
}
