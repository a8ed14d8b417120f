package com.meldavex.rx.xserver.protocol.datatypes.hostaccess;

import com.meldavex.rx.util.CharsetFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.ProtocolFamilyInterpreted;

import org.jetbrains.annotations.NotNull;

/**
 * Provides methods to translate protocol-level host items into structures that represent these host items.  Also
 * performs mild validation of structural portions.
 */
public class HostEditorFactory {

	private HostEditorFactory() {}

	/**
	 * Translate the protocol representation of a host access item into a host editor.
	 */
	@NotNull
	public static IHostEditor build(@NotNull RawHOST raw) {

		IHostEditor editor;

		// Unknown family codes get an editor that fails only when validate() runs, so build()
		// always returns an editor.
		ProtocolFamilyEnum eFamily = ProtocolFamilyEnum.factory(raw.family);
		if (eFamily == null) {
			// family which we don't understand
			editor = new InvalidFamilyEditor(raw);
		}
		else {
			switch (eFamily) {
				case ServerInterpreted: {
					// Split the address into its Type and Value portions, then create the editor for the type.
					String[] split = splitServerInterpretedAddress(raw.address);

					// A null result means ProtocolFamilyInterpreted does not recognise the name.
					ProtocolFamilyInterpreted siType = ProtocolFamilyInterpreted.validate(split[0]);
					if (siType == null) {
						// name isn't one we know.  Return an "invalid SI Type"
						editor = new InvalidSITypeEditor(raw);
						// This leaves the outer family switch and skips the type switch below.
						break;
					}
					switch (siType) {
						case HOSTNAME:
							editor = new HostnameInterpretedEditor(raw, split[1]);
							break;
						case IPV6:
							editor = new IPv6InterpretedEditor(raw, split[1]);
							break;
						// Recognised types other than these two are reported as unsupported, not
						// invalid.
						default:
							editor = new UnsupportedFamilyEditor(raw);
					}
					break;
				}
				case Internet:
					editor = new IPv4FamilyEditor(raw);
					break;
				case InternetV6:
					editor = new IPv6FamilyEditor(raw);
					break;
				default:
					editor = new UnsupportedFamilyEditor(raw);
			}
		}

		return editor;
	}

	/**
	 * Splits a ServerInterpreted Host's address value into its name and value portions.
	 * @return A two-element String[].  At offset 0 is the name portion; at offset 1 is the value portion.
	 * <b>Note:</b> These are <em>not</em> validated yet!  Just raw parsing occurs here.
	 */
	@NotNull
	protected static String[] splitServerInterpretedAddress(@NotNull byte[] rawAddress) {
		String[] result = new String[2];

		// divide the string at the first 0x00
		int nameLen = getServerInterpretedNameLength(rawAddress);
		byte[] nameBytes = new byte[nameLen];
		System.arraycopy(rawAddress, 0, nameBytes, 0 , nameLen);
		// ServerInterpreted names are decoded as ASCII.
		result[0] = new String(nameBytes, CharsetFactory.getCharset("US-ASCII"));

		// recall that the name will be terminated with 0x00.
		byte[] valueBytes = new byte[Math.max(0, rawAddress.length - nameLen - 1)];
		if (valueBytes.length > 0) {
			System.arraycopy(rawAddress, nameLen + 1, valueBytes, 0, valueBytes.length);
		}
		// ServerInterpreted values are decoded as ASCII.
		result[1] = new String(valueBytes, CharsetFactory.getCharset("US-ASCII"));

		return result;
	}

	/**
	 * Determines the length of a rawServerInterpreted address's name portion (the portion before the '\0'; if not
	 * existant, whole length of the string).
	 */
	protected static int getServerInterpretedNameLength(@NotNull byte[] rawAddress) {
		int nameLen = 0;
		// The scan stops at the first zero byte or at the end, and an empty array gives 0.
		for (; nameLen < rawAddress.length && rawAddress[nameLen] != 0; nameLen++);
		return nameLen;
	}
}
