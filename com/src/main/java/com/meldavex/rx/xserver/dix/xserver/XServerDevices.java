/*
 * Holds four input devices that never change after construction: a required core pointer and core
 * keyboard, plus an optional slave pointer and slave keyboard. Equality and hashing compare all
 * four by value. A null slave matches only another null slave, so two instances built from equal
 * devices compare equal and hash alike.
 */
package com.meldavex.rx.xserver.dix.xserver;

import com.meldavex.rx.xserver.dix.device.DeviceInt;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XServerDevices implements Serializable
{
	@NotNull
	public final DeviceInt corePointer;

	@NotNull
	public final DeviceInt coreKeyboard;

	@Nullable
	public final DeviceInt slavePointer;

	@Nullable
	public final DeviceInt slaveKeyboard;

	public XServerDevices(@NotNull DeviceInt corePointer, @NotNull DeviceInt coreKeyboard, @Nullable DeviceInt slavePointer, @Nullable DeviceInt slaveKeyboard)
	{
		this.corePointer = corePointer;
		this.coreKeyboard = coreKeyboard;
		this.slavePointer = slavePointer;
		this.slaveKeyboard = slaveKeyboard;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		// The getClass comparison means an instance of a subclass never equals a plain
		// XServerDevices, and the reverse holds too.
		if (o == null || getClass() != o.getClass())
			return false;

		XServerDevices that = (XServerDevices) o;

		// Each slave field is compared with a null check on this side first, because either slave
		// may be null; the core fields are not checked, as they are @NotNull.
		return coreKeyboard.equals(that.coreKeyboard) && corePointer.equals(that.corePointer) && (slaveKeyboard != null ? slaveKeyboard.equals(that.slaveKeyboard) : that.slaveKeyboard == null) && (slavePointer != null ? slavePointer.equals(that.slavePointer) : that.slavePointer == null);

	}

	@Override
	public int hashCode()
	{
		int result = corePointer.hashCode();
		result = 31 * result + coreKeyboard.hashCode();
		// A missing slave adds 0 to the hash, which agrees with equals treating two null slaves as
		// equal.
		result = 31 * result + (slavePointer != null ? slavePointer.hashCode() : 0);
		result = 31 * result + (slaveKeyboard != null ? slaveKeyboard.hashCode() : 0);
		return result;
	}
}
