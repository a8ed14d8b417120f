package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.envelope.Envelope;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A transport for messages.
 */
interface MessageTransport<MessageType extends Envelope> extends MessageSender<MessageType> {
    /**
     * Get the object to be used as a lock object in conjunction with this instance.
     * @return the lock object
     */
    Object getLockObject();

    /**
     * Get the executor that should be used to perform work.
     */
    NioExecutor getExecutor();

    /**
     * Get the local address.
     *
     * @return the address
     */
    NioChannelAddress getLocalAddress();

    /**
     * Get the remote address.
     *
     * @return the address
     */
    NioChannelAddress getRemoteAddress();
    /**
     * Returns the certificates the remote peer presented. SSLPeerUnverifiedException signals that
     * the peer's identity was not verified, so callers must handle it rather than expect an empty
     * array.
     */
    Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException;

    /**
     * Set the specified message receiver as the message receiver for this instance. Future received messages will be
     * sent to exactly one listener; previous listeners will not receive future messages. When this method is called
     * with <code>null</code>, this receiver receives no messages.
     *
     * @param messageReceiver the receiver of messages coming from this instance
     */
    void setReceiver(MessageReceiver<MessageType> messageReceiver);
}
