/*
 * Represents an X pixmap as a Drawable of type PIXMAP. Width and height are kept here, while the
 * id, screen, owning client and depth go to the Drawable constructor. Its position is fixed at the
 * origin and it never has children, so its extents always run from (0, 0) to (width, height).
 * equals and hashCode extend Drawable's with the two sizes.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

/**
 * An off-screen drawable. A pixmap has no position of its own: its origin is always (0, 0) and
 * its size and depth are fixed when it is created.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = false, skipHashCode = false)
public class Pixmap extends Drawable {
    /**
     * Set once in the constructor and not range-checked here; a zero size is allowed, and
     * PixmapSurface still gives such a pixmap a raster of at least one pixel.
     */
    private final int width;
    private final int height;

    public Pixmap(@NotNull final PixmapID id, @NotNull final IScreen screen, final int width, final int height,
                  final int depth, final Client client) {
        super(DrawableType.PIXMAP, id, screen, client, depth);
        this.width = width;
        this.height = height;
    }

    @NotNull
    public final PixmapID getPixmapID() {
        return (PixmapID) id;
    }

    /**
     * Internal pixmaps are made by the server for its own use with id 0; only they go back to the
     * screen's pixmap cache when destroyed.
     */
    public final boolean isInternal() {
        return id.value() == 0;
    }

    @Override
    public final short getX() {
        return 0;
    }

    @Override
    public final short getY() {
        return 0;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public final boolean hasChildren() {
        return false;
    }

    @Override
    public final Box getDrawableExtents() {
        return new Box(0, 0, width, height);
    }

    @Override
    public String toString() {
        // For example, a 64 by 32 pixmap of depth 8 prints its id followed by 64x32x8.
        return "Pixmap " + id + " " + width + "x" + height + "x" + getDepth();
    }

    @Override
    public boolean equals(final Object o) {
        // The sizes are compared only after Drawable's own comparison has passed.
        if (!super.equals(o)) return false;
        final Pixmap pixmap = (Pixmap) o;
        return width == pixmap.width && height == pixmap.height;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal pixmaps hash alike: with a super hash h, a 10
        // by 20 pixmap gives 31 * (31 * h + 10) + 20.
        return 31 * (31 * super.hashCode() + width) + height;
    }
}
