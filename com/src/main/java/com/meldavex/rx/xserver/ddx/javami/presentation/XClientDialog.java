/*
 * Provides a dialog that acts as an X server client window, layering the IXClientWindow behaviour
 * on XDialog. Nearly every override forwards to a static XClientWindowUtil method, passing this
 * dialog. The methods ending in AWT, and setZOrderSuper, call the superclass versions directly,
 * giving a route to plain AWT behaviour that skips those forwarding overrides. The dialog itself
 * holds only the displayable flag, base size, resize increment and event hub. Iconify requests are
 * ignored, and it never reports itself maximized.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XClientDialog extends XDialog implements IXClientWindow {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Starts false and changes only through setClientDisplayable.
     */
    private boolean clientDisplayable = false;


    /**
     * Base size and resize increment, where null means none is set. Both pass through
     * nullElseCopyOf when stored and again when read.
     */
    @Nullable private Dimension baseSize = null;
    @Nullable private Dimension resizeIncrement = null;

    /**
     * Event hub bound to this dialog at construction and never replaced.
     */
    @NotNull private final XClientWindowEvents events = new XClientWindowEvents(this);

    public XClientDialog(Window owner, final com.meldavex.rx.xserver.dix.Window window,
                         final WindowJPanel panel, final String title) {
        super(owner, window, panel, title);
        // Runs after the superclass constructor, so the shared setup sees a fully constructed
        // dialog.
        XClientWindowUtil.onConstruction(this);
    }

    @Override @NotNull
    public final XClientWindowEvents getEvents() {
        return this.events;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final boolean isClientDisplayable() {
        return this.clientDisplayable;
    }

    @Override
    public final void setClientDisplayable(boolean clientDisplayable) {
        this.clientDisplayable = clientDisplayable;
    }

    @Override
    public final void addNotify() {
        // addNotify and removeNotify are replaced entirely; the superclass versions run only
        // through addNotifyAWT and removeNotifyAWT.
        XClientWindowUtil.addNotify(this);
    }

    @Override
    public final void removeNotify() {
        XClientWindowUtil.removeNotify(this);
    }

    @Override
    public final void setResizable(boolean resizable) {
        XClientWindowUtil.setResizable(this, resizable);
    }

    @Override
    public final void setMinimumSize(final Dimension minimumSize) {
        XClientWindowUtil.setMinimumSize(this, minimumSize);
    }

    @Override
    public final void setMaximumSize(final Dimension maximumSize) {
        XClientWindowUtil.setMaximumSize(this, maximumSize);
    }

    @Override
    public final void addListener(XClientWindowListener listener) {
        XClientWindowUtil.addListener(this, listener);
    }

    @Override
    public final void removeListener(XClientWindowListener listener) {
        XClientWindowUtil.removeListener(this, listener);
    }

    @Override
    public final Point getWindowLocation() {
        return XClientWindowUtil.getWindowLocation(this);
    }

    @Override
    public final void setWindowLocation(final int x, final int y) {
        XClientWindowUtil.setWindowLocation(this, x, y);
    }

    @Override
    public final Dimension getWindowSize() {
        return XClientWindowUtil.getWindowSize(this);
    }

    @Override
    public final void setWindowSize(final Dimension size) {
        XClientWindowUtil.setWindowSize(this, size);
    }

    @Override
    public final void setLocationAndSize(final Point location) {
        XClientWindowUtil.setLocationAndSize(this, location);
    }

    @Override
    public final boolean isResizableAWT() {
        // The AWT-suffixed methods call super directly. Calling setResizable, setMinimumSize,
        // setMaximumSize, addNotify or removeNotify on this class instead would route back into
        // XClientWindowUtil.
        return super.isResizable();
    }

    @Override
    public final void setResizableAWT(final boolean resizable) {
        super.setResizable(resizable);
    }

    @Override
    public final void setMinimumSizeAWT(final Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
    }
    @Override
    public final void setMaximumSizeAWT(final Dimension maximumSize) {
        super.setMaximumSize(maximumSize);
    }
    @Override
    public final void addNotifyAWT() {
        super.addNotify();
    }
    @Override
    public final void removeNotifyAWT() {
        super.removeNotify();
    }
    @Override
    public final boolean setZOrderSuper(final Window insertBelow) {
        // Reaches XDialog's setZOrder, whereas setZOrder in this class goes through
        // XClientWindowUtil.
        return super.setZOrder(insertBelow);
    }

    @Override @Nullable
    public final Dimension getBaseSize() {
        return XClientWindowUtil.nullElseCopyOf(this.baseSize);
    }

    @Override
    public final void setBaseSize(@Nullable final Dimension baseSize) {
        this.baseSize = XClientWindowUtil.nullElseCopyOf(baseSize);
    }

    @Override @Nullable
    public final Dimension getResizeIncrement() {
        return XClientWindowUtil.nullElseCopyOf(this.resizeIncrement);
    }

    @Override
    public final void setResizeIncrement(@Nullable final Dimension resizeIncrement) {
        this.resizeIncrement = XClientWindowUtil.nullElseCopyOf(resizeIncrement);
    }

    @Override
    public final Dimension applySizeConstraints() {
        return XClientWindowUtil.applySizeConstraints(this);
    }

    /**
     * Iconify requests have no effect on this dialog.
     */
    @Override
    public final void setIconified(boolean iconified) {
    }

    /**
     * Always false, since this dialog does not track a maximized state.
     */
    @Override
    public final boolean isMaximized() {
        return false;
    }

    @Override
    public final boolean setZOrder(final Window insertBelow) {
        return XClientWindowUtil.setZOrder(this, insertBelow);
    }
}
