/*
 * Declared in order of severity, so comparing ordinals ranks the levels.
 */
package com.meldavex.rx.util.monitor.collector;

/**
 * How stressed the garbage collector is over a span of time, mildest first.
 */
public enum GCLevel
{
	Normal,
	Busy,
	Stressed,
	Thrashing
}
