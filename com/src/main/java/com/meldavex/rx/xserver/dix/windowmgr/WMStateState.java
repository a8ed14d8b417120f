package com.meldavex.rx.xserver.dix.windowmgr;

public enum WMStateState {
  Withdrawn,
  Normal,
  /**
   * WMState also uses this as the fallback for state values with no constant.
   */
  Undefined,  // Not defined by spec
  Iconic,
}
