package com.meldavex.rx.replay.aversion3.model;

/**
 * Controls how the progress bar indicates the player's current state.
 */
public enum ProgressUnit {
  /**
   * Passed to the playback thread as part of every configuration update.
   */
  PACKET_INDEX,
  BYTES,
  ELAPSED_TIME
}
