package com.meldavex.rx.xdmcp;

import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.session.ConnectionListener;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;
import com.meldavex.rx.xdmcp.messages.XDMCPOpCode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A <code>ManageResponseCollector</code> class for collecting a Refuse or a Failed response from a login server.
 *
 * It also terminates the collection if a connection is received at the <code>ClientConnector</code>.
 */
class ManageResponseCollector extends ResponseCollector {
	private static final Logger logger = LogManager.getLogger();

	/** The selector used to detect that there is data available */
	private final Selector selector;

	/** A reusable buffer for reading from the socket */
	private final ByteBuffer responseBuffer;

	/** The response received */
	private XDMCPMessage response;

	/** The client connector for accepting X connections */
	private final ClientConnector clientConnector;

	/** Has the client connected */
	private boolean clientConnected = false;

	/** The lock used to make sure the client connected notification is atomic */
	private final Lock clientConnectedLock = new ReentrantLock();

	/**
	 * Constructor.
	 *
	 * @param session
	 * 		A reference to the owning XDMCPSession
	 * @param selector
	 *  	A reference to the selector for the socket
	 * @param clientConnector
	 *  	The client connector
	 */
	protected ManageResponseCollector(XDMCPSession session, Selector selector, ClientConnector clientConnector) {
		super(session);
		this.selector = selector;
		this.clientConnector = clientConnector;
		// One 8192-byte buffer is reused for every datagram. DatagramChannel.receive silently
		// discards any part of a datagram beyond this size.
		responseBuffer = ByteBuffer.allocate(8192);
	}

	/**
	 * Start the collection of responses.
	 * Collection stops when complete or when timeoutMS has elapsed.
	 *
	 * @param timeoutMS
	 * 		Time in milliseconds after which collecting responses stops.
	 */
	@Override
	public void collect(long timeoutMS) throws IOException, InterruptedException {
		// If we have a connection at the ClientConnector indicate the collection is complete
		MyConnectionListener listener = new MyConnectionListener();
		try {
			// Record the fact there is a client connected, use a lock because getting an isClientConnected() while
			// client connected event is being sent could result in wrong answer
			clientConnectedLock.lock();
			try {
				// The listener is registered before the connected state is read, both under the
				// lock. A connection arriving in between is then seen either by the check or by a
				// later setClientConnected.
				clientConnector.addConnectionListener(listener);
				clientConnected = clientConnector.isClientConnected();
				if (clientConnected) {
					logger.info("Client already connected");
				}
			} finally {
				clientConnectedLock.unlock();
			}

			// An absolute deadline makes time spent handling datagrams count against the timeout.
			// With a 5000 ms timeout and 1200 ms spent, 3800 ms remain.
			long timeoutTime = Time.milliTime() + timeoutMS;
			while (!isComplete()) {
				// Make sure we have some time left
				long waitTimeMS = timeoutTime - Time.milliTime();
				// Stopping at zero also matters because select(0) would block indefinitely.
				if (waitTimeMS <= 0) {
					break;
				}

				// Wait for data to read
				if (selector.select(waitTimeMS) > 0) {
					Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
					SelectionKey key = iterator.next();
					DatagramChannel channel = (DatagramChannel) key.channel();
					// Only one key is handled per pass. It must be removed from the selected set,
					// or later selects would not count it again.
					iterator.remove();

					// Read into the buffer
					SocketAddress address = channel.receive(responseBuffer);
					// receive returns null when no datagram is waiting on a non-blocking channel.
					if (address != null) {
						responseBuffer.flip();

						try {
							XDMCPMessage aResponse = XDMCPMessage.fromByteBuffer(responseBuffer);
							String hostName = getHostName(channel, (InetSocketAddress) address, aResponse);
							// Session listeners see every parsed message, including one that
							// messageReceived then rejects.
							session.fireMessageReceived(hostName, aResponse, (InetSocketAddress) address);
							messageReceived(aResponse);
						} catch (XDMCPInvalidMessageException e) {
							logger.error("Invalid XDMCP message (" + responseBuffer.limit() + " bytes)", e);
						}
						// Cleared after every datagram, valid or not, so the next receive starts
						// at position 0.
						responseBuffer.clear();
					}
				} else {
					// A zero select result with the thread interrupted becomes
					// InterruptedException; Thread.interrupted also clears the flag.
					if (Thread.interrupted()) {
						throw new InterruptedException();
					}
				}
			}
		} finally {
			// Always removed, even when collection ends by exception.
			clientConnector.removeConnectionListener(listener);
		}
	}

	public void messageReceived(XDMCPMessage message) throws XDMCPInvalidMessageException {
		XDMCPOpCode opcode = message.getOpCode();
		// Only a first Refuse or Failed is kept; a second one throws. Other opcodes are logged and
		// ignored.
		if (opcode == XDMCPOpCode.REFUSE || opcode == XDMCPOpCode.FAILED) {
			if (getResponse() != null) {
				throw new XDMCPInvalidMessageException("Unexpected response (opcode =  " + opcode.toInt() + ")");
			} else {
				setResponse(message);
			}
		} else {
			logger.warn("Ignoring unexpected response (opcode =  " + opcode.toInt() + ")");
		}
	}

	public XDMCPMessage getResponse() {
		return response;
	}

	protected void setResponse(XDMCPMessage message) {
		response = message;
	}

	@Override
	public boolean isComplete() {
		// Done when a Refuse or Failed arrives or a client connects, whichever comes first.
		return response != null || isClientConnected();
	}

	/**
	 * @return True if the client is connected, false otherwise
	 */
	public boolean isClientConnected() {
		// We need to ensure this flag is properly synchronized for correctness
		clientConnectedLock.lock();
		try {
			return clientConnected;
		} finally {
			clientConnectedLock.unlock();
		}
	}

	/**
	 * Indicate client is connected and wakeup the selector used in {@link #collect} to allow it to terminate
	 */
	private void setClientConnected() {
		// We need to ensure this flag is properly synchronized for correctness
		clientConnectedLock.lock();
		try {
			// Only the first notification logs and wakes the selector; repeats do nothing.
			if (!clientConnected) {
				logger.info("Received client connected notification");
				clientConnected = true;
				selector.wakeup();
			}
		} finally {
			clientConnectedLock.unlock();
		}
	}

	/**
	 * Class that listens for client connector events
	 */
	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void clientAccepted(int clientIndex) {
			setClientConnected();
		}

		@Override
		public void clientRejected(String reason) {
			// Ignore
		}

		@Override
		public void clientClosed(int clientIndex) {
			// Ignore
		}
	}
}
