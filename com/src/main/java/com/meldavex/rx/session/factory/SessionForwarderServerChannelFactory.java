package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.TrustManager;

/**
 * ForwarderServerChannelFactory service used during session creation and
 * duplication.
 */
public class SessionForwarderServerChannelFactory  {
	private final ForwarderServerChannelFactory factory;
	private final NodeLocation location;
	private final UUID sessionDefinitionId;
	private final UUID sessionInstanceId;
	private final CipherSuiteType cipherSuite;

	/**
	 * Constructor.
	 *
	 * @param factory factory to use to create the server socket.
	 * @param location location where the session and session factory reside.
	 * @param sessionDefinitionId id of the session definition.
	 * @param sessionInstanceId instance of the session.
	 * @param cipherSuite cipher suite passed on when listening.
	 */
	public SessionForwarderServerChannelFactory(ForwarderServerChannelFactory factory, NodeLocation location, UUID sessionDefinitionId, UUID sessionInstanceId, CipherSuiteType cipherSuite) {
		this.factory = factory;
		this.location = location;
		this.sessionDefinitionId = sessionDefinitionId;
		this.sessionInstanceId = sessionInstanceId;
		this.cipherSuite = cipherSuite;
	}

	/**
	 * Get the session node's location.
	 */
	public NodeLocation getLocation() {
		return location;
	}

	/**
	 * Get the id of the session definition.
	 */
	public UUID getSessionDefinitionId() {
		return sessionDefinitionId;
	}

	/**
	 * Get the id of the session instance.
	 */
	public UUID getSessionInstanceId() {
		return sessionInstanceId;
	}

	/**
	 * Returns the wrapped factory's server certificate, which is not specific to this session.
	 */
	X509Certificate getCertificate() {
		return factory.getServerCertificate();
	}

	/**
	 * Always listens with the cipher suite fixed at construction, so every listener for this
	 * session uses it. Only the executor and trust manager vary per call.
	 */
	NioServerChannel listen(NioExecutor executor, TrustManager trustManager) throws RXException {
		return factory.listen(executor, trustManager, cipherSuite);
	}
}
