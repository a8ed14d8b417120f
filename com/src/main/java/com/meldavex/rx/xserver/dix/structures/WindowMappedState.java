package com.meldavex.rx.xserver.dix.structures;

// A window's mapped state, as the server understands it
public enum WindowMappedState
{
  /**
   * Order matches the protocol's map-state values 0, 1 and 2.
   */
  IsUnmapped,
  IsUnviewable,
  IsViewable
}
