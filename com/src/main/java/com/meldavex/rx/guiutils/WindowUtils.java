package com.meldavex.rx.guiutils;

import com.meldavex.rx.jni.awt.RxAWT;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides utilities useful for working with a Dialog, Window, or Frame
 *
 */
public class WindowUtils {

    /**
     * Monitor bounds are read once, on first use, during class initialisation. Later monitor
     * changes are not seen.
     */
    private static class WindowUtilsHolder{
        private static final List<Rectangle> monitorBounds = getMonitorBounds();
    }

    private WindowUtils(){}     //No externally visible constructor!

    /**
     * Returns a list of monitor metrics, as rectangles. If there are multiple monitors, you
     * may want to know their metrics. Equivalent to WindowUtils.getMonitors()
     * @return A List of Rectangles, where each rect represents a monitor. If there is one monitor, the list will contain one Rectangle. The list is index mapped such that index 0 represents monitor 0, etc.
     */
    public static List<Rectangle> getMonitorMetrics(){
        // Every caller gets the same list instance.
        return WindowUtilsHolder.monitorBounds;
    }

    public static boolean isHeadless(){
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * Centers a subwindow (modal or non) on the given parent component's center, unless
     * the seemingly appropriate parent component is minimized.
     * @param window The Window (typically) to center, provided it has a Window (not
     * Swing) parent
     */
    public static void centerOnParent(Window window) {
        // A null relative component centres the window on the screen instead of on a minimized
        // parent.
        if (isParentMinimized(window)) {
            window.setLocationRelativeTo(null);
        } else {
            window.setLocationRelativeTo(window.getParent());
        }
    }

    private static boolean isParentMinimized(Window window) {
        // Only Frame parents are checked, so any other parent is treated as not minimized.
        if (window.getParent() instanceof Frame) {
            Frame frame = (Frame) window.getParent();
            return (frame.getState() == Frame.ICONIFIED);
        }
        return false;
    }

    public static List<Rectangle> getMonitors(){
        return WindowUtilsHolder.monitorBounds;
    }

    /**
     * Returns a Rectangle with suggested fit properties (width, height, center point), distanced, resized and/or repositioned appropriately
     * to best fit on a monitor
     * @param proposal The suggested Rect for a particular frame
     * @return properly resized and positioned Rectangles
     */
    public static Rectangle bestScreenRectangle(Rectangle proposal){
        //Decide which monitor to use
        int maxArea = 0;
        List<Rectangle> rectList = WindowUtilsHolder.monitorBounds;
        // Throws if no screen devices were found.
        Rectangle bestMonitorRect = rectList.get(0);        //Must at least have one monitor!

        for (Rectangle monitor : rectList) {
            //First figure out the area of the intersection of the two Rects. If it's the greatest encountered, may as well keep that one!
            int area = intersectionArea(proposal, monitor);
            // The comparison is strict, so ties keep the earlier monitor. A proposal touching no
            // monitor ends up on monitor 0.
            if(area > maxArea){
                maxArea = area;
                bestMonitorRect = monitor;
            }
        }

        //It is best if this window can fit on the best monitor. Not bigger than the largest viable window, and not off-screen.
        int bestWidth = Math.min(bestMonitorRect.width, proposal.width);
        int bestHeight = Math.min(bestMonitorRect.height, proposal.height);

        //Resize, then reposition
        int bestX = ((proposal.x + bestWidth) > (bestMonitorRect.x + bestMonitorRect.width)) ? (bestMonitorRect.x + bestMonitorRect.width) - bestWidth : (proposal.x < bestMonitorRect.x ? bestMonitorRect.x : proposal.x);
        int bestY = ((proposal.y + bestHeight) > (bestMonitorRect.y + bestMonitorRect.height)) ? (bestMonitorRect.y + bestMonitorRect.height) - bestHeight : (proposal.y < bestMonitorRect.y ? bestMonitorRect.y : proposal.y);

        return new Rectangle(bestX, bestY, bestWidth, bestHeight);
    }

    private static int intersectionArea(Rectangle a, Rectangle rectangle) {
        Rectangle intersect = a.intersection(rectangle);
        return intersect.isEmpty() ? 0 : intersect.width * intersect.height;
    }

    private static List<Rectangle> getMonitorBounds() {
        GraphicsEnvironment localGraphicsEnvironment =
                GraphicsEnvironment.getLocalGraphicsEnvironment();

        GraphicsDevice[] graphicsDevices = localGraphicsEnvironment.getScreenDevices();
        ArrayList<Rectangle> list = new ArrayList<Rectangle>();
        for (GraphicsDevice gd : graphicsDevices)
        {
            Rectangle r = gd.getDefaultConfiguration().getBounds();
            list.add(r);
        }
        return list;
    }
    public static List<Rectangle> getUsableMonitorBounds(){
        GraphicsEnvironment localGraphicsEnvironment =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevices = localGraphicsEnvironment.getScreenDevices();
        ArrayList<Rectangle> list = new ArrayList<Rectangle>();

        int monitorNum = 0;
        for (GraphicsDevice gd : graphicsDevices)
        {
            // This is queried fresh on each call, and monitors are numbered in screen-device
            // order. The four ints are read as x, y, width, height.
            int[] usable = RxAWT.getMonitorUsableRectangle(monitorNum++);
            Rectangle usableBounds = new Rectangle(usable[0], usable[1], usable[2], usable[3]);
            list.add(usableBounds);
        }
        return list;
    }
}
