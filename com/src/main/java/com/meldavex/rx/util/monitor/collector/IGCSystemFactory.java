package com.meldavex.rx.util.monitor.collector;

/**
 * Supplies the IGCSystem, so time and CPU sources can be replaced.
 */
public interface IGCSystemFactory
{
	/**
	 * Builds an IGCSystem.
	 */
	IGCSystem build();
}
