package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Component;
import java.awt.Rectangle;

import org.jetbrains.annotations.Nullable;

/**
 * Get the bounds on a component.
 */
public class GetComponentBounds implements Runnable {
    private final Component component;
    @Nullable
    private Rectangle result;

    public GetComponentBounds(Component component) {
        this.component = component;
        this.result = null;
    }

    /**
     * Synchronized so waiters on this object wake through notifyAll only after the result is
     * stored.
     */
    @Override
    public synchronized void run() {
        try {
            result = component.getBounds();
        }
        catch (NullPointerException ex) {
            // In some error cases the java GUI code can not recover
            // gracefully by just removing the component.  Assign null
            // to the result in that case.
            result = null;
        }
        notifyAll();
    }

    /**
     * Null before run() completes, and also when getting the bounds failed.
     */
    @Nullable
    public synchronized Rectangle getResult() {
        return result;
    }
}
