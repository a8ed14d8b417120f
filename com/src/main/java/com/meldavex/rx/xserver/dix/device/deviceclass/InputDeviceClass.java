/*
 * Serves as the base for a device's input classes, carrying the DeviceClass each one reports.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the input classes a device has: keys, buttons, valuators, focus, proximity.
 */
public abstract class InputDeviceClass implements Serializable {
	@NotNull
	private final DeviceClass type;

	protected InputDeviceClass(@NotNull DeviceClass type) {
		this.type = type;
	}

	@NotNull
	public DeviceClass getType() {
		return type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Equality is by runtime class and type alone, so subclass state is ignored unless a
		// subclass overrides equals; hashCode uses the type to match.
		return type == ((InputDeviceClass) obj).type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
