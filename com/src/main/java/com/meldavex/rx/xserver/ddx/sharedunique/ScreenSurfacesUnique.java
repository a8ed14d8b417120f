/*
 * Manages a per-screen list of WindowContentSharedUnique objects under a fair lock. Callers take
 * the lock with acquire() and give it back with release(). newSurfaceForVisual and
 * getSurfaceForVisual assert that the caller holds it, and doneWithSurface takes and releases it
 * itself. getSurfaceForVisual returns the first listed content whose owner equals the window. If
 * there is none, it creates one sized to reach from the screen origin to the window's far edge and
 * appends it. The lock is transient and recreated when the object is read back.
 */
package com.meldavex.rx.xserver.ddx.sharedunique;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * ScreenSurfacesUnique is a collection of per-visual surface content managed for shared surface Screens.
 *
 * Grouping a set of per-visual surfaces allows us to retrieve an existing surface rather than allocating a redundant surface.
 *
 * Access is through acquire() and release() methods to prevent double-allocation of a surface.
 *
 */
public class ScreenSurfacesUnique implements Serializable {
    private static final Logger logger = LogManager.getLogger();

    private static int id = 0;

    @OmitFromEqualsAndHashCode
    @NotNull
    private final IScreen screen;

    private final int screenIndex;

    @OmitFromEqualsAndHashCode
    private transient ReentrantLock imageLock;

    @NotNull
    private final List<WindowContentSharedUnique> surfaces;

    public ScreenSurfacesUnique(@NotNull final IScreen screen) {
        super();

        this.screen = screen;
        this.screenIndex = screen.getMyNum();
        imageLock = new ReentrantLock(true); //fair ordering
        surfaces = new ArrayList<>();

    }

    private void readObject(@NotNull ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The lock is transient and therefore null after default reading; it must exist before
        // acquire() is called.
        imageLock = new ReentrantLock(true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScreenSurfacesUnique that = (ScreenSurfacesUnique) o;

        return screenIndex == that.screenIndex &&
                surfaces.equals(that.surfaces);

    }

    @Override
    public int hashCode() {
        int result = screenIndex;
        result = 31 * result + surfaces.hashCode();
        return result;
    }


    public void acquire() {
        imageLock.lock();
    }

    @NotNull
    public WindowContentSharedUnique newSurfaceForVisual(WindowContentSharedUnique surface) {
        // The check only runs when assertions are enabled; otherwise an unlocked caller silently
        // mutates the shared list.
        assert isLocked();
        final WindowContentSharedUnique newSurface = new WindowContentSharedUnique(surface);
        surfaces.add(newSurface);
        return newSurface;
    }

    @NotNull
    public WindowContentSharedUnique getSurfaceForVisual(
        Window owner,
        Box owningBox,
        Point absOrigin) {

        assert isLocked();
        for (WindowContentSharedUnique surface: surfaces) {
            if (surface.getSurfaceOwner().equals(owner)) return surface;
        }

        // The surface origin is the owning box's corner shifted by the absolute origin, for
        // example left 10 plus x 5 gives 15.
        final Point surfaceOrigin = new Point(owningBox.left() + absOrigin.x, owningBox.top() + absOrigin.y);
        // Extends the size by a positive origin so the surface reaches the window's far edge from
        // zero: width 100 at origin x 15 gives 115, and a negative origin leaves 100.
        int adjustedWidth = getMaxDimension(owner.getWidth(), surfaceOrigin.getX());
        int adjustedHeight = getMaxDimension(owner.getHeight(), surfaceOrigin.getY());
        WindowContentSharedUnique surface = new WindowContentSharedUnique(
                new SurfaceFactorySharedUnique(owner),
                owner,
                surfaceOrigin,
                adjustedWidth,
                adjustedHeight);
        surfaces.add(surface);
        return surface;
    }

    private int getMaxDimension(int dimension, double origin) {
        // The origin always comes from int sums, so the cast loses nothing.
        if (origin > 0.0) dimension += (int)origin;
        return dimension;
    }

    public void doneWithSurface(WindowContentSharedUnique surface) {
        // Takes the lock itself. Because the lock is reentrant, a caller that already holds it can
        // call this too, and the hold count is balanced by release().
        acquire();
        // List.remove uses equals, so it drops the first content equal to this one, which may not
        // be the same instance.
        surfaces.remove(surface);
        surface.doneWithContent();
        release();
    }


    public void release() {
        imageLock.unlock();
    }

    public boolean isLocked() {
        // True only for the thread holding the lock, which is what the asserts above rely on.
        return imageLock.isHeldByCurrentThread();
    }

    public int getMyNum() {
        return screenIndex;
    }

}
