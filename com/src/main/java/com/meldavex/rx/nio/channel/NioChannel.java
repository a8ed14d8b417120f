/*
 * Defines a byte channel driven by an NioExecutor. Besides reading and writing, it exposes names,
 * local and remote addresses, peer certificates, a priority, a handshake step, pluggable reader
 * and writer callbacks and a separate shutdown for each direction.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NioChannel extends ByteChannel {
  String getName();
  String getDescription();
  NioChannelAddress getLocalAddress();
  NioChannelAddress getRemoteAddress();
  Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException;
  NioExecutor getExecutor();
  void setExecutor(@NotNull NioExecutor executor);
  void setPriority(int priority);

  void handshake() throws IOException;

  /**
   * NioChannelUtil.assertNoForceReadIfNoReader expresses the rule that forceRead needs a non-null
   * reader.
   */
  void setReader(@Nullable ChannelReader reader, boolean forceRead) throws ClosedChannelException;

  void setWriter(@Nullable ChannelWriter writer) throws ClosedChannelException;

  void shutdownInput() throws IOException;

  boolean isInputShutdown();

  void shutdownOutput() throws IOException;

  boolean isOutputShutdown();
}
