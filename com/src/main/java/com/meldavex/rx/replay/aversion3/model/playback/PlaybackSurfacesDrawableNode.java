package com.meldavex.rx.replay.aversion3.model.playback;

import org.jetbrains.annotations.Nullable;

/**
 * Node for a surface in the {@link PlaybackSurfacesTree}.
 *
 */
public class PlaybackSurfacesDrawableNode
    extends PlaybackSurfacesBaseNode
{
    /** the surface */
    private final PlaybackSurface surface;

    /**
     * Create a surface node.
     *
     * @param surface the surface
     * @param drawableParent the drawable parent
     */
    public PlaybackSurfacesDrawableNode(final PlaybackSurface surface,
                                        @Nullable final XIDNode drawableParent)
    {
        // Keyed by the surface's trace XID. The surface must be non-null because it is
        // dereferenced here.
        super(surface.getTraceXID(), drawableParent);
        this.surface = surface;
    }

    /** @return the surface */
    public final PlaybackSurface getSurface() {
        return surface;
    }
}
