package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.util.Platform;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Queries a physical monitor for its bounds, insets and DPI.
 *
 */
public class PhysicalMonitorMetrics implements MonitorMetrics
{
    /**
     * Default DPI, used for both the horizontal and the vertical DPI.
     */
    public static final int DEFAULT_X_DPI = 90;

    /**
     * Full monitor bounds (includes taskbars).
     */
    @NotNull
    private final Rectangle fullBounds;

    /**
     * Monitor insets.
     */
    @NotNull
    private final Insets insets;

    /**
     *  Horizontal DPI of the monitor.
     */
    private final int horizontalDPI;

    /**
     * Vertical DPI of the monitor.
     */
    private final int verticalDPI;

    /**
     * The usable bounds of the monitor (excluding taskbar). Only computed on Windows.
     */
    private final Rectangle usableBounds;

    /**
     * Constructor for the monitor metrics.
     */
    public PhysicalMonitorMetrics(@NotNull final GraphicsDevice device) {
            final GraphicsConfiguration gc = device.getDefaultConfiguration();

            insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

            // Both DPI values are always the fixed default. The device is never queried for them.
            horizontalDPI = DEFAULT_X_DPI;
            verticalDPI = DEFAULT_X_DPI;

            if (Platform.isWindows()) {

                ///
                /// To get a usable area that excludes the taskbar, we have to go non-Java way.
                ///
                final int monitorNum = Integer.parseInt(device.getIDstring().substring(8));

                // monitorNum is parsed from the ID string after its first eight characters. A
                // non-numeric remainder throws NumberFormatException before either native call.
                final int[] usable = RxAWT.getMonitorUsableRectangle(monitorNum);
                final int[] full = RxAWT.getMonitorRectangle(monitorNum);

                // Each native array is read as x, y, width, height, so it needs at least four
                // elements.
                usableBounds = new Rectangle(usable[0], usable[1], usable[2], usable[3]);
                fullBounds = new Rectangle(full[0], full[1], full[2], full[3]);
            } else {
                // usableBounds stays null off Windows. getUsableBounds() then derives it from
                // fullBounds and insets.
                fullBounds = gc.getBounds();
                usableBounds = null;
            }
        }

    @Override
    @NotNull
    public Rectangle getUsableBounds() {
        if (usableBounds != null) {
            // Returns copies so callers cannot mutate the stored rectangles.
            return new Rectangle(usableBounds);
        } else {
            // Insets are taken as absolute values. For example, full bounds (0,0,1920,1080) with a
            // bottom inset of 40 give (0,0,1920,1040).
            return new Rectangle(fullBounds.x + Math.abs(insets.left), fullBounds.y + Math.abs(insets.top),
                                 fullBounds.width - Math.abs(insets.right) - Math.abs(insets.left),
                                 fullBounds.height - Math.abs(insets.bottom) - Math.abs(insets.top));
        }
    }

    @NotNull
    @Override
    public Rectangle getFullBounds() {
        return new Rectangle(fullBounds);
    }

    @Override
    public int getHorizontalDPI() {
        return horizontalDPI;
    }

    @Override
    public int getVerticalDPI() {
        return verticalDPI;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        PhysicalMonitorMetrics that = (PhysicalMonitorMetrics) o;
        // Compares every field. usableBounds may be null, so it uses Objects.equals.
        return (horizontalDPI == that.horizontalDPI) && (verticalDPI == that.verticalDPI) &&
               fullBounds.equals(that.fullBounds) && insets.equals(that.insets) &&
               Objects.equals(usableBounds, that.usableBounds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fullBounds, insets, horizontalDPI, verticalDPI, usableBounds);
    }

    @Override
    public Rectangle[] getMonitors() {
        // Always exactly one rectangle, namely the usable bounds.
        final Rectangle[] monitors = new Rectangle[1];
        monitors[0] = getUsableBounds();
        return monitors;
    }

    /**
     * @return ToString representation of this object.
     */
    @NotNull
    @Override
    public String toString() {
        final String str = "fullBounds=" + fullBounds + ", insets=" + insets;

        return str;
    }
}
