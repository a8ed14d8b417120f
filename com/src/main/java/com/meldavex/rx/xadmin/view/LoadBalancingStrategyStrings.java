/*
 * Supplies localized display strings for the load-balancing strategies by mapping each Strategy
 * value to a key in the XAdmin resource bundle and passing both to EnumStrings.
 */
package com.meldavex.rx.xadmin.view;

import com.meldavex.rx.identifiable.definition.Strategy;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class LoadBalancingStrategyStrings extends EnumStrings<Strategy>
{
	public static final LoadBalancingStrategyStrings strings = new LoadBalancingStrategyStrings();

	/**
	 * Builds a new map on each call, and only CPULoad, MemUsage and RoundRobin receive keys.
	 */
	private static synchronized Map<Strategy, String> createKeys()
	{
		final HashMap<Strategy, String> keys = new HashMap<Strategy, String>();
		keys.put(Strategy.CPULoad, "CHOICEITEM_LoadBalancingScheme_OptimizeCPU");
		keys.put(Strategy.MemUsage, "CHOICEITEM_LoadBalancingScheme_OptimizeMemory");
		keys.put(Strategy.RoundRobin, "CHOICEITEM_LoadBalancingScheme_RoundRobin");
		return keys;
	}

	private LoadBalancingStrategyStrings()
	{
		super(ResourceBundle.getBundle("com.meldavex.rx.xadmin.view.XAdmin"), createKeys());
	}
}
