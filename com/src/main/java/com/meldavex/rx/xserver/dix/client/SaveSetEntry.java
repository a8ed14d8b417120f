package com.meldavex.rx.xserver.dix.client;

import com.meldavex.rx.xserver.dix.window.WindowKey;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetMapType;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SaveSetTargetType;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry in a client's save set.
 *
 */
public class SaveSetEntry implements Serializable {

	/**
	 * Fields are final and public; an entry never changes after insertion.
	 */
	@NotNull public final WindowKey windowKey;
	@NotNull public final SaveSetTargetType target;
	@NotNull public final SaveSetMapType mapType;

	/**
	 * Constructs a save-set entry for the given window.
	 * @param windowKey the window it applies to.
	 * @param target where the target should end-up when deleted.
	 * @param mapType the preferred mapping state.
	 */
	public SaveSetEntry( @NotNull final WindowKey windowKey,
	                     @NotNull final SaveSetTargetType target,
	                     @NotNull final SaveSetMapType mapType )
	{
		this.windowKey = windowKey;
		this.target = target;
		this.mapType = mapType;
	}

	@Override
	public boolean equals( @Nullable Object obj )
	{
		if ( this == obj ) return true;
		if ( obj == null || getClass() != obj.getClass() ) return false;

		final SaveSetEntry that = ( SaveSetEntry ) obj;

		// Enum constants are compared by identity.
		if ( mapType != that.mapType ) return false;
		if ( target != that.target ) return false;
		// An entry equals another only when window, target and map type all match.
		if ( !windowKey.equals( that.windowKey ) ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = windowKey.hashCode();
		// Combines the same three fields as equals with the usual multiplier 31, keeping equal
		// entries' hashes equal.
		result = 31 * result + target.hashCode();
		result = 31 * result + mapType.hashCode();
		return result;
	}
}
