/*
 * Shared base for window presentations, holding the X window and a dirty area manager that tracks
 * which areas need redrawing. The manager is the unrealized instance until realize builds one from
 * getPaintable(), and unrealize drops pending dirt and puts the unrealized instance back.
 * Position, size and stacking changes flush pending dirty areas, while most other hooks are empty
 * for subclasses to override. Equality and hash codes depend only on the window's XID.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.DirtyAreaManagerFactoryFactory;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.IDirtyAreaManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.UnrealizedDirtyAreaManager;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseWindowPresentation implements IXWindowPresentation, Serializable {

    private static final Logger logger = LogManager.getLogger();

    @NotNull
    protected final Window window;

    /**
     * Left out of equals and hashCode; it is replaced by realize, unrealize and setDirtyManager.
     */
    @OmitFromEqualsAndHashCode private IDirtyAreaManager dirtyManager;

    public BaseWindowPresentation(@NotNull Window _window) {
        this.window = _window;
        // Starts as the unrealized manager, so dirty calls made before realize reach a non-null
        // manager.
        dirtyManager = UnrealizedDirtyAreaManager.instance;
    }

    @Override
    public final Window getXWindow() {
        return window;
    }

    @Override
    public final XID getXID() {
        return window.getXID();
    }

    @Override
    public final IPanelModel getPanelModel() {
        return window.getPanelModel();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;

        if (this == obj) {
            result = true;
        }
        else if (obj == null || getClass() != obj.getClass()) {
            result = false;
        }
        else {
            BaseWindowPresentation that = (BaseWindowPresentation) obj;
            // Presentations of the same class are equal when their windows share an XID, whatever
            // their dirty managers hold; hashCode uses the same XID so the two stay consistent.
            result = window.getXID().equals(that.window.getXID());
        }

        return result;
    }

    @Override
    public int hashCode() {
        return window.getXID().hashCode();
    }

    @Override
    public void realize(boolean isPresentationChange) {
        // Calls the subclass's getPaintable() and replaces whatever manager was set, including one
        // installed through setDirtyManager.
        dirtyManager = DirtyAreaManagerFactoryFactory.defaultFactory.build(getPaintable());
    }

    /**
     * Replaces the dirty area manager, the strategy that determines which areas are to be redrawn.
     *
     * @param dirtyManager the new dirty area manager
     * @return the old dirty manager
     */
    public IDirtyAreaManager setDirtyManager(IDirtyAreaManager dirtyManager) {
        // The old manager is neither flushed nor discarded here; it is handed back to the caller.
        IDirtyAreaManager oldManager = this.dirtyManager;
        this.dirtyManager = dirtyManager;
        return oldManager;
    }

    @Override
    public void position(boolean applyGravityHint) {
        dirtyManager.flushDirty();
    }

    @Override
    public void resize() {
        dirtyManager.flushDirty();
    }

    @Override
    public void restack(boolean updatePresentation) {
        dirtyManager.flushDirty();
    }

    @Override
    public void iconify() {}

    @Override
    public void deiconify() {}

    @Override
    public void setIcons() {}

    @Override
    public void setTitle() {}

    @Override
    public void constrainSize() {}

    @Override
    public void unrealize() {
        // Pending dirt is dropped, not flushed, before the manager is swapped back.
        dirtyManager.discardDirty();
        dirtyManager = UnrealizedDirtyAreaManager.instance;
    }

    @Override
    public void dirty(Box box) {
        logger.debug("{}, To dirty manager {}: {} {}", getXWindow().getVisibleSurface(), dirtyManager, getXWindow().getXID(), box);
        dirtyManager.dirty(box);
    }

    @Override
    public void dirtyAll() {
        dirtyManager.discardDirty();
    }

    /**
     * Not appropriate to this type of presentation
     */
    @Override
    public void setCursorPosition(int x, int y, @Nullable PointerMotionSynchronizer pms) {
        // Only root window presentations may move the cursor; subclasses inherit this exception
        // unless they override the method.
        throw new IllegalStateException("Cursors should only be moved via root window presentation objects");
    }

    @Override
    public void setPointerGrab(boolean isGrabbed) {}

    @Override
    public void onMouseEvent() {}
}
