package com.meldavex.ssh.client;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.WritableByteChannel;

/**
 * SFTP channel whose data to the host is written through a pipe.
 */
public class SFTPChannelSSH extends SFTPChannel
{

	/**
	 * @param sess the session
	 * @param nioManager the nio manager
	 * @param pool the buffer pool
	 * @param maxLocalPacketSize maximum local packet size
	 * @param maxLocalWindowSize maximum local window size
	 */
	public SFTPChannelSSH(Session sess, NioManager nioManager, ByteBufferPool pool, int maxLocalPacketSize, int maxLocalWindowSize)
	{
		super(sess, nioManager, pool, maxLocalPacketSize, maxLocalWindowSize);
	}

	/**
	 * Creates the channel used to send data to the host; data written to it
	 * is passed to the SSH channel.
	 * @throws IOException 
	 */
	public WritableByteChannel createToHostChannel() throws IOException
	{
		Pipe outpipe = Pipe.open();
      	// Must be non-blocking to be registered with the NIO selector.
      	outpipe.source().configureBlocking(false);
      	// Installed directly, not through a session task.
      	setInputAdapter(new NioChannelToMessageAdapater(outpipe.source()));
      	// The caller writes data for the host to this sink. Each call opens a new pipe and
      	// replaces the input adapter.
      	return outpipe.sink();
	}

}
