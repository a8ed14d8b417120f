/*
 * Supplies a GC monitor with wall-clock milliseconds, the configured check interval and this
 * process's CPU time, read from the JVM's operating-system bean. Instances come only from FACTORY,
 * which builds a new one per call.
 */
package com.meldavex.rx.util.monitor;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.util.monitor.collector.IGCSystem;
import com.meldavex.rx.util.monitor.collector.IGCSystemFactory;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.concurrent.TimeUnit;

public class RXAToGCSystemAdapter implements IGCSystem {
    public static final IGCSystemFactory FACTORY = new IGCSystemFactory() {
        @Override
        public IGCSystem build() {
            return new RXAToGCSystemAdapter();
        }
    };

    private final OperatingSystemMXBean systemMXBean;
    private RXAToGCSystemAdapter()
    {
        // The cast to the com.sun.management interface is what exposes getProcessCpuTime.
        this.systemMXBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }
    @Override
    public long milliTime() {
        return Time.milliTime();
    }

    @Override
    public int getConfiguredIntervalSecs() {
        return SystemProperties.GCMonitorInterval.getIntegerInRange(0, 300);
    }

    @Override
    public long getProcessCPUTime() {
        // Nanoseconds are converted to milliseconds by truncation, so 2,500,999,999 ns gives 2,500
        // ms, while -1 comes back as -1.
        final long result = this.systemMXBean.getProcessCpuTime();
        // if result is negative, it is an error code, not a time
        return result >= 0 ? TimeUnit.MILLISECONDS.convert(result, TimeUnit.NANOSECONDS) : result;
    }
}
