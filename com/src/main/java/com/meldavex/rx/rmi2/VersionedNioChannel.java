/*
 * Wraps a NioChannel, attaches an RMI version number to it and forwards every NioChannel method to
 * the wrapped channel unchanged. Reads, writes, reader and writer registration, shutdown and close
 * all act on the delegate, so the wrapper holds no channel state of its own beyond the version. It
 * does not override equals or hashCode, so two wrappers around the same channel are distinct,
 * unequal objects.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A wrapper for another NioChannel instance. The wrapper adds the RMI version supported by the
 * connection.
 */
public class VersionedNioChannel implements NioChannel {
    private final NioChannel delegate;
    /**
     * Stored as given and never checked or changed; only getRmiVersion and toString read it.
     */
    private final int rmiVersion;

    public VersionedNioChannel(NioChannel delegate, int rmiVersion) {
        this.delegate = delegate;
        this.rmiVersion = rmiVersion;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public NioChannelAddress getLocalAddress() {
        return delegate.getLocalAddress();
    }

    @Override
    public NioChannelAddress getRemoteAddress() {
        return delegate.getRemoteAddress();
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        return delegate.getRemoteCertificates();
    }

    @Override
    public NioExecutor getExecutor() {
        return delegate.getExecutor();
    }

    @Override
    public void setExecutor(@NotNull NioExecutor executor) {
        delegate.setExecutor(executor);
    }

    @Override
    public void setPriority(int priority) {
        delegate.setPriority(priority);
    }

    @Override
    public void handshake() throws IOException {
        delegate.handshake();
    }

    @Override
    public void setReader(@Nullable ChannelReader reader, boolean forceRead)
        throws ClosedChannelException {
        delegate.setReader(reader, forceRead);
    }

    @Override
    public void setWriter(@Nullable ChannelWriter writer) throws ClosedChannelException {
        delegate.setWriter(writer);
    }

    @Override
    public void shutdownInput() throws IOException {
        delegate.shutdownInput();
    }

    @Override
    public boolean isInputShutdown() {
        return delegate.isInputShutdown();
    }

    @Override
    public void shutdownOutput() throws IOException {
        delegate.shutdownOutput();
    }

    @Override
    public boolean isOutputShutdown() {
        return delegate.isOutputShutdown();
    }

    /**
     * The delegate advances the buffer's position exactly as if it were called directly, and the
     * return value is the delegate's byte count.
     */
    @Override
    public int read(ByteBuffer dst) throws IOException {
        return delegate.read(dst);
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        return delegate.write(src);
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    /**
     * Closes the wrapped channel itself, so any other holder of the delegate sees it closed as
     * well.
     */
    @Override
    public void close() throws IOException {
        delegate.close();
    }

    public int getRmiVersion() {
        return rmiVersion;
    }

    @Override
    public String toString() {
        // Appends the version to the delegate's text; for example, a delegate that prints as X
        // with version 2 gives "X rmiVersion=2".
        return delegate.toString() + " rmiVersion=" + rmiVersion;
    }
}
