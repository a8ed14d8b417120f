/*
 * Wraps a client- or server-side channel; isSecure flags secure wrappers.
 */
package com.meldavex.rx.nio.channel;

public interface NioChannelDecoratorFactory {
  boolean isSecure();
  NioChannel decorate(NioChannel channel, boolean isClient);
}
