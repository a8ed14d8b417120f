/*
 * Runs the client side of XDMCP over a fresh non-blocking UDP channel and selector for each
 * operation. broadcast sends a BroadcastQuery and lets a collector report the replies to a
 * listener. connect exchanges Query or IndirectQuery for Willing, Request for Accept, then sends
 * Manage, and passes the accepted authorization and the manager's address to the ClientConnector.
 * Each exchange goes through send, which retransmits with doubling waits while a ResponseCollector
 * reads replies through the shared selector. The channel, selector, connector, display number and
 * connection list are instance fields cleared by reset, so calls must not overlap.
 */
package com.meldavex.rx.xdmcp;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xdmcp.authorization.AuthorizationType;
import com.meldavex.rx.xdmcp.messages.Accept;
import com.meldavex.rx.xdmcp.messages.BroadcastQuery;
import com.meldavex.rx.xdmcp.messages.Decline;
import com.meldavex.rx.xdmcp.messages.Failed;
import com.meldavex.rx.xdmcp.messages.IndirectQuery;
import com.meldavex.rx.xdmcp.messages.Manage;
import com.meldavex.rx.xdmcp.messages.Query;
import com.meldavex.rx.xdmcp.messages.Request;
import com.meldavex.rx.xdmcp.messages.Unwilling;
import com.meldavex.rx.xdmcp.messages.Willing;
import com.meldavex.rx.xdmcp.messages.XDMCPConnection;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class XDMCPSession {
	private static final Logger logger = LogManager.getLogger();

	public static final int XDM_UDP_PORT = 177;

	/**
	 * Limited broadcast address on the XDMCP port, used by the one-argument broadcast.
	 */
	private static final InetSocketAddress IPV4_BROADCAST_ADDRESS = new InetSocketAddress("255.255.255.255", XDM_UDP_PORT);
	/**
	 * Number of sends per message; with no overall timeout the waits 2+4+...+256 seconds add up to
	 * 510 seconds.
	 */
	private static final int MAX_RETRANSMISSIONS = 8;

	/**
	 * Connection type codes written into each XDMCPConnection; connect picks between them by the
	 * length of the address.
	 */
	public static final short XDM_INTERNET_CONNECTION_TYPE = 0;
	public static final short XDM_INTERNET_V6_CONNECTION_TYPE = 6;
	private static final byte[] EMPTY_BYTES = new byte[0];
	public static final Charset humanReadableCharset = CharsetFactory.getCharset("UTF-8");

	/**
	 * Zero or negative means no overall cap; only the retransmission schedule then limits a send.
	 */
	private int timeoutMS = 0;
	/**
	 * Sent in every Query, IndirectQuery and BroadcastQuery, and nothing shown adds to it.
	 */
	private final List<String> authenticationNames = new ArrayList<String>();
	/**
	 * Offered to the manager in the Request; the constructor seeds it with MIT-MAGIC-COOKIE-1.
	 */
	private final List<String> authorizationNames = new ArrayList<String>();
	private final String manufacturerDisplayId;
	private final String displayClass;
	private DatagramChannel channel;
	private Selector selector;
	private int displayNumber;
	private final List<XDMCPConnection> connections = new ArrayList<XDMCPConnection>();
	@Nullable private ClientConnector clientConnector;
	private String authenticationName;
	private byte[] authenticationData;
	/**
	 * Taken from the Accept and echoed in the Manage message.
	 */
	private long sessionId = 0;
	private String authorizationName;
	private byte[] authorizationData;
	/**
	 * Notified in reverse order of registration for every message sent and received.
	 */
	private final List<XDMCPListener> listeners = new ArrayList<XDMCPListener>();

	public XDMCPSession() {
		authorizationNames.add(AuthorizationType.MIT_MAGIC_COOKIE_1.getNameString());
		manufacturerDisplayId = "RXA";
		displayClass = "Meldavex RXA";
	}

	/**
	 * Caps the total wait for each message's responses across all retransmissions; 0 disables the
	 * cap.
	 */
	public void setTimeoutMS(int timeoutMS) {
		this.timeoutMS = timeoutMS;
	}

	public void addListener(XDMCPListener listener) {
		listeners.add(listener);
	}

	public void removeListener(XDMCPListener listener) {
		listeners.remove(listener);
	}

	public void broadcast(XDMCPBroadcastListener listener)
				throws IOException, InterruptedException, XDMCPChannelException
	{
		broadcast(IPV4_BROADCAST_ADDRESS, listener);
	}

	public void broadcast(InetSocketAddress broadcastAddress, XDMCPBroadcastListener listener)
				throws IOException, InterruptedException, XDMCPChannelException
	{
		boolean broadcast = true;
		try {
			// true enables SO_BROADCAST on the socket so the limited broadcast address can be
			// used.
			createDatagramChannel(broadcast);
			sendBroadcastQuery(broadcastAddress, listener);
		} catch (IOException e) {
			// Closure of the channel, seen directly or as the cause, is reported as
			// XDMCPChannelException; other IOExceptions propagate unchanged.
			if (e instanceof ClosedByInterruptException
					|| e instanceof ClosedChannelException
					|| e.getCause() instanceof ClosedByInterruptException
					|| e.getCause() instanceof ClosedChannelException)
			{
				throw new XDMCPChannelException(e);
			} else {
				throw e;
			}
		} finally {
			// Runs on every path, so the channel and selector are closed even when a step throws.
			reset();
		}
	}

	public void connect(InetSocketAddress xdmAddress, InetAddress displayAddress, int newDisplayNumber,
						ClientConnector newClientConnector, boolean direct)
				throws IOException, XDMCPTimeoutException, XDMCPUnwillingException, XDMCPDeclinedException,
					XDMCPRefusedException, InterruptedException, XDMCPChannelException
	{
		boolean broadcast = false;
		try {
			createDatagramChannel(broadcast);

			// Kept for the authorization steps and for the ManageResponseCollector.
			clientConnector = newClientConnector;

			byte[] address = displayAddress.getAddress();
			// A 4-byte address is IPv4; any other length, such as 16 bytes, is sent as IPv6.
			if (address.length == 4) {
				connections.add(new XDMCPConnection(XDM_INTERNET_CONNECTION_TYPE, address));
			} else {
				connections.add(new XDMCPConnection(XDM_INTERNET_V6_CONNECTION_TYPE, address));
			}
			displayNumber = newDisplayNumber;

			// Throws XDMCPUnwillingException if the manager answers Unwilling.
			Response<Willing> willingResponse = sendQuery(xdmAddress, direct);
			Willing willing = willingResponse.getMessage();

			// Optionally ignore the address the response was received from
			InetAddress targetAddress = willingResponse.getAddress().getAddress();
			// Without this property the Request goes to the source address of the Willing
			// datagram.
			if (SystemProperties.IgnoreUDPSource.isTrue()) {
				String givenAddress = targetAddress.toString();
				if (direct) {
					// Use the address the query was sent to
					targetAddress = xdmAddress.getAddress();
					logger.info("Ignoring the Willing response's address (" + givenAddress + ")");
				} else {
					// Use the address the hostname indicated in the Willing message points to
					targetAddress = InetAddress.getByName(willing.getHostname());
					logger.info("Replacing the Willing response's address (" + givenAddress + ") with the address of host '" + willing.getHostname() + "': " + targetAddress);
				}
			}
			// The port is always reset to 177; e.g. an xdmAddress on port 1177 still sends its
			// Request and Manage to 177.
			xdmAddress = new InetSocketAddress(targetAddress, XDM_UDP_PORT);

			authenticationName = willing.getAuthenticationMethod();
			// The manager's chosen authentication method is echoed with empty authentication data.
			authenticationData = EMPTY_BYTES;
			Response<Accept> acceptResponse = sendRequest(xdmAddress);
			Accept accept = acceptResponse.getMessage();

			sessionId = accept.getSessionId();
			authorizationName = accept.getAuthorizationName();
			authorizationData = accept.getAuthorizationData();
			Authorization authorization = Authorization.create(authorizationName.getBytes(humanReadableCharset), authorizationData);
			if (authorization != null) {
				// Recognized authorization type
				clientConnector.addAuthorization(authorization);
			} else {
				// The warning appears only when the manager sent a name or data; an Accept with
				// both empty leaves no authorization and logs nothing.
				if (!authorizationName.isEmpty() || authorizationData.length != 0) {
					logger.warn("Unrecognized authorization name: \"" + authorizationName + "\"");
				}
			}
			// The manager's host address is authorized as well, whether or not a cookie was
			// recognized.
			clientConnector.addAuthorization(xdmAddress.getAddress());
			// Manage must come last because it needs the sessionId from the Accept and the
			// displayNumber set above.
			sendManage(xdmAddress);
		} catch (UnknownHostException e) {
			// Rethrown as is, before the IOException branch can inspect it.
			throw e;
		} catch (IOException e) {
			if (e instanceof ClosedByInterruptException
					|| e instanceof ClosedChannelException
					|| e.getCause() instanceof ClosedByInterruptException
					|| e.getCause() instanceof ClosedChannelException)
			{
				throw new XDMCPChannelException(e);
			} else {
				throw e;
			}
		} finally {
			reset();
		}
	}

	/**
	 * Clears only the per-connection state; sessionId and the authentication and authorization
	 * fields keep their last values.
	 */
	private void reset() {
		destroyDatagramChannel();
		clientConnector = null;
		displayNumber = 0;
		connections.clear();
	}

	private void sendBroadcastQuery(InetSocketAddress address, XDMCPBroadcastListener listener)
			throws IOException, InterruptedException
	{
		BroadcastQuery queryRequest = new BroadcastQuery(authenticationNames);
		BroadcastResponseCollector collector = new BroadcastResponseCollector(this, selector, listener);
		try {
			send(address, queryRequest, collector);
		} catch (XDMCPTimeoutException ignore) {
			logger.debug("XDMCP broadcast timed out");
		}
	}

	private Response<Willing> sendQuery(InetSocketAddress address, boolean direct)
			throws XDMCPUnwillingException, XDMCPTimeoutException, IOException, InterruptedException
	{
		Query queryRequest;
		if (direct) {
			queryRequest = new Query(authenticationNames);
		} else {
			queryRequest = new IndirectQuery(authenticationNames);
		}
		QueryResponseCollector collector = new QueryResponseCollector(this, selector);

		send(address, queryRequest, collector);
		// The opcode decides the outcome, so the raw Response is cast only after the case is
		// known.
		Response queryResponse = collector.getResponse();
		switch (queryResponse.getMessage().getOpCode()) {
		case WILLING:
			return queryResponse;
		case UNWILLING:
			Unwilling unwilling = (Unwilling)queryResponse.getMessage();
			throw new XDMCPUnwillingException(address.toString() + " unwilling (" + unwilling.getStatus() + ")");
		default:
			throw new IllegalStateException("Willing or Unwilling response expected");
		}
	}

	private Response<Accept> sendRequest(InetSocketAddress address)
			throws XDMCPDeclinedException, XDMCPTimeoutException, IOException, InterruptedException
	{
		// Built from the display number, connections and authentication fields that connect filled
		// in before this call.
		Request request = new Request(displayNumber, connections, authenticationName, authenticationData, authorizationNames, manufacturerDisplayId);
		RequestResponseCollector collector = new RequestResponseCollector(this, selector, authenticationName, authenticationData);

		send(address, request, collector);
		Response response = collector.getResponse();

		switch (response.getMessage().getOpCode()) {
		case ACCEPT:
			return response;
		case DECLINE:
			Decline decline = (Decline)response.getMessage();
			throw new XDMCPDeclinedException(address.toString() + " declined (" + decline.getStatus() + ")");
		default:
			throw new IllegalStateException("Accept or Decline response expected");
		}
	}

	private void sendManage(InetSocketAddress address)
			throws XDMCPRefusedException, XDMCPDeclinedException, XDMCPTimeoutException, IOException, InterruptedException
	{
		Manage manageRequest = new Manage(sessionId, displayNumber, displayClass);
		ManageResponseCollector collector = new ManageResponseCollector(this, selector, clientConnector);

		send(address, manageRequest, collector);
		XDMCPMessage response = collector.getResponse();
		// A null response counts as success; any Refuse or Failed that arrived becomes an
		// exception.
		if (response != null) {
			switch (response.getOpCode()) {
			case REFUSE:
				throw new XDMCPRefusedException("Manager refused connection");
			case FAILED:
				Failed failed = (Failed)response;
				throw new XDMCPDeclinedException("Manager failed to connect to x server (" + failed.getStatus() + ")");
			default:
				throw new IllegalStateException("Refuse or Failed response expected");
			}
		}
	}

	private void createDatagramChannel(boolean broadcast) throws IOException {
		channel = DatagramChannel.open();
		// Non-blocking mode is required before the channel can be registered with a selector.
		channel.configureBlocking(false);
		if (broadcast) channel.socket().setBroadcast(true);
		selector = Selector.open();
		// The collectors' select waits on this OP_READ registration.
		channel.register(selector, SelectionKey.OP_READ);
	}

	/**
	 * Fields are nulled after closing so that a later operation cannot use the closed handles.
	 */
	private void destroyDatagramChannel() {
		NioCloser.close(selector);
		selector = null;

		NioCloser.close(channel);
		channel = null;
	}

	private void send(InetSocketAddress address, XDMCPMessage request, ResponseCollector collector) throws XDMCPTimeoutException, IOException, InterruptedException {
		String host = address.getAddress().getHostAddress();
		ByteBuffer requestBuffer = request.toByteBuffer();
		long startTimeMS = Time.milliTime();
		for (int attempt = 1; attempt <= MAX_RETRANSMISSIONS; attempt++) {
			// Compute the time to wait: 2 seconds for the first attempt, doubling with each retry,
			// giving up after MAX_RETRANSMISSIONS attempts. A positive timeoutMS caps the total wait.
			long waitMS = (1 << attempt) * 1000;
			if (timeoutMS > 0) {
				// Example with timeoutMS 5000: attempt 1 waits 2000 ms, attempt 2 waits min(4000,
				// about 3000), and attempt 3 finds no time left and throws.
				waitMS = Math.min(waitMS, timeoutMS - (Time.milliTime() - startTimeMS));
				if (waitMS <= 0) {
					throw new XDMCPTimeoutException("Timed out waiting for response to " + request.getOpCode().toString());
				}
			}

			try {
				// Sending consumes the buffer, so it is rewound to resend the same encoded bytes
				// on each attempt.
				requestBuffer.rewind();
				logger.info("Sending {} to {}", request, address);
				channel.send(requestBuffer, address);
				fireMessageSent(host, request);
			} catch (ClosedByInterruptException e) {
				// InterruptedException is not an IOException, so it passes through the IOException
				// handlers in broadcast and connect unchanged.
				throw new InterruptedException("XDMCP connection canceled: " + e.getMessage());
			}

			// Keep collecting responses until enough time elapses so we can try again
			collector.collect(waitMS);
			// A complete collector ends retransmission early; otherwise the next attempt resends
			// with a doubled wait.
			if (collector.isComplete()) break;
		}

		// Reached with an incomplete collector only after every attempt has used its full wait.
		if (collector.isComplete() == false) {
			throw new XDMCPTimeoutException("Timed out waiting for response to " + request.getOpCode().toString());
		}
	}

	protected void fireMessageSent(String host, XDMCPMessage message) {
		logger.trace("Sent " + message.toString());
		// Iterating downward means a listener that removes itself during the callback does not
		// cause another listener to be skipped.
		for (int i = listeners.size() - 1; i >= 0; --i) {
			listeners.get(i).messageSent(host, message);
		}
	}

	protected void fireMessageReceived(String host, XDMCPMessage message, InetSocketAddress address) {
		logger.info("Received " + message.toString() + " from " + address);
		for (int i = listeners.size() - 1; i >= 0; --i) {
			listeners.get(i).messageReceived(host, message);
		}
	}
}
