package com.meldavex.rx.xserver.dix.structures;

/**
 * The three types of mapping that the Xserver can do.
 */
public enum MappingType {
   Modifier,
   Keyboard,
   Pointer
}
