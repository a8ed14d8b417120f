/*
 * Registers the XInput extension and, when init runs, sets up its input devices. The existing core
 * keyboard and pointer get atoms and master XI2 roles. A new slave pointer and slave keyboard are
 * created, given atoms, roles and names, and added to the server's input info. Then all devices
 * are started. The four device IDs it records stay 0 until init has run, and isMasterDevice
 * compares against the two core IDs.
 */
package com.meldavex.rx.xserver.extensions.xinput;

import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XI2DeviceUse;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class XInputExtension extends Extension {

	public static final int UseXKeyboard = 0xFF;
	
	/**
	 * Filled in by associateAtomsWithCoreDevices, so any of these getters called before init
	 * returns 0.
	 */
	private int coreKeyboardDeviceID = 0;
	private int corePointerDeviceID = 0;
	private int slaveKeyboardDeviceID = 0; 
	private int slavePointerDeviceID = 0;

	public XInputExtension(@NotNull IExtensionMap extMap) {
		super(ExtensionDefinition.XInput.getOpCode(), extMap, true);
	}

	public int getCoreKeyboardDeviceID() {
		return coreKeyboardDeviceID;
	}

	public int getCorePointerDeviceID() {
		return corePointerDeviceID;
	}
	
	public int getSlaveKeyboardDeviceID() {
		return slaveKeyboardDeviceID;
	}

	public int getSlavePointerDeviceID() {
		return slavePointerDeviceID;
	}
	
	/**
	 * Equal only when the base state and all four device IDs match, and hashCode folds in the same
	 * values with the 31 multiplier so the two stay consistent.
	 */
	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		XInputExtension that = (XInputExtension) obj;

		return coreKeyboardDeviceID == that.coreKeyboardDeviceID && corePointerDeviceID == that.corePointerDeviceID && slaveKeyboardDeviceID == that.slaveKeyboardDeviceID && slavePointerDeviceID == that.slavePointerDeviceID;

	}

	@Override public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + coreKeyboardDeviceID;
		result = 31 * result + corePointerDeviceID;
		result = 31 * result + slaveKeyboardDeviceID;
		result = 31 * result + slavePointerDeviceID;
		return result;
	}

	public void init(@NotNull XServer server) {
		associateAtomsWithCoreDevices(server);
	}

	/**
	 * Needs the input info to already hold the core keyboard and pointer, since both are fetched
	 * and changed here.
	 */
	private void associateAtomsWithCoreDevices(@NotNull XServer server) {
		final InputInfo info = server.getGlobals().getInputInfo();

		final IAtomFactory atomFactory = server.getGlobals().getAtomFactory();

		// give atoms to the pre-installed device and set Xi Device usage type
		final KeyboardDevice coreKeyboard = info.getKeyboard();
		// predefined atom for the virtual core keyboard
		coreKeyboard.setAtom(atomFactory.getAtom(141));
		coreKeyboard.setUse(XI2DeviceUse.MasterKeyboard);
		coreKeyboardDeviceID = coreKeyboard.getIntegerID();

		final PointerDevice corePointer = info.getPointer();
		// predefined atom for the virtual core pointer
		corePointer.setAtom(atomFactory.getAtom(142));
		corePointer.setUse(XI2DeviceUse.MasterPointer);
		corePointerDeviceID = corePointer.getIntegerID();

		// Each slave is created with the current server time and the shared sprite, and its ID is
		// read only after it has been added and set up.
		DeviceInt slavePointer = new PointerDevice(true, server.getGlobals().getCurrentTime(), server.getSprite() , info) {};
		info.addInputDevice(slavePointer);
		slavePointer.setUse(XI2DeviceUse.SlavePointer);
		slavePointer.setAtom(atomFactory.getDefinedAtomByValue(XInputConstants.ATOM_Java_Pointer));
		slavePointer.setName(XInputConstants.ATOM_Java_Pointer);
		slavePointerDeviceID = slavePointer.getIntegerID();

		// Built from the core keyboard's keymap, so the slave keyboard starts with the same key
		// mapping.
		DeviceInt slaveKeyboard = new KeyboardDevice(true, server.getGlobals().getCurrentTime(), server.getSprite() , info, server.getGlobals().getScreenManager(),
				server.getServerID(), coreKeyboard.getKey().getKeymap());
		info.addInputDevice(slaveKeyboard);
		slaveKeyboard.setUse(XI2DeviceUse.SlaveKeyboard);
		slaveKeyboard.setAtom(atomFactory.getDefinedAtomByValue(XInputConstants.ATOM_Java_Keyboard));
		slaveKeyboard.setName(XInputConstants.ATOM_Java_Keyboard);
		slaveKeyboardDeviceID = slaveKeyboard.getIntegerID();

		// call the initialization and activation functions
		info.initAndStartDevices();
	}
	
	/**
	 * Only the two core IDs count as master, and before init both are 0, so ID 0 is reported as
	 * master until then.
	 */
	public boolean isMasterDevice(int deviceID) {
		return deviceID == coreKeyboardDeviceID || deviceID == corePointerDeviceID;
	}
}
