/*
 * Runs a remote X11 client over SSH. doConnectToHost borrows a session from the shared
 * SshSessionManager, opens an exec channel, and stores the channel and the session's local address
 * under the object's lock. doExecuteCommand must run after that: it wires stdout and stderr, then
 * either requests X11 forwarding with an authorization cookie or sets DISPLAY, and finally sends
 * the command. A listener on the channel calls disconnectFromHost when the channel closes. SSH,
 * SOCKS and RWeb proxy failures are translated into RXException errors for the caller.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.SSHAuthCancelledByUserError;
import com.meldavex.rx.messages.client.ssh.SSHChannelOpenFailedError;
import com.meldavex.rx.messages.client.ssh.SSHCompressionError;
import com.meldavex.rx.messages.client.ssh.SSHCompressionNegotiationError;
import com.meldavex.rx.messages.client.ssh.SSHConnectionLostError;
import com.meldavex.rx.messages.client.ssh.SSHEncryptionNegotiationError;
import com.meldavex.rx.messages.client.ssh.SSHError;
import com.meldavex.rx.messages.client.ssh.SSHExecRequestFailedError;
import com.meldavex.rx.messages.client.ssh.SSHHostKeyNegotiationError;
import com.meldavex.rx.messages.client.ssh.SSHHostKeyNotVerifiableError;
import com.meldavex.rx.messages.client.ssh.SSHHostNotAllowedToConnectError;
import com.meldavex.rx.messages.client.ssh.SSHIllegalUserNameError;
import com.meldavex.rx.messages.client.ssh.SSHKeyExchangeFailedError;
import com.meldavex.rx.messages.client.ssh.SSHKeyExchangeNegotiationError;
import com.meldavex.rx.messages.client.ssh.SSHMacError;
import com.meldavex.rx.messages.client.ssh.SSHMacNegotiationError;
import com.meldavex.rx.messages.client.ssh.SSHNoMoreAuthMethodsAvailableError;
import com.meldavex.rx.messages.client.ssh.SSHProtocolError;
import com.meldavex.rx.messages.client.ssh.SSHProtocolVersionNotSupportedError;
import com.meldavex.rx.messages.client.ssh.SSHServiceNotAvailableError;
import com.meldavex.rx.messages.client.ssh.SSHTooManyConnectionsError;
import com.meldavex.rx.messages.client.ssh.SSHX11ForwardingRequestFailedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyAuthCancelledByUserError;
import com.meldavex.rx.messages.client.ssh.SocksProxyAuthFailedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyConnectionFailedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyHostConnectFailedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyNoCommonAuthMethodError;
import com.meldavex.rx.messages.client.ssh.SocksProxyNotAllowedError;
import com.meldavex.rx.messages.client.ssh.SocksProxyProtocolError;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.messages.nio.HostConnectionRefusedError;
import com.meldavex.rx.messages.nio.UnknownProxyHostError;
import com.meldavex.rx.messages.rweb.RWebProxyAuthenticationError;
import com.meldavex.rx.service.node.xconnector.client.ClientMacros;
import com.meldavex.rx.service.node.xconnector.client.ClientStarterLocation;
import com.meldavex.rx.service.node.xconnector.client.CommandCompiler;
import com.meldavex.rx.service.node.xconnector.client.CompiledCommand;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.rx.service.node.xconnector.client.ScreenAddress;
import com.meldavex.rx.service.node.xconnector.client.exec.ExecStarterImpl;
import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xdmcp.authorization.MitMagicCookie;
import com.meldavex.ssh.client.ExecChannel;
import com.meldavex.ssh.client.NotConnectedException;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.exception.ChannelOpenFailedException;
import com.meldavex.ssh.exception.ChannelRequestFailedException;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.exception.NoMatchingAlgorithmException;
import com.meldavex.ssh.util.Pk_RXSSH;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.Pipe;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * An {@code SshStarter} object is capable of starting an X11 client on a remote host via SSH, and using a local or remote X11 display.
 */
public class SshStarter extends ExecStarterImpl
{
	/**
	 * Shared by all instances; used only to note a failed DISPLAY request.
	 */
	private static final Logger logger = LogManager.getLogger();

	private final SshSessionManager manager;
	/**
	 * Supplies the X11-forwarding flag, user, title and proxy settings that steer every step
	 * below.
	 */
	private final SshStarterConfig config;

	/**
	 * Guarded by this: written in doConnectToHost, read in doExecuteCommand and cleared in
	 * doDisconnectFromHost.
	 */
	private ExecChannel channel;
	/**
	 * Guarded by this together with channel; stays null until a connection succeeds and again
	 * after disconnect.
	 */
	private InetAddress localAddress;

	public SshStarter( final ClientConnector clientConnector, final SshStarterConfig config, final int screenNumber, final ClientStarterLocation location, final SshSessionManager manager )
	{
		super( clientConnector, config, screenNumber, location );
		this.config = config;
		this.manager = manager;
	}

	@Override
	protected ConnectionType getConnectionType()
	{
		return ConnectionType.SSH;
	}

	/**
	 * With X11 forwarding on, the host counts as local whatever its address; otherwise the base
	 * class decides.
	 */
	@Override
	protected boolean isClientHostLocal( final InetAddress address ) throws SocketException
	{
		return ( config.isX11Forward() || super.isClientHostLocal( address ) );
	}

	@Override
	protected void doConnectToHost( final InetAddress address, final IClientStarterCallback callback ) throws IOException, InterruptedException, RXException
	{
		Session session = null;
		try
		{
			// The session comes from the shared manager and is handed back in the finally block on
			// every path, success included. The exec channel created from it stays open after
			// that.
			session = manager.getSession( config, callback);
			InetAddress myLocalAddress = session.getLocalAddress();
			final ExecChannel myChannel = session.createExecChannel();

			// Both fields are published in one locked block, so readers under the same lock see
			// the address and channel of the same connection.
			synchronized( this )
			{
				this.localAddress = myLocalAddress;
				this.channel = myChannel;
			}

			// The close listener is attached before the connect wait, so a channel that closes at
			// any later point triggers disconnectFromHost.
			myChannel.addChannelListener( new ChannelCloseListener() );
			myChannel.connect().await();
		}
		catch( ChannelOpenFailedException ex )
		{
			throw new RXException( new SSHChannelOpenFailedError( ex.getType(), ex.getDescription() ), ex );
		}
		catch( LocalDisconnectException ex )
		{
			// Only with an RWeb proxy configured: a reason-2 disconnect whose US-English message
			// equals the SSH resource string under key "au" is reported as an RWeb proxy
			// authentication error. Every other case goes through the general translation.
			if ( config.getRwebProxyConfig() != null )
			{
				ResourceBundle rb = ResourceBundle.getBundle("com.meldavex.ssh.util.Resources", Locale.US);
				String msg = rb.getString("au");
				if ( ex.getReason() == 2 && ex.getLocalizedMessage(Locale.US).equals(msg) )
				{
					throw new RXException( new RWebProxyAuthenticationError(), ex );
				}
			}

			translateDisconnectException( ex );
		}
		catch( DisconnectException e )
		{
			translateDisconnectException( e );
		}
		catch( NotConnectedException ne )
		{
			throw new RXException( new ConnectionLostError(), ne );
		}
		finally
		{
			if( session != null )
			{
				manager.releaseSession( session );
			}
		}
	}

	@Override
	protected void doExecuteCommand( final CompiledCommand command ) throws IOException, InterruptedException, RXException
	{
		// The channel is copied under the lock, and the rest of the method uses the copy even if
		// disconnect clears the field meanwhile.
		final ExecChannel myChannel;
		synchronized( this )
		{
			myChannel = this.channel;
		}

		// Holds only if doConnectToHost completed first.
		assert myChannel != null;
		try
		{
			final Pipe.SourceChannel out = myChannel.getStdOut();
			// Both output streams are switched to non-blocking mode before they are handed to the
			// base class.
			out.configureBlocking( false );
			setStdOutChannel( out, false );

			final Pipe.SourceChannel err = myChannel.getStdErr();
			err.configureBlocking( false );
			setStdErrChannel( err );

			if( config.isX11Forward() )
			{
				try
				{
					final ScreenAddress screenAddress = getScreenAddressForHost();
					// Uses the user's authorization if there is one, otherwise a freshly created
					// MIT magic cookie. Either way the cookie name and data go into the forwarding
					// request.
					Authorization authorization = getUserAuthorization();
					if( authorization == null )
					{
						authorization = MitMagicCookie.create();
					}

					myChannel.requestX11Forwarding( screenAddress.getDisplayNumber(), screenAddress.getScreenNumber(),
										  authorization.getNameAsString(), authorization.getData() ).await();
				}
				catch( ChannelRequestFailedException ex )
				{
					// A failed forwarding request closes the channel before the error is thrown,
					// so no half-set-up channel is left open.
					myChannel.disconnect();
					throw new RXException( new SSHX11ForwardingRequestFailedError(), ex );
				}
			}
			else
			{
				try
				{
					// Without forwarding, the remote client is pointed at the display by setting
					// DISPLAY to the screen address text; the server may refuse this.
					myChannel.requestEnv( "DISPLAY", getScreenAddressForHost().toString() ).await();
				}
				catch( ChannelRequestFailedException ex )
				{
					// not a fatal error
					logger.info( "Failed to set the DISPLAY environment variable" );
				}
			}

			try
			{
				// The compiled command is sent as bytes under the charset name UTF-8. As with
				// forwarding, a refusal disconnects the channel first.
				myChannel.exec( command.getBytes( "UTF-8" ) ).await();
			}
			catch( ChannelRequestFailedException ex )
			{
				myChannel.disconnect();
				throw new RXException( new SSHExecRequestFailedError(), ex );
			}
		}
		catch( NotConnectedException ne )
		{
			// Losing the connection at any step above is reported as ConnectionLostError.
			throw new RXException( new ConnectionLostError(), ne );
		}
	}

	/**
	 * Synchronized with the connect and read paths. Nulling channel means a second call, such as
	 * one from the close listener after an explicit disconnect, does nothing to the channel.
	 */
	@Override
	protected synchronized void doDisconnectFromHost() throws IOException, InterruptedException
	{
		// It may have already been closed if the program ended itself.
		if( channel != null )
		{
			channel.disconnect();
			channel = null;
		}

		localAddress = null;
	}

	@Override
	protected synchronized @Nullable InetAddress getLocalAddress()
	{
		return localAddress;
	}

	@Override
	protected CommandCompiler createCommandCompiler() throws IOException
	{
		// With X11 forwarding, the command macros are built from the configured user and title,
		// the remote window-manager charset and the user authorization. Otherwise the base class
		// compiler is used.
		if( config.isX11Forward() )
		{
			final ClientMacros macros = ClientMacros.create( config.getUser(), config.getTitle(), getRemoteWMCharset(), getUserAuthorization() );
			return new CommandCompiler( macros );
		}
		else
		{
			return super.createCommandCompiler();
		}
	}

	@Override
	protected void translateIOException( final IOException e ) throws RXException
	{
		// Applies only when a SOCKS proxy is configured; otherwise, or for other exception types,
		// the base class translates the exception.
		if( config.getSocksProxyConfig() != null && e instanceof UnknownHostException )
		{
			throw new RXException( new UnknownProxyHostError( config.getSocksProxyConfig().getSocksHost() ), e );
		}

		if( config.getSocksProxyConfig() != null && e instanceof ConnectException )
		{
			// The proxy is named as host and port joined by a colon, for example "gw:1080" for
			// host gw and port 1080.
			throw new RXException( new HostConnectionRefusedError( config.getSocksProxyConfig().getSocksHost() + ":" + config.getSocksProxyConfig().getSocksPort(), "Proxy" ), e );
		}

		super.translateIOException( e );
	}

	/**
	 * Maps an SSH disconnect to an RX error. Algorithm-negotiation failures are chosen by
	 * category, application disconnects keep their own RXError, and everything else is chosen by
	 * reason code.
	 */
	protected void translateDisconnectException( final DisconnectException de ) throws RXException
	{
		if( de instanceof NoMatchingAlgorithmException )
		{
			final NoMatchingAlgorithmException ne = (NoMatchingAlgorithmException) de;
			String category = ne.getCategory();
			// The category names pair the two directions, so a failure in either encryption
			// direction gives the same encryption error.
			if( category.equals( "kex_algorithms") )
			{
				throw new RXException( new SSHKeyExchangeNegotiationError( ne.getServerAlgorithms(), ne.getClientAlgorithms() ) );
			}
			else if( category.equals( "server_host_key_algorithms" ) )
			{
				throw new RXException( new SSHHostKeyNegotiationError( ne.getServerAlgorithms(), ne.getClientAlgorithms() ) );
			}
			else if( category.equals( "encryption_algorithms_client_to_server" ) || category.equals( "encryption_algorithms_server_to_client" ) )
			{
				throw new RXException( new SSHEncryptionNegotiationError( ne.getServerAlgorithms(), ne.getClientAlgorithms() ) );
			}
			else if( category.equals( "mac_algorithms_client_to_server" ) || category.equals( "mac_algorithms_server_to_client" ) )
			{
				throw new RXException( new SSHMacNegotiationError( ne.getServerAlgorithms(), ne.getClientAlgorithms() ) );
			}
			else if( category.equals( "compression_algorithms_client_to_server" ) || category.equals( "compression_algorithms_server_to_client" ) )
			{
				throw new RXException( new SSHCompressionNegotiationError( ne.getServerAlgorithms(), ne.getClientAlgorithms() ) );
			}

			// other algorithm categories are not translated
			return;
		}
		else if( de instanceof ApplicationDisconnectException )
		{
			final ApplicationDisconnectException ae = (ApplicationDisconnectException) de;
			// Carries the RXError that the prompt adapters attached, such as a failure raised by
			// the callback.
			throw new RXException( ae.getError(), de );
		}
		else
		{
			// Example: reason 13 gives SSHAuthCancelledByUserError. Reasons 4 and 11 produce a
			// generic SSHError with the reason and message. Reasons 106, 108 and 109 all give
			// SocksProxyHostConnectFailedError.
			switch( de.getReason() )
			{
				case 1: throw new RXException( new SSHHostNotAllowedToConnectError(), de );
				case 2: throw new RXException( new SSHProtocolError(de.getMessage()), de );
				case 3: throw new RXException( new SSHKeyExchangeFailedError(), de );
				case 4: throw new RXException( new SSHError( de.getReason(), de.getLocalizedMessage() ), de );
				case 5: throw new RXException( new SSHMacError(), de );
				case 6: throw new RXException( new SSHCompressionError(), de );
				case 7: throw new RXException( new SSHServiceNotAvailableError(), de );
				case 8: throw new RXException( new SSHProtocolVersionNotSupportedError(), de );
				case 9: throw new RXException( new SSHHostKeyNotVerifiableError(), de );
				case 10: throw new RXException( new SSHConnectionLostError(), de );
				case 11: throw new RXException( new SSHError( de.getReason(), de.getLocalizedMessage() ), de );
				case 12: throw new RXException( new SSHTooManyConnectionsError(), de );
				case 13: throw new RXException( new SSHAuthCancelledByUserError(), de );
				case 14: throw new RXException( new SSHNoMoreAuthMethodsAvailableError(), de );
				case 15: throw new RXException( new SSHIllegalUserNameError(), de );
				case 101: throw new RXException( new SocksProxyProtocolError(), de );
				case 102: throw new RXException( new SocksProxyConnectionFailedError(de.getMessage()), de );
				case 103: throw new RXException( new SocksProxyAuthFailedError(), de );
				case 104: throw new RXException( new SocksProxyNoCommonAuthMethodError(), de );
				case 105: throw new RXException( new SocksProxyAuthCancelledByUserError(), de );
				case 106: throw new RXException( new SocksProxyHostConnectFailedError(de.getMessage()), de );
				case 107: throw new RXException( new SocksProxyNotAllowedError(), de );
				case 108: throw new RXException( new SocksProxyHostConnectFailedError(de.getMessage()), de );
				case 109: throw new RXException( new SocksProxyHostConnectFailedError(de.getMessage()), de );

			}
		}

		// Reached for reasons not listed in the switch; the generic SSHError keeps the reason and
		// message but has no cause attached.
		throw new RXException( new SSHError( de.getReason(), de.getLocalizedMessage() ) );
	}

	/**
	 * An inner class, so it can call this starter's disconnectFromHost.
	 */
	private class ChannelCloseListener implements PropertyChangeListener
	{
		@Override
		public void propertyChange( final PropertyChangeEvent evt )
		{
			// Only "state" changes matter. The new value is unboxed as an int, and only the closed
			// state causes a disconnect.
			if( evt.getPropertyName().equals( "state" ) )
			{
				final int state = (Integer) evt.getNewValue();
				if( state == Pk_RXSSH.STATE_CLOSED )
				{
					disconnectFromHost();
				}
			}
		}
	}
}
