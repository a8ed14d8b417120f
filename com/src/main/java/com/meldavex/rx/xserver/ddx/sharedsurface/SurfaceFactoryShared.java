/*
 * Builds window backup surfaces that all carry the XID and visual given at construction; only
 * width and height change between calls. Two factories are equal when both XID and visual are
 * equal, and hashCode combines the same two fields.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * Responsible for creation of shared window surfaces.
 */
public class SurfaceFactoryShared implements IWindowSurfaceFactory {
    /**
     * Shared by every surface this factory builds.
     */
    @NotNull
    private final XID surfaceXID;
    @NotNull
    private final Visual visual;

    public SurfaceFactoryShared(@NotNull final XID surfaceXID, @NotNull final Visual visual) {
        this.surfaceXID = surfaceXID;
        this.visual = visual;
    }

    @Override
    @NotNull
    public IHasSurface buildWindowSurface(final int width, final int height) {
        // Every call returns a new surface, even for a size already built; nothing is cached.
        return new WindowBackupSurfaceShared(surfaceXID, visual, width, height);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SurfaceFactoryShared that = (SurfaceFactoryShared) o;

        if (!surfaceXID.equals(that.surfaceXID)) return false;
        return visual.equals(that.visual);

    }

    @Override
    public int hashCode() {
        int result = surfaceXID.hashCode();
        result = 31 * result + visual.hashCode();
        return result;
    }
}
