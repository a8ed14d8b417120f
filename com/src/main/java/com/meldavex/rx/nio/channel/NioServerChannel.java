/*
 * Listening channel run on an NioExecutor that hands incoming connections to an acceptor callback
 * or to direct accept calls, and reports its name, description and local address.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;
import java.nio.channels.Channel;
import java.nio.channels.ClosedChannelException;

import org.jetbrains.annotations.Nullable;

public interface NioServerChannel extends Channel {
  String getName();
  String getDescription();
  NioChannelAddress getLocalAddress();

  NioExecutor getExecutor();
  void setExecutor(NioExecutor executor);

  void setAcceptor(@Nullable ChannelAcceptor acceptor) throws ClosedChannelException;

  @Nullable
  NioChannel accept() throws IOException;
}
