/*
 * Snapshots the local monitors into a list of MonitorTraits, one per AWT screen device in device
 * order, and records a primary display index. Callers select a monitor by device number. A value
 * of -1 yields a synthetic virtual monitor built from every monitor's metrics. Values 1 to 10
 * select a physical monitor, and the first entry is used when the number exceeds the monitor
 * count. Equality and hashing cover both the monitor list and the primary index.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.util.Platform;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

//######################################################################################################################
public class DisplayMetrics implements Serializable {
    //==================================================================================================================
    @NotNull
    private final ArrayList<MonitorTraits> monitors;
    /**
     * On Windows this index comes from the native RxAWT call, and on other platforms it is 0; it
     * is stored and compared, but no monitor selection here reads it.
     */
    private final int primaryDisplayIndex;

    //==================================================================================================================
    // Platform specific method to build the display metrics
    // Return a new DisplayMetrics instance or throws an exception on error
    @NotNull
    public static DisplayMetrics create() throws HeadlessException {
        GraphicsEnvironment localGe = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // getScreenDevices throws HeadlessException when no display is available, and that
        // exception propagates out of create.
        GraphicsDevice[] devices = localGe.getScreenDevices();
        ArrayList<MonitorTraits> monitors = new ArrayList<>(devices.length);
        for (int i = 0; i < devices.length; ++i) {
            MonitorTraits md = MonitorTraits.create(i, devices[i]);
            monitors.add(md);
        }
        return new DisplayMetrics(monitors);
    }

    //==================================================================================================================
    private DisplayMetrics(@NotNull ArrayList<MonitorTraits> monitors) {
        this.monitors = monitors;
        primaryDisplayIndex = Platform.isWindows() ? RxAWT.getPrimaryDisplayIndex() : 0;
    }

    //==================================================================================================================
    public List<MonitorTraits> getMonitors() {
        return Collections.unmodifiableList(monitors);
    }

    //==================================================================================================================
    public MonitorTraits getPrimaryMonitor() {
        // This is always list entry 0, the first AWT device; if the device list were empty, this
        // get would throw IndexOutOfBoundsException.
        return monitors.get(0);
    }

    //==================================================================================================================
    public int getPrimaryDisplayIndex() {
        return primaryDisplayIndex;
    }

    //==================================================================================================================
    @NotNull
    public MonitorTraits getVirtualMonitor(boolean singleWindowMode, boolean isHideTitleBar) {
        // Collects each monitor's metrics in list order so the virtual monitor can span all of
        // them, while the device index and preferred image type come from the first monitor.
        MonitorMetrics[] monitorMetricsList = new MonitorMetrics[monitors.size()];
        for (int i = 0; i < monitorMetricsList.length; ++i) {
            monitorMetricsList[i] = monitors.get(i).getMonitorMetrics();
        }

        return new MonitorTraits(
                getPrimaryMonitor().getJavaDeviceIndex(),
                new VirtualMonitorMetrics(singleWindowMode, isHideTitleBar, monitorMetricsList),
                getPrimaryMonitor().getPreferredImageType()
        );
    }

    //==================================================================================================================
    public MonitorTraits getPhysicalMonitor(int device) {
        // Device numbers are 1-based and capped at 10, so 0, negative values and 11 or more are
        // rejected regardless of how many monitors exist.
        if (device < 1  ||  device > 10) {
            throw new IllegalArgumentException("Invalid device number: " + device);
        }

        // Example: device 3 on a two-monitor system gives index 2, which is past the end, so the
        // first monitor is returned instead of throwing.
        int index = device - 1;
        if (index < this.monitors.size()) {
            return this.monitors.get(index);
        }
        return getPrimaryMonitor();
    }

    //==================================================================================================================
    public MonitorTraits getMonitor(int device, boolean singleWindowMode, boolean isHideTitlebar) {
        // A value of -1 selects the virtual monitor, and the two flags are used only on that path;
        // physical devices ignore them.
        if (device == -1) {
            return getVirtualMonitor(singleWindowMode, isHideTitlebar);
        } else {
            return getPhysicalMonitor(device);
        }
    }

    //==================================================================================================================
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayMetrics that = (DisplayMetrics) o;

        if (primaryDisplayIndex != that.primaryDisplayIndex) return false;
        return monitors.equals(that.monitors);

    }

    //==================================================================================================================
    @Override
    public int hashCode() {
        return Objects.hash(monitors, primaryDisplayIndex);
    }

    //==================================================================================================================
}
