/*
 * Wraps another InvocationClient and forwards each of its methods to that client unchanged, so
 * subclasses override only what they need to alter. Beyond delegation it keeps one flag of its
 * own, closedEventExpected, which close() raises before passing the close on. Subclasses read the
 * flag through isClosedEventExpected() to tell a close this wrapper started from one it did not.
 * The flag's getter and setter are synchronized, so a value set on one thread is seen by a reader
 * on another.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

public abstract class AbstractInvocationClientDecorator implements InvocationClient {
    /**
     * The wrapped client; fixed at construction and the target of every delegated call.
     */
    private final InvocationClient client;
    /**
     * Starts false; close() sets it to true, and the public setter can also change it from
     * outside.
     */
    private boolean closedEventExpected;

    protected AbstractInvocationClientDecorator(final InvocationClient client) {
        this.client = client;
    }

    public NioChannelAddress getRemoteAddress() {
        return client.getRemoteAddress();
    }

    public String getCanonicalRemoteAddress() {
        return client.getCanonicalRemoteAddress();
    }

    public String getAbbreviatedRemoteAddress() {
        return client.getAbbreviatedRemoteAddress();
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        return client.getRemoteCertificates();
    }

    public <Type extends Service> Type getRemoteService(
        final Class<Type> type,
        final int serviceId,
        final ContextData contextData
    ) throws InvocationException, NoSuchServiceException {
        return client.getRemoteService(type, serviceId, contextData);
    }

    public void addListener(final InvocationEndPointListener listener) {
        client.addListener(listener);
    }

    public void removeListener(final InvocationEndPointListener listener) {
        client.removeListener(listener);
    }

    public NioChannelAddress getLocalAddress() {
        return client.getLocalAddress();
    }

    public int export(final Service service) throws IllegalStateException {
        return client.export(service);
    }

    public int export(final Service service, final ServiceListener listener) throws IllegalStateException {
        return client.export(service, listener);
    }

    public void export(final Service service, final int serviceId)
        throws IllegalStateException, IllegalArgumentException {
        client.export(service, serviceId);
    }

    public void export(final Service service, final int serviceId, final ServiceListener listener)
        throws IllegalStateException, IllegalArgumentException {
        client.export(service, serviceId, listener);
    }

    public void unexport(final Service service) throws IllegalArgumentException {
        client.unexport(service);
    }

    public void close() {
        // Raised before delegating, so the flag is already true if the wrapped client reports the
        // close while client.close() is still running.
        setClosedEventExpected(true);
        client.close();
    }

    public boolean isClosed() {
        return client.isClosed();
    }

    protected synchronized boolean isClosedEventExpected() {
        return closedEventExpected;
    }

    public synchronized void setClosedEventExpected(final boolean closedEventExpected) {
        this.closedEventExpected = closedEventExpected;
    }
}
