/*
 * Waits on a selector for UDP datagrams until isComplete returns true or a deadline passes. Each
 * datagram is decoded into an XDMCP message, reported to the session's listeners, then handed to
 * messageReceived. One 8192-byte buffer is reused for every datagram: it is filled, flipped for
 * reading and cleared afterwards.
 */
package com.meldavex.rx.xdmcp;

import com.meldavex.rx.util.Time;
import com.meldavex.rx.xdmcp.messages.XDMCPInvalidMessageException;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** XDMCP routines common to broadcasts and requests */
abstract class XDMCPResponseCollector extends ResponseCollector {
	private static final Logger logger = LogManager.getLogger();
	private final Selector selector;
	private final ByteBuffer responseBuffer;

	protected XDMCPResponseCollector(XDMCPSession session, Selector selector) {
		super(session);
		this.selector = selector;
		responseBuffer = ByteBuffer.allocate(8192);
	}

	@Override
	public void collect(long timeoutMS) throws IOException, InterruptedException {
		// The deadline is fixed once, so each pass waits only for what remains; e.g. timeoutMS
		// 2000 with a datagram after 500 ms leaves 1500 ms for the next select.
		long timeoutTime = Time.milliTime() + timeoutMS;
		while (!isComplete()) {
			long waitTimeMS = timeoutTime - Time.milliTime();
			// Selector.select(0) blocks indefinitely, so a spent deadline must leave the loop
			// before select is called.
			if (waitTimeMS <= 0) break;
			// A zero count can mean the wait elapsed, a wakeup or an interrupt; only a set
			// interrupt flag, which Thread.interrupted also clears, ends the loop with an
			// exception.
			if (selector.select(waitTimeMS) > 0) {
				Set<SelectionKey> selectedKeys = selector.selectedKeys();
				Iterator<SelectionKey> iterator = selectedKeys.iterator();

				SelectionKey key = iterator.next();
				DatagramChannel channel = (DatagramChannel)key.channel();
				// Removing the key from the selected set lets a later select count it again when
				// another datagram arrives.
				iterator.remove();

				// On a non-blocking channel receive returns null when no datagram is waiting; a
				// datagram larger than the buffer's remaining space is truncated.
				InetSocketAddress address = (InetSocketAddress)channel.receive(responseBuffer);
				if (address != null) {
					responseBuffer.flip();
					try {
						XDMCPMessage response = XDMCPMessage.fromByteBuffer(responseBuffer);
						String hostName = getHostName(channel, address, response);
						session.fireMessageReceived(hostName, response, address);
						messageReceived(address, response);
					} catch (XDMCPInvalidMessageException e) {
						// A datagram that fails to decode, or that messageReceived rejects, is
						// logged and dropped, and collection continues.
						logger.error("Invalid XDMCP message (" + responseBuffer.limit() + " bytes)", e);
					}
					responseBuffer.clear();
				}
			} else {
				// Operation was interrupted
				if (Thread.interrupted()) throw new InterruptedException();
			}
		}
	}

	/**
	 * Called after the listeners are notified; throwing XDMCPInvalidMessageException only logs and
	 * discards that datagram.
	 */
	protected abstract void messageReceived(InetSocketAddress address, XDMCPMessage response) throws XDMCPInvalidMessageException;
}
