/*
 * A Swing dialog whose native z-order can be set and observed, delegating z-order operations to a
 * ZOrderableImpl bound to this dialog. The helper is told right after the native peer is created
 * and just before it is destroyed, and ZOrderEvents are handed to it instead of normal AWT
 * processing.
 */
package com.meldavex.rx.jni.awt;

import java.awt.AWTEvent;
import java.awt.Window;

import javax.swing.JDialog;

public class RxDialog extends JDialog implements ZOrderable {
    private final ZOrderableImpl zorderableImpl = new ZOrderableImpl(this);

    public RxDialog(Window owner, String title) {
        super(owner, title);
    }

    @Override
    public final Window getWindow() {
        return this;
    }

    @Override
    public boolean setZOrder(Window insertBelow) {
        return zorderableImpl.setZOrder(insertBelow);
    }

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
        super.addNotify();
        zorderableImpl.afterAddNotify();
    }

    @Override
    public void removeNotify() {
        // Runs before super.removeNotify so the helper acts while the native peer still exists.
        zorderableImpl.beforeRemoveNotify();
        super.removeNotify();
    }

    @Override
    protected void processEvent(AWTEvent e) {
        if (e instanceof ZOrderEvent) {
            zorderableImpl.processEvent((ZOrderEvent) e);
        } else {
            super.processEvent(e);
        }
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
