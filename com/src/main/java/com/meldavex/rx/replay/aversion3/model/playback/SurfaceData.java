package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DrawableType;

/**
 * Stores information about a given "surface" (window or pixmap).
 *
 */
public class SurfaceData {

    /** the surface type */
    public final DrawableType type;
    /** the xid of the surface as it was during trace */
    public final int traceXID;
    /** the xid of the surface as it was during playback */
    public final int playbackXID;
    /** the width of the surface */
    public final int width;
    /** the height of the surface */
    public final int height;
    /** the depth of the surface */
    public final int depth;

    /**
     * Leaves width, height and depth at zero, which isWindow reports as a window.
     */
    public SurfaceData(final DrawableType type,
                       final int traceXID,
                       final int playbackXID)
    {
        this(type, traceXID, playbackXID, 0, 0, 0);
    }

    public SurfaceData(final DrawableType type,
                       final int traceXID,
                       final int playbackXID,
                       final int width,
                       final int height,
                       final int depth)
    {
        this.type = type;
        this.traceXID = traceXID;
        this.playbackXID = playbackXID;
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    /**
     * A window is inferred purely from all three dimensions being zero. Any nonzero dimension
     * makes this false, whatever the type field holds.
     */
    public boolean isWindow() {
        return (width == 0  && height == 0 && depth == 0);
    }
}
