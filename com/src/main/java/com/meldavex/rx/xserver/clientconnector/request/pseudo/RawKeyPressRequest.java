/*
 * Describes a synthetic key press pseudo request carrying a key code, device id, root window and
 * modifier mask. createRealRequest turns it into a KeyPressRequest bound to a client. equals and
 * hashCode cover the four instance fields plus base state. The trace method renders the key
 * through the debug context's keyboard map.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.KeyPressRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawKeyPressRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	public static final String	REQUEST_NAME	= "PseudoKeyPress";

	/**
	 * A short holds the unsigned 0..255 range of a CARD8 without going negative.
	 */
	@CARD8
	public final short			keyCode;

	/**
	 * Being a Java byte, a device id above 127 is held as a negative number, and hashCode
	 * sign-extends it.
	 */
	@CARD8
	public final byte			deviceID;

	@PAD8(2)
	private static final int	pad				= 0;

	/**
	 * Carries no wire annotation, and equals and hashCode treat a null root as a valid value.
	 */
	public final RawWINDOW		root;

	@CARD32
	public final int			swingModifiers;

	public RawKeyPressRequest(short keyCode, byte deviceID, RawWINDOW root, int swingModifiers)
	{
		// The constructor takes no client, so client index and sequence number are fixed at 0;
		// createRealRequest supplies the client later.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawKeyPress, 0);
		this.keyCode = keyCode;
		this.deviceID = deviceID;
		this.root = root;
		this.swingModifiers = swingModifiers;
	}

	@Override
	public boolean hasTime()
	{
		return true;
	}

	@Override
	public boolean equals(@Nullable
	Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		if(!super.equals(obj))
		{
			return false;
		}
		RawKeyPressRequest that = (RawKeyPressRequest)obj;
		return (deviceID == that.deviceID) && (keyCode == that.keyCode) && (swingModifiers == that.swingModifiers) && (root != null ? root.equals(that.root) : that.root == null);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + (int)keyCode;
		result = (31 * result) + (int)deviceID;
		result = (31 * result) + (root != null ? root.hashCode() : 0);
		result = (31 * result) + swingModifiers;
		return result;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// Passes this object together with the client, pairing the decoded key data with the
		// client it belongs to.
		return new KeyPressRequest(client, this);
	}

	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull
	ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The modifiers are used twice: once to render the key code against the context's keyboard
		// map, and again on their own at the end.
		protocolDebugBuilder.swingKeycode(keyCode, swingModifiers, protocolDebugBuilder.getContext().keyboardMap);
		protocolDebugBuilder.decimal("device-id", deviceID);
		root.debugString(protocolDebugBuilder);
		protocolDebugBuilder.swingModifiers(swingModifiers);
	}
}
