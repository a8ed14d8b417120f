/*
 * Computes per-screen root window sizes in pixels and millimetres, preferred image types and a
 * default font resolution from system metrics and the session's screen definitions, and hands them
 * out through copying getters. build pulls the screen list and mode flags from a session element
 * and passes them to the constructor. The constructor also writes two static fields, the root
 * rectangle and the primary display index, which the static getters read; these hold whatever the
 * most recent construction left and are shared by every instance.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.ddx.javami.LookAndFeelMetrics;
import com.meldavex.rx.xserver.ddx.javami.MonitorTraits;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.dix.font.FontResolution;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OriginatingDefaults implements Serializable {
    /**
     * Together these give 254 / 10 = 25.4 millimetres per inch while keeping getRootMMSize in
     * integer arithmetic.
     */
    private static final int INCHES_TO_MM_NUMERATOR = 254;
    private static final int INCHES_TO_MM_DENOMINATOR = 10;

    /**
     * Pointer motion delay above which condensing pointer motion events is worth it.
     */
    public static final int MINIMUM_JAVA_EVENT_SEPARATION = 8;

    /**
     * Overwritten by every getRootSurfaceDimension call, so in single window mode it ends up
     * holding the last screen's usable bounds.
     */
    private static Rectangle rootRectangle;
    private static int primaryDisplayIndex;

    /**
     * One entry per screen in single window mode, otherwise a single entry.
     */
    @NotNull
    private final BufferedImageType[] preferredImageTypes;
    /**
     * Pixel size of each root window, indexed the same way as preferredImageTypes and
     * rootMMDimensions.
     */
    @NotNull
    private final Dimension[] rootDimensions;
    @NotNull
    private final Dimension[] rootMMDimensions;
    @NotNull
    private final FontResolution defaultFontResolution;
    @NotNull
    private final SystemMetrics system;

    public static OriginatingDefaults build(@NotNull SystemMetrics metrics, @NotNull XSessionElement sessionElement) {
        return new OriginatingDefaults(metrics, sessionElement.getScreens(),
                sessionElement.isSingleWindowMode(), sessionElement.isConfigureForReplay());
    }

    /**
     * In single window mode there is one entry per screen in list order, each against its own
     * device's monitor; otherwise only the first screen element is read, against the virtual
     * monitor. An empty screen list throws in either mode, from screens.get(0) or from reading
     * rootDimensions[0].
     */
    public OriginatingDefaults(@NotNull SystemMetrics system, @NotNull List<ScreenElement> screens, boolean singleWindowMode, boolean isConfiguredForReplay) {
        this.system = system;
        if (singleWindowMode) {
            rootDimensions = new Dimension[screens.size()];
            rootMMDimensions = new Dimension[screens.size()];
            preferredImageTypes = new BufferedImageType[screens.size()];

            int index = 0;
            for (ScreenElement elem : screens) {
                MonitorTraits monitor = system.getDisplayMetrics().getMonitor(elem.getDeviceNumber(), true, elem.isHideTitleBar());
                rootDimensions[index] = getRootSurfaceDimension(monitor.getMonitorMetrics().getUsableBounds(),
                        system.getLookAndFeelMetrics(), true, elem.isHideTitleBar(),
                        elem.getPixelVirtualWidth(), elem.getPixelVirtualHeight(), isConfiguredForReplay);
                preferredImageTypes[index] = monitor.getPreferredImageType();
                rootMMDimensions[index] = getRootMMSize(monitor, elem.getMmWidth(), elem.getMmHeight(), rootDimensions[index]);
                index++;
            }
        } else {
            rootDimensions = new Dimension[1];
            rootMMDimensions = new Dimension[1];
            preferredImageTypes = new BufferedImageType[1];

            ScreenElement elem = screens.get(0);
            MonitorTraits monitor = system.getDisplayMetrics().getVirtualMonitor(false, elem.isHideTitleBar());
            // The true passed for hideCaptions has no effect here, because outside single window
            // mode the insets are zero.
            rootDimensions[0] = getRootSurfaceDimension(monitor.getMonitorMetrics().getUsableBounds(),
                    system.getLookAndFeelMetrics(), false, true,
                    elem.getPixelVirtualWidth(), elem.getPixelVirtualHeight(), isConfiguredForReplay);
            preferredImageTypes[0] = monitor.getPreferredImageType();
            rootMMDimensions[0] = getRootMMSize(monitor, elem.getMmWidth(), elem.getMmHeight(), rootDimensions[0]);
        }

        //The default font resolution comes from the first screen's root dimensions.
        defaultFontResolution = getDefaultFontResolution(rootDimensions[0], rootMMDimensions[0]);

        primaryDisplayIndex = system.getDisplayMetrics().getPrimaryDisplayIndex();
    }

    /**
     * A requested width or height of zero means use the default: the usable extent, minus frame
     * insets in single window mode. In the other mode the request is used only when configured for
     * replay; otherwise the usable extents are taken, so that branch defaults only if the usable
     * extent itself is zero.
     */
    @NotNull
    private static Dimension getRootSurfaceDimension(@NotNull Rectangle usableExtents, @NotNull LookAndFeelMetrics lookAndFeel,
                                                     boolean singleWindowMode, boolean hideCaptions, int requestWidth, int requestHeight, boolean isConfiguredForReplay) {
        int virtualWidth;
        int virtualHeight;
        Insets rootWindowInsets;

        if (singleWindowMode) {
            virtualWidth = requestWidth;
            virtualHeight = requestHeight;
            rootWindowInsets = hideCaptions ? lookAndFeel.getUndecoratedFrameInsets() : lookAndFeel.getDecoratedFrameInsets();
        } else {
            if (isConfiguredForReplay) {
                virtualWidth = requestWidth;
                virtualHeight = requestHeight;

            }
            //Outside replay the root window covers the usable screen area.
            else {
                virtualWidth = usableExtents.width;
                virtualHeight = usableExtents.height;
            }
            // Outside single window mode there is no frame around the root window, so nothing is
            // subtracted.
            rootWindowInsets = new Insets(0, 0, 0, 0);
        }

        //Calculate the usable rootRectangle of the root window
        rootRectangle = new Rectangle(usableExtents);

        int width, height;

        if (virtualWidth == 0) {
            if (singleWindowMode) {
                width = usableExtents.width - rootWindowInsets.left - rootWindowInsets.right;
            } else {
                width = usableExtents.width;
            }
        } else {
            width = virtualWidth;
        }

        if (virtualHeight == 0) {
            if (singleWindowMode) {
                height = usableExtents.height - rootWindowInsets.top - rootWindowInsets.bottom;
            } else {
                height = usableExtents.height;
            }
        } else {
            height = virtualHeight;
        }

        if (singleWindowMode) {
            //Work out whether scrollbars are needed
            boolean needHorizScroll = false;
            boolean needVertScroll = false;

            // For example, with usable height 800, zero insets and a height of 900, the window
            // cannot show the whole height and needs a vertical scrollbar.
            if (height > (usableExtents.getHeight() - rootWindowInsets.top - rootWindowInsets.bottom)) {
                needVertScroll = true;
            }
            if (width > (usableExtents.getWidth() - rootWindowInsets.left - rootWindowInsets.right + (needVertScroll ? lookAndFeel.getVerticalScrollBarWidth() : 0))) {
                needHorizScroll = true;
            }
            if (height > (usableExtents.getHeight() - rootWindowInsets.top - rootWindowInsets.bottom + (needVertScroll ? lookAndFeel.getHorizontalScrollBarHeight() : 0))) {
                needVertScroll = true;
            }

            //Shrink defaulted dimensions to make room for the scrollbars
            if ((virtualHeight == 0) && needHorizScroll) {
                height -= lookAndFeel.getHorizontalScrollBarHeight();
            }
            if ((virtualWidth == 0) && needVertScroll) {
                width -= lookAndFeel.getVerticalScrollBarWidth();
            }
        }

        return new Dimension(width, height);
    }

    /**
     * Returns null until an instance has been constructed.
     */
    public static Rectangle getRootRectangle() {
        return rootRectangle;
    }

    /**
     * Stays 0 until an instance has been constructed.
     */
    public static int getPrimaryDisplayIndex() {
        return primaryDisplayIndex;
    }

    /**
     * A zero defined size is derived as pixels * 25.4 / dpi rounded to the nearest millimetre, the
     * dpi * 5 term adding half before integer division. For example, 1920 pixels at 96 dpi gives
     * (487680 + 480) / 960 = 508. Non-zero defined sizes are used as given; both cases are cast to
     * short, so values above 32767 wrap, and a DPI of zero on a derived axis throws
     * ArithmeticException.
     */
    @NotNull
    public static Dimension getRootMMSize(@NotNull MonitorTraits monitor, int definedMMWidth, int definedMMHeight, @NotNull Dimension rootDimension) {
        int dpix = monitor.getMonitorMetrics().getHorizontalDPI();
        int dpiy = monitor.getMonitorMetrics().getVerticalDPI();

        short mmWidth;
        if (definedMMWidth == 0) {
            mmWidth = (short) (((rootDimension.width * INCHES_TO_MM_NUMERATOR) + (dpix * 5)) / (dpix * INCHES_TO_MM_DENOMINATOR));
        } else {
            mmWidth = (short) definedMMWidth;
        }

        short mmHeight;
        if (definedMMHeight == 0) {
            mmHeight = (short) (((rootDimension.height * INCHES_TO_MM_NUMERATOR) + (dpiy * 5)) / (dpiy * INCHES_TO_MM_DENOMINATOR));
        } else {
            mmHeight = (short) definedMMHeight;
        }

        return new Dimension(mmWidth, mmHeight);
    }

    /**
     * Each axis's real DPI is pixels * 25.4 / millimetres; if either is below 87.5 the result is
     * 75, otherwise 100. For example, 1920 pixels over 508 mm is 96 dpi, giving 100, while 1024
     * pixels over 361 mm is about 72, giving 75. A zero millimetre size gives infinity or NaN,
     * neither of which compares below 87.5, so it yields 100.
     */
    @NotNull
    private static FontResolution getDefaultFontResolution(@NotNull Dimension rootSize, @NotNull Dimension rootMMSize) {
        int dpi75 = 75;
        int dpi100 = 100;
        double inchesToMM = 25.4;
        double dpiAverage = 87.5;

        int w = rootSize.width;
        int h = rootSize.height;
        int dpi = (((w * inchesToMM) / rootMMSize.getWidth() < dpiAverage) || ((h * 25.4) / rootMMSize.getHeight() < dpiAverage)
                ? dpi75 : dpi100);

        return new FontResolution(dpi, dpi, 120);
    }

    @NotNull
    public FontResolution getDefaultFontResolution() {
        return defaultFontResolution;
    }

    public int getPointerMotionDelay() {
        return system.getPointerMotionDelay();
    }

    /**
     * A new Dimension is returned so callers cannot change the system's own value.
     */
    @NotNull
    public Dimension getBestCursorSize() {
        return new Dimension(system.getBestCursorSize());
    }

    public Dimension getMinDecoratedClientSize() {
        return new Dimension(system.getLookAndFeelMetrics().getMinDecoratedClientSize());
    }

    /**
     * Only the array is copied; the enum-typed elements are shared.
     */
    @NotNull
    public BufferedImageType[] getPreferredImageTypes() {
        return Arrays.copyOf(preferredImageTypes, preferredImageTypes.length);
    }

    /**
     * Each Dimension is copied as well, because Dimension is mutable.
     */
    @NotNull
    public Dimension[] getRootDimensions() {
        Dimension[] copy = new Dimension[rootDimensions.length];
        for (int i = 0; i < rootDimensions.length; i++) {
            copy[i] = new Dimension(rootDimensions[i]);
        }
        return copy;
    }

    @NotNull
    public Dimension[] getRootMMDimensions() {
        Dimension[] copy = new Dimension[rootMMDimensions.length];
        for (int i = 0; i < rootMMDimensions.length; i++) {
            copy[i] = new Dimension(rootMMDimensions[i]);
        }
        return copy;
    }

    @NotNull
    public List<MonitorTraits> getMonitors() {
        return system.getDisplayMetrics().getMonitors();
    }

    @NotNull
    public MonitorTraits getVirtualMonitor(boolean isSingleWindowMode) {
        // Passes false as the second flag, whereas the constructor passes each screen's
        // hide-title-bar setting.
        return system.getDisplayMetrics().getVirtualMonitor(isSingleWindowMode, false);
    }

    /**
     * True only when the delay is strictly above 8, so a delay of exactly 8 is not condensed.
     */
    public boolean isPointerMotionCondensingWorthIt() {
        return getPointerMotionDelay() > MINIMUM_JAVA_EVENT_SEPARATION;
    }

    /**
     * Compares the arrays element by element; the static root rectangle and primary display index
     * take no part in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OriginatingDefaults that = (OriginatingDefaults) o;
        return Arrays.equals(preferredImageTypes, that.preferredImageTypes) &&
                Arrays.equals(rootDimensions, that.rootDimensions) &&
                Arrays.equals(rootMMDimensions, that.rootMMDimensions) &&
                defaultFontResolution.equals(that.defaultFontResolution) &&
                system.equals(that.system);
    }

    /**
     * Built from the same fields that equals compares, using array content hashes, so equal
     * instances hash alike.
     */
    @Override
    public int hashCode() {
        int result = Objects.hash(defaultFontResolution, system);
        result = 31 * result + Arrays.hashCode(preferredImageTypes);
        result = 31 * result + Arrays.hashCode(rootDimensions);
        result = 31 * result + Arrays.hashCode(rootMMDimensions);
        return result;
    }
}
