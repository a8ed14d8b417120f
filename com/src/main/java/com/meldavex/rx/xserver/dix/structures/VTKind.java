/*
 * Five kinds of window change, with each constant's ordinal noted beside it.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum VTKind {
  /* 0 */ Other,
  /* 1 */ Stack,
  /* 2 */ Move,
  /* 3 */ Unmap,
  /* 4 */ Map;
}
