/*
 * Keeps, per screen, one shared window content surface for each distinct visual, creating it the
 * first time that visual is asked for. A fair reentrant lock guards the list: callers must call
 * acquire before getSurfaceForVisual and release afterwards, and the lookup asserts that the
 * current thread holds the lock. The lock is transient and rebuilt on deserialization, and
 * equality uses only the screen index and the surface list.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class ScreenSurfaces implements Serializable {
    @OmitFromEqualsAndHashCode
    @NotNull
    private final IScreen screen;

    /**
     * Cached at construction, so equals, hashCode and getMyNum never consult the screen, which is
     * left out of equality.
     */
    private final int screenIndex;

    @OmitFromEqualsAndHashCode
    private transient ReentrantLock imageLock;

    @NotNull
    private final List<WindowContentShared> surfaces;

    public ScreenSurfaces(@NotNull final IScreen screen) {
        this.screen = screen;
        this.screenIndex = screen.getMyNum();
        // Fair mode hands the lock to waiting threads in arrival order.
        imageLock = new ReentrantLock(true);
        surfaces = new ArrayList<WindowContentShared>();
    }

    // The default deserialization restores the final fields; the transient lock is recreated afterwards.
    private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        imageLock = new ReentrantLock(true);
    }


    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ScreenSurfaces that = (ScreenSurfaces) o;

        if (screenIndex != that.screenIndex) return false;
        return surfaces.equals(that.surfaces);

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
    public WindowContentShared getSurfaceForVisual(final Visual visual) {
        assert isLocked();
        // Matching is by visual equivalence, not equality, so an equivalent visual reuses an
        // existing surface; the scan is linear in the number of surfaces.
        for (final WindowContentShared surface : surfaces) {
            if (surface.getVisual().isEquivalent(visual)) {
                return surface;
            }
        }
        // New surfaces get their XID from the server client's fake client IDs.
        final XID xid = screen.getServer().getClientManager().getServerClient().fakeClientID();
        // Each new surface is sized to the whole screen, and its factory carries the same XID as
        // the surface.
        final WindowContentShared surface = new WindowContentShared(new SurfaceFactoryShared(xid, visual),
                xid,
                screen.getDeviceIndex(),
                visual,
                screen.getWidth(),
                screen.getHeight());
        surfaces.add(surface);
        return surface;
    }

    public void release() {
        imageLock.unlock();
    }

    public boolean isLocked(){
        return imageLock.isHeldByCurrentThread();
    }

    public int  getMyNum(){
        return screenIndex;
    }

}
