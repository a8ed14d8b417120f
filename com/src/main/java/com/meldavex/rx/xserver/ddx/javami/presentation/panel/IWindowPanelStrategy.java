package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Specifies the behaviors for a given panel.  Important methods relate to
 * panel lifecycle events (construction, realization, repainting, etc.) or
 * to pointer events.  Implementations should exist for behaviors specific
 * to particular panels, and additional decorations (such as hooking up a
 * listener to a pointer motion event) should be implemented in a Decorator
 * class that wraps an IWindowPanelStrategy.
 */
public interface IWindowPanelStrategy {

    /**
     * Does any behavior necessary to initialize the panel.
     *
     * @param panel
     */
    void onConstruction(JPanel panel);

    /**
     * Panel-specific behavior during painting.
     *
     * @param panel     JPanel
     * @param g         Graphics
     * @param iPanel    IContainerPanel
     */
    void onPaint(JPanel panel, Graphics g, IContainerPanel iPanel);

    /**
     * Behavior to be implemented upon realization of a panel, inserting
     * event listeners into the panel.
     *
     * @param panel
     */
    void onRealize(JPanel panel);

    /**
     * Behavior to be implemented upon removal of a panel,
     * which should also remove all listeners from the panel.
     *
     * @param panel
     */
    void onUnrealize(JPanel panel);

    /**
     * Behavior to be implemented upon panel shape update (Shape Extension call).
     *
     * @param panel
     */
    void onShapeUpdated(JPanel panel);

    /**
     * Receives pointer events that the panel forwards from onPointerMotion. TopLevelPanelDecorator
     * passes only pressed, released and moved events to middle-button emulation and ignores other
     * event types.
     */
    void onPointerEvent(MouseEvent event);
}
