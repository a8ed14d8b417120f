package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.xserver.dix.structures.XID;

/**
 * Stores information about a given trace "surface" (window or pixmap).
 *
 */
public class PlaybackSurface {

    /** the trace client index */
    private final int traceClientIndex;
    /** the xid of the surface as it was during trace */
    private final XID traceXID;
    /** the playback client index */
    private final int playbackClientIndex;
    /** the xid of the surface as it was during playback */
    private final XID playbackXID;

    /** is a window? */
    private boolean isWindow;
    /** the width of the surface */
    private int width;
    /** the height of the surface */
    private int height;
    /** the depth of the surface */
    private int depth;

    /**
     * Create a playback surface.
     *
     * @param traceClientIndex the trace client index
     * @param traceXID the trace xid
     * @param playbackClientIndex the playback client index
     * @param playbackXID the playback xid
     * @param isWindow {@code true} if window
     * @param width the width
     * @param height the height
     * @param depth the depth
     */
    public PlaybackSurface(final int traceClientIndex,
                           final XID traceXID,
                           final int playbackClientIndex,
                           final XID playbackXID,
                           final boolean isWindow,
                           final int width,
                           final int height,
                           final int depth)
    {
        // Values are stored as given with no checks, so XIDs may be null and dimensions zero or
        // negative. Unlike SurfaceData, the window flag is passed in rather than inferred from
        // zero dimensions.
        this.traceClientIndex = traceClientIndex;
        this.traceXID = traceXID;
        this.playbackClientIndex = playbackClientIndex;
        this.playbackXID = playbackXID;
        this.isWindow = isWindow;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /** @return the trace xid */
    public XID getTraceXID() {
        // PlaybackSurfacesDrawableNode uses this trace XID as its node key, so tree lookups go by
        // trace XID, not playback XID.
        return traceXID;
    }

    /** @return the playback xid */
    public XID getPlaybackXID() {
        return playbackXID;
    }

    /** @return the width */
    public int getWidth() {
        // Width, height and depth never change after construction, since nothing here assigns them
        // again.
        return width;
    }

    /** @return the height */
    public int getHeight() {
        return height;
    }

    /** @return the depth */
    public int getDepth() {
        return depth;
    }

    /** @return {@code true} if is a window */
    public boolean isWindow() {
        return isWindow;
    }
}
