/*
 * A one-shot listener that keeps the first connection it accepts until a caller takes it with
 * getConnection, and closes every later connection as soon as it arrives. getForwarderAddress
 * builds what a peer needs to dial back: the bound scheme, port, path and parameters, a local host
 * address chosen for the given client address, this server's certificate and, for multi-location
 * nodes, alternate addresses. The accepted flag and the pending channel are shared by accepted,
 * getConnection and closed, which all synchronize on the instance.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.Server;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.location.MultipleRemoteNodeLocations;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.util.Closer;

import java.net.InetAddress;
import java.security.cert.X509Certificate;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

class ForwarderServer extends Server {
	private final NodeLocation location;
	private final X509Certificate certificate;
	/**
	 * Set by the first accepted connection and never cleared, so later connections are rejected
	 * even after getConnection has handed the channel out.
	 */
	private boolean accepted;
	/**
	 * Holds the accepted channel until getConnection takes it; it is null before any accept and
	 * after the hand-off.
	 */
	private NioChannel acceptedChannel;

	ForwarderServer(NioExecutor executor, NioServerChannel serverChannel, NodeLocation location, X509Certificate certificate, @Nullable ContextData contextData) {
		super(executor, serverChannel, LogManager.getLogger(), contextData);
		this.location = location;
		this.certificate = certificate;
		// Accept interest is enabled at construction, so incoming connections reach accepted
		// without any further call.
		setAcceptInterest(true);
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public ForwarderAddress getForwarderAddress(InetAddress localClientAddress) throws RXException {
		NioChannelAddress localServerAddress = serverChannel.getLocalAddress();
		// The advertised host comes from LocalHost, given the bound address and the client's
		// address, rather than from the bound address itself.
		InetAddress localAddress = LocalHost.getInstance().getAddress(localServerAddress.getInetAddress(), localClientAddress);
		NioAddress primaryAddress = NioAddress.getInstance(
				localServerAddress.getScheme(),
				localAddress.getHostAddress(),
				localServerAddress.getPort(),
				localServerAddress.getPath(),
				localServerAddress.getParameters());
		ForwarderAddress forwarderAddress;
		// Only MultipleRemoteNodeLocations adds alternates; each takes its host and port from an
		// entry while keeping the listener's scheme, path and parameters, so two entries give two
		// alternate addresses.
		if (location instanceof MultipleRemoteNodeLocations) {
			HostAndPort[] alternates = ((MultipleRemoteNodeLocations) location).getAlternates();
			NioAddress[] altAddresses = new NioAddress[alternates.length];
			for (int i = 0; i < alternates.length; i++) {
				HostAndPort alternate = alternates[i];
				altAddresses[i] = NioAddress.getInstance(
						localServerAddress.getScheme(),
						alternate.getHost(),
						alternate.getPort(),
						localServerAddress.getPath(),
						localServerAddress.getParameters());
			}
			forwarderAddress = new ForwarderAddress(primaryAddress, certificate, altAddresses);
		}
		else {
			forwarderAddress = new ForwarderAddress(primaryAddress, certificate);
		}
		return forwarderAddress;
	}

	@Nullable
	public synchronized NioChannel getConnection() {
		NioChannel channel = acceptedChannel;
		acceptedChannel = null;
		return channel;
	}

	@Override
	protected synchronized void closed() {
		super.closed();
		// A pending channel that no caller has taken is closed with the server; one already handed
		// out by getConnection is no longer referenced here.
		Closer.close(acceptedChannel);
	}

	@Override
	protected synchronized void accepted(NioChannel channel, ConnectionKey connectionKey) {
		// The first connection wins; any later one is logged and closed at once.
		if (!accepted) {
			logger.debug("Accepting connection: {}", channel);
			accepted = true;
			acceptedChannel = channel;
		}
		else {
			logger.warn("Rejecting connection because a connection has already been accepted: " + channel);
			Closer.close(channel);
		}
	}
}
