/*
 * No-op decorator: one shared instance that reports channels as not secure and returns each
 * channel unchanged on client and server side alike.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;

import org.jetbrains.annotations.NotNull;

public class PlainChannelDecoratorFactory implements NioChannelDecoratorFactory {
	@NotNull
	public static PlainChannelDecoratorFactory getInstance() {
		return instance;
	}

	@NotNull
	private static final PlainChannelDecoratorFactory instance = new PlainChannelDecoratorFactory();

	private PlainChannelDecoratorFactory() {
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public NioChannel decorate(final NioChannel channel, final boolean clientSide) {
		return channel;
	}
}
