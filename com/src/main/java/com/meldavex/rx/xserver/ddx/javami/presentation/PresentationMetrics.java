/*
 * Builds, once at construction, a map from ScreenMonitor keys to the MonitorTraits that
 * DisplayMetrics reports. Keys for devices 1 through 10 map to physical monitors, and key -1 maps
 * to a virtual monitor covering all devices. The shape of that virtual monitor depends on
 * single-window mode and the hidden-title-bar flag. The getters read usable bounds, monitor
 * rectangles and the Java device index from this map, and equality compares the maps alone.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.DisplayMetrics;
import com.meldavex.rx.xserver.ddx.javami.MonitorTraits;
import com.meldavex.rx.xserver.dix.screen.ScreenMonitor;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds info about physical and virtual monitors
 *
 */
public class PresentationMetrics {
    private static final Logger logger = LogManager.getLogger();

    public enum ServerMode { SINGLE_WINDOW_MODE, MULTI_WINDOW_MODE }

    @NotNull
    private final Map<ScreenMonitor, MonitorTraits> monitorMap;

    /**
     * sessionLog is used as the prefix of each log line; when it is null, nothing is logged.
     */
    public PresentationMetrics(ServerMode mode, @Nullable String sessionLog, boolean isHideTitleBar) {
        monitorMap = new HashMap<>(10);
        final DisplayMetrics displayMetrics = DisplayMetrics.create();

        // Exactly ten physical slots are filled however many devices are attached, each holding
        // whatever getPhysicalMonitor returns for that number.
        for (int device = 1; device <= 10; ++device) {
            final ScreenMonitor screenMonitor = new ScreenMonitor(device);
            final MonitorTraits monitor = displayMetrics.getPhysicalMonitor(device);

            monitorMap.put(screenMonitor, monitor);
        }

        // Monitor -1 stands for the virtual monitor spanning all devices
        final ScreenMonitor screenAllMonitors = new ScreenMonitor(-1);
        final MonitorTraits allMonitors = displayMetrics.getVirtualMonitor(mode == ServerMode.SINGLE_WINDOW_MODE, isHideTitleBar);
        monitorMap.put(screenAllMonitors, allMonitors);

        if (sessionLog != null) {
            for (MonitorTraits monitor : displayMetrics.getMonitors()) {
                logger.info(sessionLog + "graphic device " + monitor.getJavaDeviceIndex() + " metrics: " +  monitor.getMonitorMetrics().toString());
            }

            logger.info(sessionLog + "virtual graphics device bounds = " + allMonitors.getMonitorMetrics().getUsableBounds());
        }
    }

    /**
     * The three getters throw NullPointerException when the key is absent from the map or its
     * traits are null.
     */
    public int getOriginalJavaDeviceIndex(ScreenMonitor monitor) {
        return monitorMap.get(monitor).getJavaDeviceIndex();
    }

    public Rectangle getRootWindowBounds(ScreenMonitor monitor) {
        return monitorMap.get(monitor).getMonitorMetrics().getUsableBounds();
    }

    public Rectangle[] getMonitorsForScreen(ScreenMonitor monitor) {
        return monitorMap.get(monitor).getMonitorMetrics().getMonitors();
    }

    /**
     * Two instances are equal when their maps hold equal keys and traits, whatever mode or logging
     * options built them.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        PresentationMetrics that = (PresentationMetrics) obj;

        return monitorMap.equals(that.monitorMap);
    }

    @Override
    public int hashCode() {
        return monitorMap.hashCode();
    }
}
