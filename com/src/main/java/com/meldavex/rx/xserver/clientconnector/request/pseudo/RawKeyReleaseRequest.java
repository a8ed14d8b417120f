/*
 * Describes a synthetic key release pseudo request with a key code, device id, root window and
 * modifier mask. Calling createRealRequest with a client produces the matching KeyReleaseRequest.
 * Equality and hashing combine the base class state with these four fields. Tracing names the key
 * through the keyboard map held in the debug builder's context.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.KeyReleaseRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawKeyReleaseRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	public static final String	REQUEST_NAME	= "PseudoKeyRelease";

	/**
	 * Stored as a short, so CARD8 values from 128 to 255 stay positive.
	 */
	@CARD8
	public final short			keyCode;

	/**
	 * A Java byte is signed, so device ids of 128 and above read back as negative values, and
	 * hashCode carries that sign into the hash.
	 */
	@CARD8
	public final byte			deviceID;

	@PAD8(2)
	private static final int	pad				= 0;

	/**
	 * No wire annotation is attached; the null checks in equals and hashCode let a null root
	 * compare and hash without failing.
	 */
	public final RawWINDOW		root;

	@CARD32
	public final int			swingModifiers;

	public RawKeyReleaseRequest(short keyCode, byte deviceID, RawWINDOW root, int swingModifiers)
	{
		// With no client parameter, the client index and sequence number are both passed as 0; the
		// client is only supplied when createRealRequest is called.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDORawKeyRelease, 0);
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
		RawKeyReleaseRequest that = (RawKeyReleaseRequest)obj;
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
		// The new KeyReleaseRequest receives this raw request along with the client that it is
		// being created for.
		return new KeyReleaseRequest(client, this);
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
		// The modifier mask feeds both the key code rendering, alongside the context's keyboard
		// map, and a separate modifiers entry written last.
		protocolDebugBuilder.swingKeycode(keyCode, swingModifiers, protocolDebugBuilder.getContext().keyboardMap);
		protocolDebugBuilder.decimal("device-id", deviceID);
		root.debugString(protocolDebugBuilder);
		protocolDebugBuilder.swingModifiers(swingModifiers);
	}
}
