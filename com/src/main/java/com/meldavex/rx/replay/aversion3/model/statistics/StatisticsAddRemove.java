package com.meldavex.rx.replay.aversion3.model.statistics;

/**
 * Indicates that a single or group of data is added or removed.
 */
public enum StatisticsAddRemove {
    Add,
    /**
     * Remove makes accum and accumTime subtract the given amounts instead of adding them.
     */
    Remove
}
