/*
 * Extends WindowContent with the visual the window uses, alongside the surface factory, XID,
 * screen number and exposed size that the superclass keeps. Equality checks the superclass state
 * first and then the visual, and the hash folds the visual into the superclass hash, so contents
 * that differ only in visual are unequal.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.xserver.ddx.javami.IWindowSurfaceFactory;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

public class WindowContentShared extends WindowContent {
    @NotNull
    private final Visual visual;

    public WindowContentShared(
            IWindowSurfaceFactory backupSurfaceFactory,
            XID xid,
            int screenNumber,
            @NotNull Visual visual,
            int exposedWidth,
            int exposedHeight) {
        super(backupSurfaceFactory, xid, screenNumber, exposedWidth, exposedHeight);
        this.visual = visual;
    }

    @NotNull
    public Visual getVisual() {
        return this.visual;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        WindowContentShared that = (WindowContentShared) obj;

        return visual.equals(that.visual);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + visual.hashCode();
        return result;
    }
}
