package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.dix.structures.IHasXID;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Panel operations shared by window panels. The XID ties each panel to its X window. Locations are
 * relative to the parent, while getJPanelOrigin is relative to the underlying JPanel, which can
 * differ for panels that are not themselves JPanels.
 */
public interface IPanel extends IPaintable, IParented, IHasXID {

    /**
     * Returns the visibility of the panel.
     */
    boolean isVisible();

    /**
     * Sets the visibility of the panel.
     */
    void setVisible(boolean pvisible);

    /**
     * Returns the x, y position of panel upper left corner relative
     * to the parent of the panel.
     */
    Point getLocation();

    /**
     * Sets the location of the upper left of the panel, relative
     * to the parents coordinates.
     *
     * @param ploc  Point location, x, y
     */
    void setLocation(final Point ploc);

    /**
     * Returns the size of the panel in form width, height.
     */
    Dimension getSize();

    /**
     * Sets the size of the panel.
     */
    void setSize(final int pw, final int ph);

    /**
     * Returns true if the panel is opaque.
     */
    boolean isOpaque();

    /**
     * Sets the opacity of the panel.
     */
    void setOpaque(final boolean pOpacity);

    /**
     * @return true if the surface provided is the underlying surface of this panel
     */
    boolean isSameSurface(IPanelModel surface);

    /**
     * Gets the location of this panel, relative to the origin of its underlying JPanel (if that is
     * what's drawn on screen).
     *
     * @return relative origin of underlying JPanel
     */
    Point getJPanelOrigin();
}
