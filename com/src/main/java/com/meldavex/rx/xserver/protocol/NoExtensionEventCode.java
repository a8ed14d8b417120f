package com.meldavex.rx.xserver.protocol;

/**
 * RESERVED takes ordinal 0, so a lookup by ordinal finds no other constant.
 */
public enum NoExtensionEventCode {
  /**
   * A reserved event code, so that the index alignments work right.
    */
  RESERVED
}
