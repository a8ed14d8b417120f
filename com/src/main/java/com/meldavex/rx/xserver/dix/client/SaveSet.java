package com.meldavex.rx.xserver.dix.client;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.window.WindowKey;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The save-set is a list of all the Windows that exist with a client at the time the
 * client disconnects from the connection.
 * When a client disconnects, for any window in its save-set, the following steps are taken:
 * <ul>
 * <li>if the window was created by a different client (which is possible via
 *     XResourceCreateWindow for example), then the window is reparented to a target based on
 *     XFixesChangeSaveSet (which could be root's window, or the nearest ancestor not created by the client.</li>
 * <li>the window is mapped</li>
 * </ul>
 *
 */
public class SaveSet implements Serializable {

	/**
	 * Equality and hashing use only the recorded entries, never the owning client.
	 */
	@OmitFromEqualsAndHashCode
	@NotNull private final Client savingClient;
	@NotNull private final Map<WindowKey, SaveSetEntry> saveSet;

	/**
	 * Constructs the client save set.
	 * This is used to hold any window insertions into the client save set.
	 * At the end, the save-set is processed.
	 * @param client the client with the save set.
	 */
	public SaveSet( @NotNull final Client client )
	{
		savingClient = client;
		// The TreeMap orders entries by WindowKey, which also fixes the order handleSaveSet
		// processes windows in.
		saveSet = new TreeMap<WindowKey, SaveSetEntry>();
	}

	/**
	 * Alter the per-client save-set after recording the requested windows.
	 * @param pWin window to alter
	 * @param mode mode of alteration
	 * @param targetType target's window
	 * @param mapType preferred mapping state
 	 */
	public void alterSaveSetForClient( Window pWin, @NotNull final SaveSetMode mode, final SaveSetTargetType targetType, final SaveSetMapType mapType )
	{
		final WindowKey key = new WindowKey( pWin );
		switch ( mode )
		{
			case INSERT:
				// A repeated insert keeps the first entry, so its target and map type are not
				// updated.
				if ( saveSet.get( key ) == null )
				{
					final SaveSetEntry entry = new SaveSetEntry( key, targetType, mapType );
					saveSet.put( key, entry );
				}
				break;
			case DELETE:
				// Deleting a window that is not in the save-set changes nothing.
				saveSet.remove( key );
				break;
		}
	}

	/**
	 * Handles the data recorded in the save set when a client is disconnected.
	 */
	public void handleSaveSet()
	{
		for ( SaveSetEntry entry : saveSet.values() )
		{
			Window pWin = entry.windowKey.getWindow();
			// Stays null when Nearest finds no ancestor created by the saving client; the window
			// is then left in place but may still be mapped.
			Window newParent = null;
			switch ( entry.target )
			{
				case Root:
					newParent = pWin.getScreen().getRootWindow();
					break;
				case Nearest:
					Window topAncestor = topAncestorCreatedBySavingClient( pWin );
					if ( topAncestor != null )
					{
						// Ancestors above the topmost match were not created by the saving client,
						// so this parent is outside its windows. It is null if the match is a
						// root, and then no reparent happens.
						newParent = topAncestor.getParent();
					}
					break;
			}

			if ( newParent != null )
			{
				reparentSaveSetWindow( pWin, newParent );
			}

			if ( entry.mapType == SaveSetMapType.Map )
			{
				// Mapping is done on behalf of the server client, not the departing one.
				pWin.mapWindow( savingClient.getXserver().getClientManager().getServerClient() );
			}
		}
		// Emptied after processing, so a second call does nothing.
		saveSet.clear();
	}

	/**
	 * Set the parent of a provided window.
	 * @param pWin the window to reparent.
	 * @param newParent the new parent of the provided window.
	 */
	private void reparentSaveSetWindow( @NotNull final Window pWin, @NotNull final Window newParent )
	{
		// Converts the origin to the new parent and excludes the border; e.g. x 100, border 2,
		// parent x 40 gives 58.
		pWin.doReparentWindow( newParent,
												 pWin.getX() - pWin.getBorderWidth() - newParent.getX(),
												 pWin.getY() - pWin.getBorderWidth() - newParent.getY(),
												 pWin.getServer().getClientManager().getServerClient() );
	}

	/**
	 * Returns the topmost ancestor created by the save set client (not reparented!)
	 * @param window the window to start searching from.
	 * @return the topmost ancestor window created by the saving client.
	 */
	@Nullable private Window topAncestorCreatedBySavingClient( @NotNull final Window window )
	{
		Window result = null;
		// The walk continues to the top instead of stopping at the first ancestor from another
		// client, so the highest match wins even across gaps.
		for ( Window nextParent = window.getParent(); nextParent != null; nextParent = nextParent.getParent() )
		{
			if ( nextParent.getClient() == savingClient )
			{
				result = nextParent;
			}
		}
		return result;
	}

	@Override
	public boolean equals( @Nullable Object o )
	{
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		SaveSet saveSet1 = ( SaveSet ) o;

		if ( !saveSet.equals( saveSet1.saveSet ) ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return saveSet.hashCode();
	}

	private void writeObject( @NotNull final ObjectOutputStream out ) throws IOException
	{
		out.defaultWriteObject();
	}

	private void readObject( @NotNull final ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
	}
}
