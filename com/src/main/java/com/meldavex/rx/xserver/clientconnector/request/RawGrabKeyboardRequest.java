/*
 * Represents a decoded grab-keyboard request, made of the owner-events byte, the grab window, the
 * grab timestamp and the pointer and keyboard grab modes. createRealRequest passes the whole
 * object to a new dix GrabKeyboardRequest. The class is final, and hasTime returns true, matching
 * the grabTime field the request carries. Tracing, equals and hashCode cover all five argument
 * fields on top of what RawRequest covers.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GrabKeyboardRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawGrabKeyboardRequest extends RawRequest
{
	@DETAIL
	@ENUM(XBoolean.class)
	public final byte ownerEvents;

	@NotNull 
	public final RawWINDOW grabWindow;

	/**
	 * Timestamp supplied with the grab; it is traced without a label, so RawTIMESTAMP chooses its
	 * entry name.
	 */
	@NotNull 
	public final RawTIMESTAMP grabTime;

	@NotNull 
	public final RawGRAB_MODE pointerMode;

	@NotNull 
	public final RawGRAB_MODE keyboardMode;

	/**
	 * Static constant, so no instance holds it and the constructor, equals and hashCode ignore it.
	 */
	@PAD8(2)
	private static final int pad = 0;

	public RawGrabKeyboardRequest(int sourceClientIndex,
	                              long sourceClientSequenceNumber,
	                              byte ownerEvents,
	                              @NotNull RawWINDOW grabWindow,
	                              @NotNull RawTIMESTAMP grabTime,
	                              @NotNull RawGRAB_MODE pointerMode,
	                              @NotNull RawGRAB_MODE keyboardMode)
	{
		super(sourceClientIndex, sourceClientSequenceNumber, OpCode.GRAB_KEYBOARD);
		this.ownerEvents = ownerEvents;
		this.grabWindow = grabWindow;
		this.grabTime = grabTime;
		this.pointerMode = pointerMode;
		this.keyboardMode = keyboardMode;
	}

	@Override
	public int getDetail()
	{
		// Returns ownerEvents sign-extended to int; a stored byte of 1 yields 1.
		return ownerEvents;
	}

	@Override
	public GrabKeyboardRequest createRealRequest(Client client)
	{
		// Always returns a newly built GrabKeyboardRequest, never null.
		return new GrabKeyboardRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.enumeration("owner-events", ownerEvents, XBoolean.class);
		grabWindow.debugString(protocolDebugBuilder, "grab-window");
		grabTime.debugString(protocolDebugBuilder);
		pointerMode.debugString(protocolDebugBuilder, "pointer-mode");
		keyboardMode.debugString(protocolDebugBuilder, "keyboard-mode");
	}

	@Override
	public boolean hasTime()
	{
		// Constant true for every instance, whatever grabTime holds.
		return true;
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if(this == o)
		{
			return true;
		}
		// Because the class is final, this getClass test and an instanceof test would accept the
		// same objects.
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		RawGrabKeyboardRequest that = (RawGrabKeyboardRequest) o;

		if(ownerEvents != that.ownerEvents)
		{
			return false;
		}
		// grabTime is compared right after the byte, so two grabs that differ only in timestamp
		// are unequal.
		if(!grabTime.equals(that.grabTime))
		{
			return false;
		}
		if(!grabWindow.equals(that.grabWindow))
		{
			return false;
		}
		if(!keyboardMode.equals(that.keyboardMode))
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
		// Example: a superclass hash of 4 and ownerEvents of 1 give 31*4+1 = 125, and the grab
		// window hash is then folded in as 31*125 plus that hash.
		result = 31 * result + (int) ownerEvents;
		result = 31 * result + grabWindow.hashCode();
		result = 31 * result + grabTime.hashCode();
		result = 31 * result + pointerMode.hashCode();
		result = 31 * result + keyboardMode.hashCode();
		return result;
	}
}
