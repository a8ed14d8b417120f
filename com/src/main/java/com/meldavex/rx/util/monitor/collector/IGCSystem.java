package com.meldavex.rx.util.monitor.collector;

/**
 * Provides the time, the configured interval and the process CPU time to the GC monitor.
 */
public interface IGCSystem
{
	/**
	 * Returns the current time in milliseconds.
	 */
	long milliTime();

	/**
	 * Returns the number of seconds between GC collection.
	 * @return number of seconds between GC collection.
	 */
	int getConfiguredIntervalSecs();

	/**
	 * Returns the CPU time utilized by the Java process.
	 *
	 * @return the process' total CPU time.
	 */
	long getProcessCPUTime();
}
