/*
 * Supplies the socket channels, selectors and SSH channel objects that the client builds its
 * connection from, using the platform NIO defaults. The shell and SFTP methods pass the session,
 * NIO manager and buffer pool straight to the SSH channel classes.
 */
package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.DisconnectException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Default factory for socket related objects.
 */
public class DefaultSocketFactory implements ISocketFactory {

    /* (non-Javadoc)
      * @throws IOException 
     * @throws DisconnectException 
     * @see com.meldavex.ssh.client.ISocketFactory#createSocketChannel(java.lang.String, int)
     */
    public SocketChannel createSocketChannel(String host, int port) throws IOException, DisconnectException
    {
        // Resolves either a hostname or a literal address; a name that cannot be resolved throws
        // UnknownHostException, which is an IOException.
        InetAddress address = InetAddress.getByName(host);
        InetSocketAddress socketAddress = new InetSocketAddress(address, port);
        // Opening with an address also connects, so the caller blocks until the connection
        // succeeds or fails, and the channel is returned in blocking mode.
        return SocketChannel.open(socketAddress); 
    }

    /* (non-Javadoc)
     * @see com.meldavex.ssh.client.ISocketFactory#createSocketChannel()
     */
    public SocketChannel createSocketChannel() throws IOException
    {
        // The channel is not connected; the caller must connect it.
        return SocketChannel.open();
    }

    /* (non-Javadoc)
     * @see com.meldavex.ssh.client.ISocketFactory#createSelector()
     */
    public Selector createSelector() throws IOException
    {
        return Selector.open();
    }

/* (non-Javadoc)
 * @see com.meldavex.ssh.client.ISocketFactory#createShellChannel(com.meldavex.ssh.client.Session, com.meldavex.ssh.client.NioManager, com.meldavex.ssh.client.ByteBufferPool)
 */
public ShellChannel createShellChannel(Session session,NioManager mgr, ByteBufferPool pool)
    {
        return new ShellChannelSSH(session, mgr, pool);
    }

/* (non-Javadoc)
 * @see com.meldavex.ssh.client.ISocketFactory#createSFTPChannel(com.meldavex.ssh.client.Session, com.meldavex.ssh.client.NioManager, com.meldavex.ssh.client.ByteBufferPool, int, int)
 */
public SFTPChannel createSFTPChannel(Session session, NioManager mgr, ByteBufferPool pool,
            int maxPacketSize, int maxWindowSize) {
        // The packet and window limits are passed on unchanged.
        return new SFTPChannelSSH(session, mgr, pool, maxPacketSize, maxWindowSize);
    }


    
}
