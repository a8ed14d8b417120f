package com.meldavex.rx.xserver.dix.device.feedback;

/**
 *
 * Enumeration taken over from device classes - type makes dynamic cast obsolete.
 *
 */
public enum FeedbackStructureType {
  /**
   * The type lets callers switch on a constant instead of casting.
   */
  Keyboard, // KbdFeed
  Pointer, // PtrFeed
  Integer, // IntegerFeed
  String, // StringFeed
  Bell, // BellFeed
  LED;// LedFeed

}
