/*
 * Extends the pixel-or-pixmap union with a background state that also allows NONE and RELATIVE,
 * which hold neither a pixel nor a pixmap. setPixel and setPixmap set the state. When a damaged
 * box on the held pixmap re-runs uniform-pixel detection, the overridden reset re-derives PIXEL or
 * PIXMAP, so the state stays in step with the inherited fields.
 */
package com.meldavex.rx.xserver.dix.pixmap;

import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.window.BackgroundState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackgroundPixUnion extends PixUnion {

    @NotNull
    protected BackgroundState state;

    public BackgroundPixUnion() {
        initEnum();
    }

    private void initEnum() {
        this.state = BackgroundState.NONE;
    }

    @NotNull
    public BackgroundState getState() {
        return state;
    }

    /**
     * Only NONE and RELATIVE are accepted here; init() first drops any pixmap, its damage listener
     * and the pixel, so neither state keeps stale content.
     */
    public void setState(@NotNull BackgroundState newState) {
        switch (newState) {
            case NONE:
            case RELATIVE:
                init();
                this.state = newState;
                break;

            default:
                throw new IllegalArgumentException("Use setPixmap() or setPixel() to set those respective states");
        }
    }

    /**
     * Always false, even in NONE with nothing stored.
     */
    @Override
    public boolean isDefaultState() {
        return false;
    }

    public boolean isNone() {
        return state == BackgroundState.NONE;
    }

    public boolean isPixel() {
        return state == BackgroundState.PIXEL;
    }

    public boolean isPixmap() {
        return state == BackgroundState.PIXMAP;
    }

    public boolean isRelative() {
        return state == BackgroundState.RELATIVE;
    }

    protected void resetForUpdatedPixmap() {
        super.resetForUpdatedPixmap();
        setStateForPixmap();
    }

    @Override
    public void setDefaultState() {
        super.setDefaultState();
        initEnum();
    }

    @Override
    public void setPixel(int newPixel) {
        super.setPixel(newPixel);
        this.state = BackgroundState.PIXEL;
    }

    /**
     * The state is re-derived even when this is the pixmap already held, where the base call
     * changes nothing.
     */
    @Override
    public void setPixmap(Pixmap newPixmap) {
        super.setPixmap(newPixmap);
        setStateForPixmap();
    }

    /**
     * Uses super because isPixel is overridden here to test the state; a pixmap found uniform
     * gives PIXEL.
     */
    protected void setStateForPixmap() {
        this.state = super.isPixel() ? BackgroundState.PIXEL : BackgroundState.PIXMAP;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        BackgroundPixUnion that = (BackgroundPixUnion) obj;

        return state == that.state;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + state.hashCode();
        return result;
    }
}
