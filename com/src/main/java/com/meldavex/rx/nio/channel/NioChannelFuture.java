/*
 * Future for a connected or listening channel; getChannel blocks until it completes and reports
 * failures as NioFuture.getImpl does.
 */
package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;

import java.nio.channels.Channel;

public final class NioChannelFuture<Type extends Channel> extends NioFuture<Type> {
  public NioChannelFuture(ObservableFuture<Type> future, NioExecutor notifierExecutor) {
    super(future, notifierExecutor);
  }

  public Type getChannel() throws NioException {
    return getImpl();
  }

}
