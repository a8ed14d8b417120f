package com.meldavex.rx.bind.task;

/**
 * Marker interface identifying hidden tasks.
 */
public interface HiddenTask {
}
