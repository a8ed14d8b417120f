package com.meldavex.rx.jni.awt;

import java.awt.AWTEvent;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * Functionally equivalent to a Swing JFrame.  The primary difference is that an RxFrame allows to get or set the z-order.
 * Z-order is the order in which windows are stacked front-to-back on the screen.
 */
public abstract class RxFrame extends JFrame implements ZOrderable {
    /**
     * Same delegation as RxDialog; subclasses inherit the z-order behavior.
     */
    private final ZOrderableImpl zorderableImpl = new ZOrderableImpl(this);

    public RxFrame(String title) {
        super(title);
    }

    @Override
    public final Window getWindow() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean setZOrder(Window insertBelow) {
        return zorderableImpl.setZOrder(insertBelow);
    }

    /**
     * Synchronized on the frame itself, so listener changes on one frame are serialized.
     */
    @Override
    public synchronized void addZOrderListener(ZOrderListener listener) {
        zorderableImpl.addZOrderListener(listener);
    }

    @Override
    public synchronized void removeZOrderListener(ZOrderListener listener) {
        zorderableImpl.removeZOrderListener(listener);
    }

    @Override
    public void addNotify() {
        // The peer must exist before the impl registers the frame with ZOrderManager, so
        // super.addNotify() runs first.
        super.addNotify();
        zorderableImpl.afterAddNotify();
    }

    @Override
    public void removeNotify() {
        // The impl unregisters, and may unhook, while the peer still exists; swapping these two
        // calls would unhook a destroyed window.
        zorderableImpl.beforeRemoveNotify();
        super.removeNotify();
    }

    @Override
    protected void processEvent(AWTEvent e) {
        // ZOrderEvents are handled only by the impl and never reach JFrame's event processing.
        if (e instanceof ZOrderEvent) {
            zorderableImpl.processEvent((ZOrderEvent) e);
        } else {
            super.processEvent(e);
        }
    }

    @Override
    public String toString() {
        // Returns the title. This is what identifies the frame in ZOrderManager's debug output.
        return getTitle();
    }
}
