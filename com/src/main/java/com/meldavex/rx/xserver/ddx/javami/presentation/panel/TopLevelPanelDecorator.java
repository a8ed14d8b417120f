/*
 * Wraps another strategy and adds top-level behavior. Each lifecycle, paint and pointer call goes
 * to the wrapped strategy first, except onUnrealize, which removes this class's listeners before
 * calling it. A middle-button emulation adapter, configured from the session settings, is
 * registered as mouse, motion and wheel listener on realize and removed on unrealize. Pressed,
 * released and moved events passed to onPointerEvent also go to it. A shape update, or a
 * non-opaque panel at construction, makes the next paint queue a ShapeUpdatedRunnable on the event
 * thread, but only when RxAWT reports that shape painting is implemented.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.xmanager.view.server.MiddleMouseButton;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionListener;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.ShapeUpdatedRunnable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Decorates a basic WindowJPanel with pointer listeners
 * and the ability to use middle-button emulation.
 */
public class TopLevelPanelDecorator implements IWindowPanelStrategy {

    /**
     * Read once when the class loads and shared by all instances.
     */
    private static final boolean isShapePaintedImplemented = RxAWT.isShapePaintedImplemented();

    private final IWindowPanelStrategy baseStrategy;

    // Middle-button emulation listener for pointer events
    private final MouseAdapter listener;

    // Preferred size applied to the panel on construction
    private final Dimension initialSize;

    /**
     * Set when the shape was updated; the companion shape-painted call is
     * scheduled on the next paint.
     */
    private boolean shapeUpdated;

    public TopLevelPanelDecorator(IXWindowPresentation topLevelWindow,
                                  IWindowPanelStrategy baseStrategy) {
        // Set up middle-button emulation from the session settings
        PointerMotionListener xCursor =
                new PointerMotionListener(topLevelWindow.getXWindow(), topLevelWindow);
        // The same PointerMotionListener is passed as all three arguments.
        MiddleMouseButton mmb = new MiddleMouseButton(xCursor, xCursor, xCursor);
        XSessionElement settings = topLevelWindow.getXWindow().getServer().getSettings();
        mmb.setEmulationEnabled(settings.isEnableMiddleButtonEmulation());
        mmb.setDelay(settings.getMiddleButtonDetectionSpeed());
        mmb.setMovementThreshold(settings.getMiddleButtonMovementLimit());

        this.baseStrategy = baseStrategy;
        listener = mmb;
        shapeUpdated = false;
        // The size is captured once, here, and applied in onConstruction.
        initialSize = topLevelWindow.getPanelModel().getViewSize();
    }

    @Override
    public void onConstruction(JPanel panel) {
        baseStrategy.onConstruction(panel);
        // A non-opaque panel starts with the flag set, so its first paint queues the shape-painted
        // call.
        shapeUpdated = !panel.isOpaque();
        panel.setPreferredSize(initialSize);
    }

    @Override
    public void onPaint(JPanel panel, Graphics g, IContainerPanel iPanel) {
        baseStrategy.onPaint(panel, g, iPanel);

        if (shapeUpdated) {
            // The flag is cleared before the support check, so each update queues at most one
            // runnable, and none when the support is absent. Because the runnable goes through
            // invokeLater, it runs after the current paint returns.
            shapeUpdated = false;
            if (isShapePaintedImplemented) {
                SwingUtilities.invokeLater(new ShapeUpdatedRunnable(panel));
            }
        }
    }

    @Override
    public void onRealize(JPanel panel) {
        baseStrategy.onRealize(panel);
        panel.addMouseMotionListener(listener);
        panel.addMouseListener(listener);
        panel.addMouseWheelListener(listener);
    }

    @Override
    public void onUnrealize(JPanel panel) {
        // Removal runs in the reverse order of onRealize: listeners come off first, then the
        // wrapped strategy is called.
        panel.removeMouseMotionListener(listener);
        panel.removeMouseListener(listener);
        panel.removeMouseWheelListener(listener);
        baseStrategy.onUnrealize(panel);
    }

    @Override
    public void onShapeUpdated(JPanel panel) {
        baseStrategy.onShapeUpdated(panel);
        shapeUpdated = true;
    }

    @Override
    public void onPointerEvent(final MouseEvent event) {
        baseStrategy.onPointerEvent(event);

        // Send pointer events to the listener.
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                listener.mousePressed(event);
                break;
            case MouseEvent.MOUSE_RELEASED:
                listener.mouseReleased(event);
                break;
            case MouseEvent.MOUSE_MOVED:
                listener.mouseMoved(event);
                break;
        }
    }
}
