package com.meldavex.rx.xserver.dix.screen;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Robot;

import org.jetbrains.annotations.NotNull;

/**
 * Subclass of {@link Robot} bound to a given screen, which records the screen's location on the desktop.
 */
public class XRobot extends Robot
{
    private final int locationX;
    private final int locationY;

    public XRobot(@NotNull GraphicsDevice aScreen) throws AWTException
    {
        super(aScreen);
        // This is the screen's origin on the virtual desktop, e.g. (1920, 0) for a screen placed
        // right of a 1920-pixel-wide screen at (0, 0).
        Point location = aScreen.getDefaultConfiguration().getBounds().getLocation();
        locationX = location.x;
        locationY = location.y;
    }

    /**
     * Moves the mouse cursor to the given position, passed unchanged to {@link Robot#mouseMove(int, int)}.
     *
     * @param absX x coordinate.
     * @param absY y coordinate.
     */
    public void mouseMoveAbs(int absX, int absY)
    {
        // No offset by locationX or locationY is applied here.
        mouseMove(absX, absY);
    }
}
