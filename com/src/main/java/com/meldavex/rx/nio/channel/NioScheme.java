/*
 * Handles one address scheme, named by getScheme, turning an address into a pending outgoing
 * channel or a pending listening server channel.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.executor.NioExecutor;

public interface NioScheme {
  String getScheme();

  NioChannelFuture<NioChannel> connect(NioExecutor executor, NioAddress address)  throws MalformedAddressException, UnknownHostException;

  NioChannelFuture<NioServerChannel> listen(NioExecutor executor, NioAddress address) throws MalformedAddressException, UnknownHostException;
}
