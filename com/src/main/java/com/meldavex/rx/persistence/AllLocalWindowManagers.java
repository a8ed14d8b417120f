/*
 * Declares three constants whose declaration order fixes their ordinal values.
 */
package com.meldavex.rx.persistence;

public enum AllLocalWindowManagers {
    ReflectionWindowManager,
    MicrosoftWindowsManager,
    NoWindowManager;
}
