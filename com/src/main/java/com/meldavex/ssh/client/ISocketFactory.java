package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.DisconnectException;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Factory for socket, selector and channel related objects.
 */
public interface ISocketFactory {

    /**
     * Creates a socket connection to the specified host and port.
     *
     * @param host  the hostname or address of the host of the server machine
     * @param port  the port number of the server to connect to
     * @return the SocketChannel
     * @throws IOException              if the connection could not be acquired
     * @throws DisconnectException 		if the session is disconnected
     */
    SocketChannel createSocketChannel(String host, int port) throws IOException, DisconnectException;
    
    /**
     * Create a socket channel, NOT connected
     * @return the SocketChannel
     * @throws IOException if the channel could not be opened
     */
    SocketChannel createSocketChannel() throws IOException; 


    /**
     * Create a selector
     *
     * @return the Selector
     * @throws IOException if the selector could not be opened
     */
    Selector createSelector() throws IOException;

    /**
     * Creates a Shell channel
     * @param session the session
     * @param manager the NIO Manager for the selector(s)
     * @param pool The byte buffer pool
     * @return ShellChannel the shell channel
     */
    ShellChannel createShellChannel(Session session,NioManager manager, ByteBufferPool pool);

    /**
     * Creates a SFTP channel
     * @param session the session 
     * @param nioManager The NIO Manager for the selector(s)
     * @param pool The byte buffer pool
     * @param maxPacketSize Maximum packet size
     * @param maxWindowSize Maximum window size
     * @return the SFTPChannel
     */
    SFTPChannel createSFTPChannel(Session session,NioManager nioManager,ByteBufferPool pool, int maxPacketSize, int maxWindowSize);
}
