/*
 * Reads a component's screen location through SwingGetter, giving null when there is no component
 * or its location cannot be obtained.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.guiutils.SwingGetter;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Point;

import org.jetbrains.annotations.Nullable;

/**
 * Get the location of a component on the screen.
 */
public class GetLocationOnScreen extends SwingGetter<Point> {

    private final Component component;

    public GetLocationOnScreen(@Nullable Component component) {
        this.component = component;
    }

    @Override
    protected Point getOnSwing() {
        Point result = null;
        if (component != null) {
            try {
                // AWT throws IllegalComponentStateException for a component that is not showing on
                // screen, and that case yields null; otherwise the location is copied into a new
                // Point.
                result = new Point(component.getLocationOnScreen());
            }
            catch (IllegalComponentStateException e) {
                result = null;
            }
        }
        return result;
    }
}
