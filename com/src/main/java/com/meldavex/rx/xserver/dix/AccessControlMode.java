/*
 * Two-state switch, Disabled or Enabled, for access control.
 */
package com.meldavex.rx.xserver.dix;

public enum AccessControlMode {Disabled,
                               Enabled}
