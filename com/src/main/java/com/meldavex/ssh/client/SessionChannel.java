package com.meldavex.ssh.client;

import com.meldavex.ssh.exception.ChannelOpenFailedException;
import com.meldavex.ssh.exception.ChannelRequestFailedException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.channel.ChannelFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenConfirmationMessage;
import com.meldavex.ssh.message.channel.ChannelOpenFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenResponseMessage;
import com.meldavex.ssh.message.channel.EnvChannelRequestMessage;
import com.meldavex.ssh.message.channel.SessionChannelOpenMessage;
import com.meldavex.ssh.message.channel.X11ChannelRequestMessage;
import com.meldavex.ssh.util.LocalizedMsg;
import com.meldavex.ssh.util.Pk_RXSSH;
import com.meldavex.ssh.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a session-channel, which can host a single application
 * e.g. an interactive application, a shell, a SFTP subsystem, etc.<br>
 * This class is actually not instantiated directly, an instance of a derived class
 * instead, and then it can be configured to run the desired application and/or resource.
 */
public abstract class SessionChannel extends Channel {
	
	/**
	 * The base port of X server sockets.  By convention, the first X server (server 0)
	 * will listen for connections on port 6000, and all later X servers will
	 * listen on the next port.  For example, server 3 will listen on port 6003
	 */
	private static final int RESERVED_XSERVER_PORT = 6000;
	
	/**
	 * A list of pending connects.  When connect() is called but
	 * a channel open confirmation has not yet been received, the ChannelConnectTask
	 * returned from connect() is added to this list.  Once a channel open
	 * confirmation or failure is received, the list is traversed and all tasks
	 * in the list have their onResponse() method called.
	 */
	private List pendingConnects = new ArrayList();
	
	/**
	 * Reference to X11 forwarding information, if X11 forwarding has been
	 * initiated on this channel.  If X11 forwarding has not been initiated,
	 * this reference is null.
	 * @see X11ForwardInfo
	 */
	private X11ForwardInfo xforwardInfo = null;
	
    /**
     * Only passes collaborators to the base class; the channel stays unopened until connect() is
     * called and its task runs.
     */
    public SessionChannel( Session session, NioManager nioManager, ByteBufferPool messagePool ) {
        super( session, nioManager, messagePool );
    }

    /**
     * Send request to open the channel on the remote host.
     * @return The task to be used to await confirmation that the channel has 
     * been opened, or in the case of failure, await details of the failure.
     */
    public ChannelConnectTask connect() throws NotConnectedException {
    	// The open message is not sent here. It goes out only when the session runs this task, and
    	// await() on the returned task blocks until the host answers or the session closes.
    	ChannelConnectTaskImpl task = new ChannelConnectTaskImpl();
    	session.addTask( task );
    	
    	return task;
    }
    
    /**
     * Specify an environment variable for the session.
     * @param qname The name of the environment variable
     * @param qvalue The value of the environment variable
     * @return The task to be used to await the reply from the host.
     */
    public ChannelRequestTask requestEnv( String qname, String qvalue ) throws NotConnectedException {
        EnvChannelRequestMessage msg = new EnvChannelRequestMessage( getRemoteChannelId(), true, qname, qvalue );
        return sendRequest( msg );
    }

    /**
     * Enables X11 forwarding for this channel
     * @param display The client X server number to be used as the destination
     * of X11 forwarding messages.
     * @param screen The screen number to use
     * @param authorizationName The name of the authorization protocol.
     * @param authorizationData The authorization data, in binary form; a fake
     * cookie is sent to the host in its place.
     * @see X11ForwardInfo
     */
    public ChannelRequestTask requestX11Forwarding( int display, int screen, String authorizationName, byte[] authorizationData ) throws NotConnectedException {
		// The X server number becomes a TCP port here, e.g. display 2 gives 6002. Only the port is
		// passed on to the session.
		final int port = RESERVED_XSERVER_PORT + display;
		X11ForwardChannelRequestTaskImpl task = new X11ForwardChannelRequestTaskImpl( port, screen, authorizationName, authorizationData );
		session.addTask( task );

        return task;
    }

	/**
	 * Called when a channel open confirmation is received from the host.  If
	 * this is the first such message received, then the channel state is set
	 * to open and the ChannelConnectTask.onResponse method is called.
	 * @throws LocalDisconnectException If this message has been received previously.
	 */
	protected void onChannelOpenConfirmationMessage( ChannelOpenConfirmationMessage coc ) throws LocalDisconnectException {
		// Only STATE_OPENING, which run() enters just before sending the open, accepts a reply. A second
		// confirmation, or one for a channel that never asked, ends the session.
		if( getState() == Pk_RXSSH.STATE_OPENING ) {
			setState( Pk_RXSSH.STATE_OPEN );
			// The remote id, packet size and window are set before any waiter is woken, because a
			// woken caller may build requests from getRemoteChannelId() at once.
			setRemoteChannelId( coc.getSenderChannelId() );
			setRemoteMaxPacketSize( coc.getMaxPacketSize() );
			adjustRemoteWindowSize( coc.getInitialWindowSize() );
			
			//Invoke onResponse for all connects that are pending
			//a channel open confirmation/failure message
			Iterator it = pendingConnects.iterator();
			// Every connect() made while the open was outstanding gets this same reply. The list
			// is cleared so a later connect starts fresh.
			while( it.hasNext() ) {
				ChannelConnectTaskImpl task = (ChannelConnectTaskImpl) it.next();
				task.onResponse( coc );
			}
			
			pendingConnects.clear();
		} else {
			throw new LocalDisconnectException( 2, 
				new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ae", new Object[] { coc.getMessageName() } ) );
		}
	}

	/**
	 * Called when a channel open failure message is received from the host.  If
	 * this is the first such message received, then the channel state is set
	 * to closed, the ChannelConnectTask.onResponse method is called,
	 * and the channel is removed from the session.
	 * @throws LocalDisconnectException If the channel is not waiting for an
	 * open response.
	 */
	protected void onChannelOpenFailureMessage( ChannelOpenFailureMessage cof ) throws LocalDisconnectException {
		if( getState() == Pk_RXSSH.STATE_OPENING ) {
			// All waiters see the same failure and are woken before the channel is removed from
			// the session.
			setState( Pk_RXSSH.STATE_CLOSED );
			
			//Invoke onResponse for all connects that are pending
			//a channel open confirmation/failure message
			Iterator it = pendingConnects.iterator();
			while( it.hasNext() ) {
				ChannelConnectTaskImpl task = (ChannelConnectTaskImpl) it.next();
				task.onResponse( cof );
			}
			
			pendingConnects.clear();
			session.removeChannel( this );
		} else {
			throw new LocalDisconnectException( 2,
					new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ae", new Object[] { cof.getMessageName() } ) );
		}
	}
	
	/**
	 * Called by Session when it detects that the channel being managed by this
	 * object has been or will be closed.  If X11 forwarding has been initiated,
	 * it is stopped here.
	 * @see X11ForwardInfo
	 */
	void close() {
		// X11 forwarding is stopped before the base close, and the field is cleared so a repeated
		// close does not stop it twice.
		if( xforwardInfo != null ) {
			session.stopX11Forwarding( xforwardInfo );
			xforwardInfo = null;
		}
		
		super.close();
	}

    /**
     * This class represents a ChannelConnectTask, and takes care of sending the
     * message to the host and waiting for a response from the host.
     */
    private class ChannelConnectTaskImpl implements Runnable, ChannelConnectTask {
    	/**
    	 * The response from the host.  This is an instance of a 
    	 * ChannelOpenConfirmationMessage or a ChannelOpenFailureMessage.
    	 * @see ChannelOpenConfirmationMessage
    	 * @see ChannelOpenFailureMessage
    	 */
    	private ChannelOpenResponseMessage response;
    	
    	/**
    	 * Set to true if a disconnect occurs while awaiting a response from the host.
    	 */
    	private boolean disconnected = false;
    	
		public ChannelConnectTaskImpl() {
		}
    	
		/**
		 * Run by the session when it is time to actually send the connect
		 * message to the host.
		 */
		public synchronized void run() {
			try {
				int state = getState();
				// From STATE_CLOSED a new open is sent. From STATE_OPENING an open is already outstanding, so
				// this task just waits for the same reply. Any other state wakes the waiter with
				// NotConnectedException.
				if( state == Pk_RXSSH.STATE_CLOSED ) {
					setState( Pk_RXSSH.STATE_OPENING );
					
					//Add this channel to the session
					session.addChannel( SessionChannel.this );
					sendMessage(new SessionChannelOpenMessage(getLocalChannelId(), getLocalWindowSize(), getLocalMaxPacketSize() ) );
					
					//Add this task to a list of connects pending confirmation or rejection from
					//the host.
					pendingConnects.add( this );
				} else if( state == Pk_RXSSH.STATE_OPENING ) {
					pendingConnects.add( this );
				} else {
					onClose();
				}
			} catch( LocalDisconnectException e ) {
				// If adding or sending fails, the whole session is disconnected and closed, and
				// this task is never added to the pending list.
				session.sendDisconnect( e );
				session.close();
			}
		}
		
		/**
		 * Causes the caller to wait until the host has responded.
		 * @throws InterruptedException If the caller is interrupted while
		 * waiting for a response from the host.
		 * @throws NotConnectedException If the session is no longer connected
		 * to the host.
		 * @throws ChannelOpenFailedException If the host has refused the channel
		 * open request.
		 */
		public synchronized void await() throws InterruptedException, NotConnectedException, ChannelOpenFailedException {
			//Wait for response from host
			while( response == null && !disconnected ) {
				// The loop rechecks both flags, so spurious wakeups are harmless. A disconnect
				// wins over a response that arrived at the same time.
				wait();
			}
			
			if( disconnected ) {
				throw new NotConnectedException();
			}
			
			// A confirmation returns normally. Only a failure reply raises, and it carries the
			// host's reason code and description.
			if( response instanceof ChannelOpenFailureMessage ) {
				ChannelOpenFailureMessage cof = (ChannelOpenFailureMessage) response;
				throw new ChannelOpenFailedException( "session", cof.getReasonCode(), cof.getDescription() );
			}
		}
		
		/**
		 * Called when a ChannelOpenConfirmationMessage or a ChannelOpenFailureMessage
		 * is received from the host.
		 */
		protected synchronized void onResponse( ChannelOpenResponseMessage response ) {
			this.response = response;
			notifyAll();
		}
		
		/**
		 * Called when the session is closed.  This causes any waiters to become
		 * immediately deactivated.
		 */
		protected synchronized void onClose() {
			disconnected = true;
			notifyAll();
		}
		
		public String toString() {
			return ResourceUtils.getResourceString( session.getLocale(), "bg", new Object[] { Integer.toString( getLocalChannelId() ) } );
		}
    }
	
	/**
	 * This class allows a caller to send a X11ChannelRequestMessage to the host.
	 */
	protected class X11ForwardChannelRequestTaskImpl extends ChannelRequestTaskImpl {
		/**
		 * The X server port number
		 */
		private final int port;
		
		/**
		 * The X server screen number
		 */
		private final int screen;
		
		/**
		 * The name of the authorization protocol
		 */
		private final String authorizationName;
		
		/**
		 * The authorization data - binary
		 */
		private final byte[] authorizationData;
		
		/**
		 * Set to true if there already is an active X11 forward associated with
		 * this channel.
		 */
		private boolean alreadyRequested = false;
		
		public X11ForwardChannelRequestTaskImpl( int port, int screen, String authorizationName, byte[] authorizationData ) {
			super();
			this.port = port;
			this.screen = screen;
			this.authorizationName = authorizationName;
			this.authorizationData = authorizationData;
		}

		/**
		 * @return The name of the request ("x11-req");
		 */
		public String getRequestName() {
			return "x11-req";
		}
        
        /**
         * Run by the session when it is time to send the
         * X11ChannelRequestMessage to the host.
         */
		public synchronized void run() {
			// The X11 message is built only in STATE_OPEN and only for the first request on this
			// channel. A repeat keeps the existing forward, and its await() fails instead.
			if( getState() == Pk_RXSSH.STATE_OPEN ) {
				if( xforwardInfo == null ) {
					xforwardInfo = session.startX11Forwarding( port, screen, authorizationName, authorizationData );
					// The real authorization data goes only to startX11Forwarding. The host
					// receives the fake cookie, hex-encoded.
					byte[] faked = xforwardInfo.getFakeAuthorizationData();
					byte[] fakedHexEncode = hexEncode( faked );
					
					request = new X11ChannelRequestMessage( getRemoteChannelId(), true, false, authorizationName, 
						fakedHexEncode, screen );
				} else {
					alreadyRequested = true;
					notifyAll();
					return;
				}
			}
			
			super.run();
		}
		
		public synchronized void await() throws InterruptedException, NotConnectedException, ChannelRequestFailedException {
			//Wait for response from host
			while( response == null && !disconnected && !alreadyRequested ) {
				wait();
			}
			
			if( disconnected ) {
				throw new NotConnectedException();
			}
			
			// A duplicate request is reported ahead of whatever the host replied.
			if( alreadyRequested ) {
				throw new ChannelRequestFailedException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "bh" ) );
			} else if( response instanceof ChannelFailureMessage ) {
				throw new ChannelRequestFailedException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ac",
					new Object[] { getRequestName() } ) );
			}
		}		
	}
    
    /*
     * Converts each byte of a byte array into two lowercase hex
     * digits in a byte array
     */
	static byte[] intToHexTable =  {
			(byte)'0', (byte)'1', (byte)'2', (byte)'3',
			(byte)'4', (byte)'5', (byte)'6', (byte)'7',
			(byte)'8', (byte)'9', (byte)'a', (byte)'b',
			(byte)'c', (byte)'d', (byte)'e', (byte)'f'
		};
	private static byte[] hexEncode(byte[] array) {
		// Output is twice the input length, high nibble first, in lowercase. An empty array gives
		// an empty result.
		byte[] buf = new byte[array.length * 2];
		for(int i = 0; i < array.length; i++) {
			// val is sign-extended, so both masks are needed. Byte 0xAB is -85: (val >>> 4) & 0xf
			// is 10 and val & 0xf is 11, giving "ab".
			int val = array[i];
			buf[2*i + 0] = intToHexTable[(val >>> 4) & 0x000f];
			buf[2*i + 1] = intToHexTable[val & 0x000f];
		}

		return buf;
	}
	
}
