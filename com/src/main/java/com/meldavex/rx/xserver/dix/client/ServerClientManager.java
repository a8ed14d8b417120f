package com.meldavex.rx.xserver.dix.client;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;
import com.meldavex.rx.xserver.managers.ClientManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages client objects on the X server.
 * <p/>
 * Operations such as BLOCK/UNBLOCK HANDLER(),
 * but also configuration operations work on behalf of all clients.
 * This methods performing such operations belong here.
 *
 */
public class ServerClientManager extends ClientManager<Client> {

	/**
	 * Deletes the provided window from any save set it might be in,
	 * switching to the appropriate setting.
	 * @param pWin the window to delete.
	 */
	public void deleteWindowFromAnySaveSet( Window pWin )
	{
		for ( Client client : this )
		{
			// DELETE ignores target and map type, so any values serve here.
			client.getSaveSet().alterSaveSetForClient( pWin, SaveSetMode.DELETE, SaveSetTargetType.Nearest, SaveSetMapType.Map );
		}
	}

	/**
	 * Invokes {@link #flushAllOutput(com.meldavex.rx.xserver.dix.Client)} with a null client.
	 */
	public void flushAllOutput()
	{
		flushAllOutput( null );
	}

	/**
	 * Flush sockets if any data needs to be transferred, in the end,
	 * even if a client is not actively transferring, i.e. a client could be blocking
	 * (sleeping) because it is waiting for GCs, for example.
	 * In those cases, the data still needs to be delivered eventually.
	 * @param forceForThisClient make sure the flush is performed, even if no active transfer is in progress.
	 */
	public void flushAllOutput( @Nullable final Client forceForThisClient )
	{
		// Flushing lags one step behind the loop so that only the last selected client gets true
		// and all earlier ones get false.
		Client lastClient = null;
		for ( Client client : this )
		{
			// The forced client is flushed even with nothing pending. With null, only clients with
			// pending output are flushed.
			if ( client.isEventOutputPending() || client == forceForThisClient )
			{
				if ( lastClient != null )
				{
					lastClient.flushOutput( lastClient.getSequence(), false );
				}
				lastClient = client;
			}
		}
		// Nothing is flushed when no client qualified.
		if ( lastClient != null )
		{
			lastClient.flushOutput( lastClient.getSequence(), true );
		}
	}


	/**
	 * Closes down any retained clients.
	 */
	public void closeDownRetainedResources()
	{
		for ( Client client : this )
		{
			// Clients in other close-down modes keep their resources.
			if ( client.isClientClosed() && client.getCloseDownMode() == CloseDownMode.RetainTemporary )
			{
				client.closeDownClient();
			}
		}
	}

	/**
	 * Returns the fake server client.
	 * @return server client.
	 */
	@NotNull
	public Client getServerClient()
	{
		final Client result = getClient( 0 );
		// Checked only with assertions enabled. Without them, calling before createServerClient
		// can return null despite @NotNull.
		assert result != null;
		return result;
	}

	/**
	 * Creates the fake server client.
	 * @param xServer the server under which these clients exist.
	 * @param minFakeID the first available ID.
	 */
	public void createServerClient( final XServer xServer, final int minFakeID )
	{
		// Must run before getServerClient is used.
		addClient( new ServerClient( xServer, minFakeID ) );
	}

	/**
	 * Close all clients, but leave the server client intact.
	 */
	public void closeDownAllClients()
	{
		for ( final Client client : this )
		{
			// Skipping the server client keeps getServerClient working after shutdown.
			if ( !client.isServerClient() )
			{
				// Gone is set before close-down, and each step is guarded by the client's current
				// state.
				if ( !client.isClientGone() )
				{
					client.setClientGone();
				}
				if ( !client.isClientClosed() )
				{
					client.closeDownClient();
				}
				if ( !client.isClientDestroyed() )
				{
					client.closeDownClient();
				}
			}
		}
	}

}
