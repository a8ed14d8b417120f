package com.meldavex.ssh.client;

import com.meldavex.ssh.message.channel.PseudoTermChannelRequestMessage;
import com.meldavex.ssh.message.channel.SessionBreakChannelRequestMessage;
import com.meldavex.ssh.message.channel.ShellChannelRequestMessage;
import com.meldavex.ssh.message.channel.WindowChangedRequestMessage;
import com.meldavex.ssh.util.ResourceUtils;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * This class provides the channel of the session that hosts a
 * shell that user can interact with.
 */
public abstract class ShellChannel extends SessionChannel {

	/**
	 * Null until the first getFromHostChannel() call, then reused for the life of the channel.
	 */
	private Pipe mFromHostPipe;

	protected ShellChannel(Session sess, NioManager nioManager, ByteBufferPool pool) {
		super(sess, nioManager, pool);
	}

	/**
	 * @return A channel that can be used to send data to the host.  The data is sent
	 * exactly as written.
	 */
	public abstract WritableByteChannel getToHostChannel() throws IOException;

	/**
	 * @return A channel that can be used to received data from the host.
	 */
	public final ReadableByteChannel getFromHostChannel() throws IOException {
		//Create the pipe if necessary
		if( mFromHostPipe == null ) {
			// The pipe is created once, and later calls return the same source. The sink is
			// non-blocking, so a write of host data may accept fewer bytes than offered, rather
			// than waiting, when the reader falls behind.
			mFromHostPipe = Pipe.open();
			mFromHostPipe.sink().configureBlocking( false );
			// The adapter is installed by a session task, so host data cannot reach the pipe
			// before that task runs. The returned source stays in blocking mode.
			session.addTask( new Runnable() {
				public void run() {
					setOutputAdapter( new MessageToNioChannelAdapter( mFromHostPipe.sink() ) );
				}

				public String toString() { 
					return ResourceUtils.getResourceString( session.getLocale(), "bn", new Object[] { Integer.toString( getLocalChannelId() ) } );
				}
			} );
		}

		//Return the pipe's source channel
		return mFromHostPipe.source();
	}

	/**
	 * Sends a request to allocate a pseudo-terminal for the shell.
	 * 
	 * @param qTerminalType
	 * the terminal type (e.g. "vt100")
	 * @param qColumns
	 * the number of character columns
	 * @param qRows
	 * the number of character rows
	 * @param qPixelWidth
	 * the display width (in pixels)
	 * @param qPixelHeight
	 * the display height (in pixels)
	 * @param qEncodedTerminalMode
	 * the encoded terminal modes
	 */
	public final ChannelRequestTask requestPseudoTerminal( String qTerminalType,
			int qColumns, int qRows, int qPixelWidth, int qPixelHeight,
			String qEncodedTerminalMode ) throws NotConnectedException {
		return sendRequest( new PseudoTermChannelRequestMessage( getRemoteChannelId(), true, qTerminalType, 
			qColumns, qRows, qPixelWidth, qPixelHeight, qEncodedTerminalMode ) );
	}
	
	/**
	 * Sends a request to allocate a pseudo-terminal for the shell.  Simplified
	 * version without pixel height, width, and terminal encoding settings.
	 * @param qTerminalType The type of terminal to use ("ansi", "vt100", etc.)
	 * @param qColumns The width of the terminal in columns
	 * @param qRows The height of the terminal in rows
	 * @return The task to be used to send the request to the host
	 */
	public final ChannelRequestTask requestPseudoTerminal( String qTerminalType, int qColumns, int qRows ) throws NotConnectedException {
		// Pixel sizes are sent as 0 and the terminal modes as an empty string.
		return sendRequest( new PseudoTermChannelRequestMessage( getRemoteChannelId(), true, qTerminalType,
			qColumns, qRows, 0, 0, "" ) );
	}

	/**
	 * Sends a request to change the window dimension of the shell.
	 * 
	 * @param qColumns
	 * the number of character columns
	 * @param qRows
	 * the number of character rows
	 * 
	 */
	public final ChannelRequestTask requestWindowChanged( int qColumns,
			int qRows ) throws NotConnectedException{
		// Only the character size changes. Pixel width and height are always sent as 0.
		return sendRequest( new WindowChangedRequestMessage( getRemoteChannelId(), true, qColumns, qRows, 0, 0 ) );
	}

	/**
	 * Sends a request to send a break to the shell process.
	 * 
	 * @param qMilliseconds
	 * number of milliseconds to send the break
	 * 
	 */
	public final ChannelRequestTask requestBreak( int qMilliseconds ) throws NotConnectedException {
		return sendRequest( new SessionBreakChannelRequestMessage( getRemoteChannelId(), true, qMilliseconds ) );
	}

	/**
	 * Sends a request to start the default shell program for the user. After
	 * calling this method, the shell program can be written to and read from
	 * through getToHostChannel() and getFromHostChannel().
	 * 
	 */
	public final ChannelRequestTask shell() {
		return sendRequest( new ShellChannelRequestMessage( getRemoteChannelId(), true ) );
	}
}
