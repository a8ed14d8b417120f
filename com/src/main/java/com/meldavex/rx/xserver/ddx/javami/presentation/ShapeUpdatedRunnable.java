/*
 * Climbs from a component to its topmost ancestor in the AWT hierarchy and reports that top
 * component to RxAWT.shapePainted.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.jni.awt.RxAWT;

import java.awt.Component;

public class ShapeUpdatedRunnable implements Runnable
{
    private final Component component;

    public ShapeUpdatedRunnable(Component component)
    {
        this.component = component;
    }

    @Override
    public void run()
    {
        RxAWT.shapePainted(getTopParent());
    }

    private Component getTopParent()
    {
        Component result = component;
        // Stops at the first component without a parent, so a parentless component is its own
        // result.
        while (result.getParent() != null)
        {
            result = result.getParent();
        }
        return result;
    }
}
