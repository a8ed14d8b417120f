package com.meldavex.rx.xserver.dix.structures;

/**
 * Outcome of a mapping change: success, busy or failed.
 */
public enum MappingStatus {
   Success,
   Busy,
   Failed
}
