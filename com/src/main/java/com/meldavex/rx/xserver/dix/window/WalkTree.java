/*
 * Results a window visitor returns while walking the hierarchy.
 */
package com.meldavex.rx.xserver.dix.window;

public enum WalkTree {
  NoMatch,
  StopWalking,
  WalkChildren,
  DoNotWalkChildren
}
