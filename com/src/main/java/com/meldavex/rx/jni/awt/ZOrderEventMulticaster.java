/*
 * Keeps z-order listeners in an immutable tree of pairs built on AWT's multicaster, so
 * windowChanged reaches every listener in the order it was added. The static add and remove return
 * the new root, which is null for an empty chain.
 */
package com.meldavex.rx.jni.awt;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Chains z-order listeners the way AWT chains its own: adding and removing return a new chain, so a chain
 * taken under a lock can be notified outside it.
 */
public class ZOrderEventMulticaster extends AWTEventMulticaster implements ZOrderListener {

    protected ZOrderEventMulticaster(EventListener a, EventListener b) {
        super(a, b);
    }

    public static ZOrderListener add(ZOrderListener a, ZOrderListener b) {
        return (ZOrderListener) addInternal(a, b);
    }

    public static ZOrderListener remove(ZOrderListener l, ZOrderListener oldl) {
        return (ZOrderListener) removeInternal(l, oldl);
    }

    /**
     * Builds this class's own links, so every link of a chain is a ZOrderListener.
     */
    protected static EventListener addInternal(EventListener a, EventListener b) {
        if (a == null) return b;
        if (b == null) return a;
        return new ZOrderEventMulticaster(a, b);
    }

    /**
     * Overridden so that rebuilding after a removal calls this class's addInternal. AWT's own
     * version would make plain links that lack windowChanged, and the cast would fail. Removing y
     * from ((x,y),z) gives (x,z); if nothing matched, this is returned unchanged.
     */
    @Override
    protected EventListener remove(EventListener oldl) {
        if (oldl == a) return b;
        if (oldl == b) return a;
        EventListener a2 = removeInternal(a, oldl);
        EventListener b2 = removeInternal(b, oldl);
        if (a2 == a && b2 == b) {
            return this;
        }
        return addInternal(a2, b2);
    }

    @Override
    public void windowChanged(ZOrderEvent zOrderEvent) {
        ((ZOrderListener) a).windowChanged(zOrderEvent);
        ((ZOrderListener) b).windowChanged(zOrderEvent);
    }
}
