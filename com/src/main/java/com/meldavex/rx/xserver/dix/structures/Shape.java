package com.meldavex.rx.xserver.dix.structures;

/**
 * Constant order fixes the ordinals 0 to 2; reordering changes ordinal().
 */
public enum Shape {
  Complex,         // vertices random, edges possibly intersect
  Nonconvex,         // vertices random, edges non-intersecting
  Convex;            // vertices "required" to be convex

}
