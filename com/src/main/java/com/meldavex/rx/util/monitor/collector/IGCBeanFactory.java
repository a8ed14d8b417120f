package com.meldavex.rx.util.monitor.collector;

/**
 * Lets the GC monitor obtain its bean without constructing one itself.
 */
public interface IGCBeanFactory
{
	/**
	 * Builds an IGCBean.
	 */
	IGCBean build();
}
