/*
 * Chooses socket buffer sizes for a DefaultSocketConfigurator from explicit overrides,
 * per-platform rules and fallback defaults, passing tcpNoDelay through in every case.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.util.Platform;

import org.jetbrains.annotations.Nullable;

public class SocketConfiguratorFactory {
  private final Integer receiveBufferDefault;
  private final Integer receiveBufferOverride;
  private final Integer sendBufferDefault;
  private final Integer sendBufferOverride;
  private final Boolean tcpNoDelay;

  public SocketConfiguratorFactory(@Nullable Integer receiveBufferDefault, @Nullable Integer receiveBufferOverride, @Nullable Integer sendBufferDefault, @Nullable Integer sendBufferOverride, @Nullable Boolean tcpNoDelay) {
    this.receiveBufferDefault = receiveBufferDefault;
    this.receiveBufferOverride = receiveBufferOverride;
    this.sendBufferDefault = sendBufferDefault;
    this.sendBufferOverride = sendBufferOverride;
    this.tcpNoDelay = tcpNoDelay;
  }

  public ServerSocketConfigurator create() {
    // Either override alone switches to the override pair and ignores both defaults. E.g. a
    // receive override of 65536 with no send override passes (65536, null), not the send default.
    if (receiveBufferOverride != null || sendBufferOverride != null) {
      return DefaultSocketConfigurator.getInstance(receiveBufferOverride, sendBufferOverride, tcpNoDelay);
    }
    else {
      // The defaults are used only on platforms that are neither Windows nor Linux; those two pass
      // null for both sizes.
      if (Platform.isWindows()) {
        // Windows: leave the socket buffer sizes untouched.
        return DefaultSocketConfigurator.getInstance(null, null, tcpNoDelay);
      }
      else if (Platform.isLinux()){
        // Linux: leave the socket buffer sizes untouched.
        return DefaultSocketConfigurator.getInstance(null, null, tcpNoDelay);
      }
      else {
        // For anything else, use the default settings.
        return DefaultSocketConfigurator.getInstance(receiveBufferDefault, sendBufferDefault, tcpNoDelay);
      }
    }
  }
}
