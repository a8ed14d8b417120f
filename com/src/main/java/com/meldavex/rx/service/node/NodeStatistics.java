package com.meldavex.rx.service.node;

import com.meldavex.rx.service.domain.node.Averager;
import com.meldavex.rx.service.domain.node.ExponentialMovingAverage;
import com.meldavex.rx.util.NamedSingleThreadFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.StaticScheduledExecutorService;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * {@code NodeStatistics} stores statistical performance data about the node.  Currently this is
 * mostly a wrapper around a sequential collection of samplings of the more important java performance
 * metrics, such as heap size, and CPU usage.
 * <p/>
 * An instance of a NodeStatistics object is accessed via the {@link com.meldavex.rx.service.node.NodeStatistics#getInstance()}
 * method.
 * <p/>
 * A typical usage would be to request an instance of NodeStatistics, then request a statistic.
 */
class NodeStatistics
{
    /**
     * The operating system properties used to identify the platform.
     */
    private static final String OS_INFO;

    /**
     * The process id of this node if available, else 0.
     */
    private static final int PROCESS_ID;

    /**
     * The time period between samplings.
     */
    private static final int PERIOD = 1;  // one second

    /**
     * Number of samplings considered when computing the data statistics.
     */
    private static final int SAMPLE_COUNT = 19;

    /**
     * The scheduler used to manage the thread for NodeStatistics activity.  This thread is a daemon
     * thread and will not prevent the JVM from shutting down.
     */
    private static StaticScheduledExecutorService executor = new StaticScheduledExecutorService()
    {
        // One static executor serves every NodeStatistics, with a single daemon thread named for
        // the JVM statistics service.
        @Override
        protected ScheduledExecutorService create()
        {
            NamedSingleThreadFactory threadFactory = new NamedSingleThreadFactory("JVM Statistics Service", true);
            return Executors.newSingleThreadScheduledExecutor(threadFactory);
        }
    };

    /**
     * A singleton instance of this class.
     */
    private static NodeStatistics instance = null;

    /**
     * Dynamic data statistics.
     */
    private float load;

    private long mem;
    private long memMax;


    /**
     * Returns an instance of a NodeStatistics object, initializing it if necessary.
     */
    @NotNull
    public synchronized static NodeStatistics getInstance()
    {
        // Created once under the class lock. The agent is scheduled only on this first creation,
        // and later calls return the same instance.
        if (instance == null)
        {
            instance = new NodeStatistics();
            instance.scheduleAgent();
        }

        return instance;
    }

    // Force singleton
    protected NodeStatistics() {
    }

    // Create and schedule the statistics agent.
    protected synchronized void scheduleAgent() {
        // The first sample runs immediately, and each later run starts one second after the
        // previous run finishes. Calling this again schedules a second agent on the same thread.
        executor.scheduleWithFixedDelay(buildAgent(), 0, NodeStatistics.PERIOD, TimeUnit.SECONDS);
    }

    // Create the statistics agent to periodically scrape system resource data.
    protected Runnable buildAgent() {
        // SAMPLE_COUNT (19) sets the size of both moving averages.
        return new StatisticsAgent(SAMPLE_COUNT);
    }

    /**
     * Returns the operating system information.
     */
    public String getOSInfo()
    {
        return OS_INFO;
    }

    /**
     * Returns the process id of this node.
     *
     * @return the process id, returns 0 if unavailable.
     */
    public int getProcessID()
    {
        return PROCESS_ID;
    }

    /**
     * Returns the recent CPU load.  Note this returns an average, not the instantaneous value
     * set in the last sampling.  In details, the value is the exponential moving average of
     * the relative CPU time the Java VM has obtained in the recent samples.
     *
     * @return the averaged CPU load in percent
     */
    public synchronized float getCPULoad() {
        return load;
    }

    private synchronized void setCPULoad(float load) {
        // Checked only when assertions are enabled; otherwise a negative load is stored as given.
        assert !(load < 0);
        this.load = load;
    }

    /**
     * Returns the recent memory usage.  Note this returns an average, not the instantaneous value
     * set in the last sampling.  In details, the value is the exponential moving average of
     * the memory usage the Java VM has obtained recently.
     *
     * @return the averaged heap memory usage
     */
    public synchronized long getMemUsage() {
        return mem;
    }

    protected synchronized void setMemUsage(long mem) {
        assert (mem >= 0);
        this.mem = mem;
    }

    /**
     * Returns the maximum heap size that the Java VM will use.
     *
     * @return the maximum heap size
     */
    public synchronized long getMemMax() {
        return memMax;
    }

    protected synchronized void setMemMax(long mem) {
        this.memMax = mem;
    }

    /**
     * Returns the ratio of memory usage to maximum heap in percent representation (i.e. between 0 and 100).
     */
    public synchronized int getMemUsagePct() {
        int result;

        // Reports 0 when the maximum is undefined (getMax returns -1) or when usage is 0. Example:
        // 256 MB used of 1024 MB gives 25. A nonzero usage below 0.5% still reports 1, and the
        // result is capped at 100.
        if (getMemMax() > 0 && getMemUsage() > 0)
        {
            float usage = 100.0f * getMemUsage() / getMemMax();
            result = Math.min(100, Math.max(1, Math.round(usage)));
        }
        else
        {
            result = 0;
        }

        return result;
    }

    /**
     * {@code StatisticsAgent} is a Task that runs repeatedly and is updating the
     * node statistics.
     */
    private class StatisticsAgent implements Runnable
    {
        // Moving averages to keep track of various statistics.
        private final Averager cpuAverage;
        private final Averager memAverage;

        // Cumulative times used in CPU usage calculation.
        private long previousUpTime;
        private long previousCPUTime;
        
        // Maximum CPU load - 100% of all CPUs together.
        protected static final float CPU_MAX = 100.0f;

        /**
         * Create a new statistics agent.
         *
         * @param samples The size of the record of previous samplings.
         */
        StatisticsAgent(int samples)
        {
            cpuAverage = new ExponentialMovingAverage(samples);
            memAverage = new ExponentialMovingAverage(samples);
            
            // Zero marks "no previous sample", so the first run records a load of 0.
            previousUpTime = 0l;
            previousCPUTime = 0l;
        }

        /* non-javadoc (see Runnable) */
        @Override
        public void run() {
            computeCPUUsage();
            computeMemUsage();
        }

        // Calculate CPU usage using the %age of time spent by the CPU in the last time interval.
        // This does not access CPU usage counters.
        private void computeCPUUsage()
        {
            // The com.sun.management variant is needed for getProcessCpuTime, which reports
            // nanoseconds and is converted to milliseconds below.
            OperatingSystemMXBean bean =  (OperatingSystemMXBean)
                    ManagementFactory.getOperatingSystemMXBean();
            long upTime = ManagementFactory.getRuntimeMXBean().getUptime();

            // Get the CPU time.
            long processCPUTime =
                    TimeUnit.MILLISECONDS.convert(bean.getProcessCpuTime(), TimeUnit.NANOSECONDS);

            // Compute the load, if at least one previous sample exists.
            float cpuUsage = 0.0f;
            // Also skips the calculation when uptime has not advanced, which avoids dividing by
            // zero.
            if (previousUpTime > 0l && upTime > previousUpTime)
            {
                int numCPUs = bean.getAvailableProcessors();
                long elapsedCPU = (processCPUTime - previousCPUTime);
                // Load is a share of all CPUs together. Example: 500 ms of CPU over 1000 ms on 2
                // CPUs gives 100*500/(1000*2) = 25%.
                long elapsedTime = (upTime - previousUpTime);

                // Ensure cpuUsage does not exceed CPU_MAX.
                cpuUsage = Math.min(CPU_MAX, 100.0f * elapsedCPU / (elapsedTime * numCPUs));
            }

            // The baseline advances on every run, including the first, so each sample covers only
            // the last interval.
            previousUpTime = upTime;
            previousCPUTime = processCPUTime;
            
            // The stored load is the moving average, not this run's raw sample.
            NodeStatistics.this.setCPULoad(cpuAverage.update(cpuUsage));
        }

        private void computeMemUsage()
        {
            MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
            MemoryUsage memoryUsage = memoryBean.getHeapMemoryUsage();

            // getMax can be -1 when the heap has no defined limit; getMemUsagePct then reports 0.
            NodeStatistics.this.setMemMax(memoryUsage.getMax());
            // The averaged value is floored to whole bytes.
            NodeStatistics.this.setMemUsage((long)Math.floor(memAverage.update(memoryUsage.getUsed())));
        }
    }

    static {
        // set the OS info.
        StringBuilder builder = new StringBuilder();
        builder.append(System.getProperty("os.name")).append(", Version ").append(System.getProperty("os.version")).append(" (");
        // On Windows the architecture is always reported as x64, whatever os.arch says.
        if (Platform.isWindows()) {
            builder.append("x64");
        }
        else
        {
            builder.append(System.getProperty("os.arch"));
        }
        builder.append(')');
        OS_INFO = builder.toString();

        // set the process id, if available.
        int processID = 0;
        // A missing or non-numeric process.id property leaves the id at 0.
        String str = System.getProperty("process.id");
        try
        {
            if (str != null)
            {
                processID = Integer.parseInt(str.trim());
            }
        }
        catch (NumberFormatException e)
        {
        }
        
        PROCESS_ID = processID;
    }
}
