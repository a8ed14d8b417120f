/*
 * Keeps the arguments of a decoded grab-key request and builds a dix GrabKeyRequest from itself
 * when createRealRequest is given a Client. The arguments are the owner-events byte, the grab
 * window, the modifier mask, the key code and the two grab modes. The superclass receives
 * OpCode.GRAB_KEY with the client index and the sequence number. getDetail exposes ownerEvents,
 * and all six argument fields take part in tracing, equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GrabKeyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGrabKeyRequest extends RawRequest
{
	/**
	 * Raw byte that traceRequestData prints as an XBoolean enumeration and that getDetail returns.
	 */
	@DETAIL
	@ENUM(XBoolean.class)
	public final byte ownerEvents;

	@NotNull 
	public final RawWINDOW grabWindow;

	@NotNull 
	public final RawSETofKEY_MASK modifiers;

	@NotNull 
	public final RawKEYCODE key;

	@NotNull 
	public final RawGRAB_MODE pointerMode;

	@NotNull 
	public final RawGRAB_MODE keyboardMode;

	/**
	 * Static and initialised to 0, so unlike the instance fields it is not set by the constructor
	 * and takes no part in equals or hashCode.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawGrabKeyRequest(int sourceClientIndex,
	                         long sourceClientSequenceNumber,
	                         byte ownerEvents,
	                         @NotNull RawWINDOW grabWindow,
	                         @NotNull RawSETofKEY_MASK modifiers,
	                         @NotNull RawKEYCODE key,
	                         @NotNull RawGRAB_MODE pointerMode,
	                         @NotNull RawGRAB_MODE keyboardMode)
	{
		super(sourceClientIndex, sourceClientSequenceNumber, OpCode.GRAB_KEY);
		this.ownerEvents = ownerEvents;
		this.grabWindow = grabWindow;
		this.modifiers = modifiers;
		this.key = key;
		this.pointerMode = pointerMode;
		this.keyboardMode = keyboardMode;
	}

	@Override
	public int getDetail()
	{
		// Widens the signed byte to int, so a stored (byte) 0x80 comes back as -128.
		return ownerEvents;
	}

	@Override
	@NotNull 
	public GrabKeyRequest createRealRequest(Client client)
	{
		return new GrabKeyRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.enumeration("owner-events", ownerEvents, XBoolean.class);
		grabWindow.debugString(protocolDebugBuilder, "grab-window");
		modifiers.debugString(protocolDebugBuilder);
		// key is traced under the label "key", while modifiers gets no label and leaves its entry
		// name to RawSETofKEY_MASK.
		key.debugString(protocolDebugBuilder, "key");
		pointerMode.debugString(protocolDebugBuilder, "pointer-mode");
		keyboardMode.debugString(protocolDebugBuilder, "keyboard-mode");
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Because getClass is used rather than instanceof, an object can be equal only if its
		// class is exactly the same.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		RawGrabKeyRequest that = (RawGrabKeyRequest) o;

		// After the byte check, the wrapper fields are compared in alphabetical order. That order
		// decides only which mismatch is found first, not the result.
		if(ownerEvents != that.ownerEvents)
		{
			return false;
		}
		if(!grabWindow.equals(that.grabWindow))
		{
			return false;
		}
		if(!key.equals(that.key))
		{
			return false;
		}
		if(!keyboardMode.equals(that.keyboardMode))
		{
			return false;
		}
		if(!modifiers.equals(that.modifiers))
		{
			return false;
		}
		if(!pointerMode.equals(that.pointerMode))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Example: a superclass hash of 0 and ownerEvents of 0 give 0 here, so the hash then rests
		// on the wrapper fields, starting with 31*0 plus the grab window hash.
		result = 31 * result + (int) ownerEvents;
		result = 31 * result + grabWindow.hashCode();
		result = 31 * result + modifiers.hashCode();
		result = 31 * result + key.hashCode();
		result = 31 * result + pointerMode.hashCode();
		result = 31 * result + keyboardMode.hashCode();
		return result;
	}
}
