package com.meldavex.rx.replay.aversion3.model;

/**
 * Top-level PlaybackPanel state
 */
public enum PlaybackState {
  /**
   * No playback thread exists
   */
  Disconnected,

  /**
   * Playback thread is being created and connected to X server.
   * But there is no client in the UI for the trace data being played.
   */
  Connecting,

  /**
   * Playback thread is waiting for a play command.
   * Client for trace data exists, but no results have been received.
   */
  Paused,

  /**
   * Playback is occurring.
   * Clients are updating.
   */
  Playing,

  /**
   * Playback is finished, but the playback thread may not have been forcibly stopped.
   * Monitor results may be displayed.
   */
  Done,

  /**
   * The playback thread is being told to exit
   */
  Disconnecting
}
