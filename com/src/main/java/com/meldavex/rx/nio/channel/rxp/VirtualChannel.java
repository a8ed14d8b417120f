/*
 * Wraps an underlying channel as a channel with its own name and its own local and remote virtual
 * addresses. Apart from the name, description and addresses, every call goes straight to the
 * wrapped channel, so reading, writing, shutdown, closing and executor changes act on that
 * channel.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelUtil;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VirtualChannel implements NioChannel {
    
    @NotNull
    private final static AtomicInteger nextConnectionId = new AtomicInteger(1);
    
    private final NioChannel channel;
    private final NioChannelAddress localAddress;
    private final NioChannelAddress remoteAddress;
    private final String name;
    private final PrefixLogger logger;
    
    VirtualChannel(NioChannel channel, NioChannelAddress localAddress, NioChannelAddress remoteAddress) {
        this.channel = channel;
        this.localAddress = localAddress;
        this.remoteAddress = remoteAddress;
        // The name is fixed here, so toString and getName always agree, and it prefixes every
        // message from this channel's logger.
        this.name = "VirtualChannel-" + nextConnectionId.getAndIncrement();
        this.logger = new PrefixLogger(LogManager.getLogger(this.getClass().getName()), this.name + " - ");
        // The check avoids building the description string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(getDescription());
        }
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public String getDescription() {
        // Pairs this channel's name with the wrapped channel's description, so logs show which
        // real channel carries it.
        return name + " <=> " + channel.getDescription();
    }

    @Override
    public NioChannelAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public NioChannelAddress getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        // Certificates and the handshake are those of the wrapped channel.
        return channel.getRemoteCertificates();
    }

    @Override
    public void handshake() throws IOException {
        channel.handshake();
    }

    @Override
    public void setReader(@Nullable ChannelReader reader, boolean forceRead) throws ClosedChannelException {
        // The assertion runs before the reader is handed to the wrapped channel.
        NioChannelUtil.assertNoForceReadIfNoReader(reader, forceRead);
        channel.setReader(reader, forceRead);
    }
    
    @Override
    public void setWriter(ChannelWriter writer) throws ClosedChannelException {
        channel.setWriter(writer);
    }

    @Override
    public void shutdownInput() throws IOException {
        channel.shutdownInput();
    }

    @Override
    public boolean isInputShutdown() {
        return channel.isInputShutdown();
    }

    @Override
    public void shutdownOutput() throws IOException {
        channel.shutdownOutput();
    }

    @Override
    public boolean isOutputShutdown() {
        return channel.isOutputShutdown();
    }

    @Override
    public NioExecutor getExecutor() {
        return channel.getExecutor();
    }

    @Override
    public void setExecutor(@NotNull NioExecutor executor) {
        channel.setExecutor(executor);
    }

    @Override
    public void setPriority(int priority) {
        channel.setPriority(priority);
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        return channel.read(dst);
    }
    
    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }
    
    @Override
    public void close() throws IOException {
        // Closing is not limited to the virtual layer: it closes the wrapped channel.
        channel.close();
    }

    @Override
    public int write(ByteBuffer src) throws IOException {
        return channel.write(src);
    }
    
    
}
