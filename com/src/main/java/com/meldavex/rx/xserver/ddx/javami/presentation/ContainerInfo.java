package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Container;
import java.awt.Point;

/**
 * A container paired with the screen location of its root; the container may be null, as in the
 * headless presentation.
 */
public class ContainerInfo {
    public final Container container;
    // Location on screen of the root of the container.
    public final Point origin;

    public ContainerInfo(Container container, Point origin) {
        this.container = container;
        this.origin = origin;
    }
}
