package com.meldavex.rx.nio.channel.ssl;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

public class SecureChannelDecoratorFactory implements NioChannelDecoratorFactory {
	/**
	 * Builds a factory limited to TLS 1.3 and 1.2 with only the default cipher suite. Callers can
	 * widen the ciphers afterwards with setAllowDownLevelCiphers.
	 */
	public static SecureChannelDecoratorFactory getInstance(final SSLContext context, final boolean isFipsMode) {
		final SecureChannelDecoratorFactory factory = new SecureChannelDecoratorFactory(context);

		final String[] enabledProtocols;
		if (isFipsMode) {
			enabledProtocols = new String[]{"TLSv1.3", "TLSv1.2"};
		} else {
			enabledProtocols = new String[]{"TLSv1.3", "TLSv1.2"};
		}

		factory.setEnabledProtocols(enabledProtocols);

		factory.setEnabledCipherSuites(defaultCiphers);

		return factory;
	}

	/**
	 * Adds an ECDHE-RSA suite so that a peer limited to TLS 1.2 can still find a common suite.
	 */
	private static final String[] downLevelCiphers = {
		"TLS_AES_128_GCM_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
	};

	/**
	 * This is a TLS 1.3 suite only, so a peer limited to TLS 1.2 shares no suite with the default
	 * list.
	 */
	private static final String[] defaultCiphers = {
			"TLS_AES_128_GCM_SHA256"
	};
	private final SSLContext context;
	private String[] enabledProtocols;
	private String[] enabledCipherSuites;
	private boolean wantClientAuth;
	private boolean needClientAuth;

	private SecureChannelDecoratorFactory(final SSLContext context) {
		this.context = context;
	}

	public SSLContext getContext() {
		return context;
	}

	/**
	 * Enable the given protocols.  If this method is never called, the default protocols will be used.
	 *
	 * @param enabledProtocols enabled protocols
	 */
	public void setEnabledProtocols(final String[] enabledProtocols) {
		this.enabledProtocols = enabledProtocols;
	}

	/**
	 * Enable the given ciphers.  If this method nor {@link #setAllowDownLevelCiphers()} is never called, the default ciphers will be used.
	 *
	 * @param enabledCipherSuites enabled ciphersuites to use
	 */
	public void setEnabledCipherSuites(final String[] enabledCipherSuites) {
		this.enabledCipherSuites = enabledCipherSuites;
	}

	/**
	 * Explicitly allow down-level ciphers.  If this method nor {@link #setEnabledCipherSuites(String[])} is never called, the default ciphers will be used.
	 */
	public void setAllowDownLevelCiphers() {
		// This replaces any list given to setEnabledCipherSuites rather than adding to it;
		// whichever setter runs last wins.
		this.enabledCipherSuites = downLevelCiphers;
	}

	public void setWantClientAuth(final boolean wantClientAuth) {
		this.wantClientAuth = wantClientAuth;
	}

	public void setNeedClientAuth(final boolean needClientAuth) {
		this.needClientAuth = needClientAuth;
	}

	@Override
	public boolean isSecure() {
		return true;
	}

	@Override
	public NioChannel decorate(final NioChannel channel, final boolean clientSide) {
		// Each channel gets a new engine, because an SSLEngine holds the handshake state of a
		// single connection.
		final SSLEngine engine = context.createSSLEngine();

		// A null field leaves the engine with the SSLContext's own default.
		if (enabledProtocols != null) engine.setEnabledProtocols(enabledProtocols);
		if (enabledCipherSuites != null) engine.setEnabledCipherSuites(enabledCipherSuites);
		if (wantClientAuth) engine.setWantClientAuth(true);
		if (needClientAuth) engine.setNeedClientAuth(true);
		// When clientSide is true, the engine starts the handshake as the client.
		engine.setUseClientMode(clientSide);

		return new SecureChannel(channel, DirectByteBufferPool.getInstance(), engine);
	}
}
