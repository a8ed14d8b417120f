/*
 * Two constants naming which kind of process a selection targets.
 */
package com.meldavex.rx.javatuner.model;

public enum ProcessTypeSelection {
    Application,
    ServiceProcess
}
