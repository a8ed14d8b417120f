package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

/**
 * Interface for managing presentation of objects to the screen.
 */
public interface IPaintable {

    /**
     * Signals this component (panel) needs repainting.
     */
    void repaint();

    /**
     * Signals this component (panel) needs repainting.
     *
     * @param x     upper left x coord
     * @param y     upper left y coord
     * @param w     width
     * @param h     height
     */
    void repaint(int x, int y, int w, int h);

}
