/*
 * Holds a check, run only with assertions enabled, that forceRead is never set without a reader.
 */
package com.meldavex.rx.nio.channel;

import org.jetbrains.annotations.Nullable;

public class NioChannelUtil {
  public static void assertNoForceReadIfNoReader(@Nullable ChannelReader reader, boolean forceRead) {
    assert !forceRead || reader != null;
  }

  private NioChannelUtil() {
  }
}
