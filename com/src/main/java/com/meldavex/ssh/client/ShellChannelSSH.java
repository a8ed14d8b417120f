/*
 * Gives the shell a to-host channel: bytes written to a pipe's sink reach the session through the
 * pipe's non-blocking source, installed as this channel's input adapter.
 */
package com.meldavex.ssh.client;

import com.meldavex.ssh.util.ResourceUtils;

import java.io.IOException;
import java.nio.channels.Pipe;
import java.nio.channels.WritableByteChannel;

public final class ShellChannelSSH extends ShellChannel {

	private Pipe mToHostPipe;

	public ShellChannelSSH(Session sess, NioManager nioManager, ByteBufferPool pool) {
		super(sess, nioManager, pool);
	}

	public WritableByteChannel getToHostChannel() throws IOException {
		// The pipe is opened once and its sink reused on later calls; the adapter is installed by
		// a queued session task rather than directly here.
		if (mToHostPipe == null) {
			mToHostPipe = Pipe.open();
			mToHostPipe.source().configureBlocking( false );
			session.addTask( new Runnable() {
				public void run() {
					setInputAdapter( new NioChannelToMessageAdapater( mToHostPipe.source() ) );
				}

				public String toString() { 
					return ResourceUtils.getResourceString( session.getLocale(), "bm", new Object[] { Integer.toString( getLocalChannelId() ) } );
				}
			} );
		}

		return mToHostPipe.sink();
	}
}
