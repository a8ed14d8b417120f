/*
 * Carries a cursor timer pseudo-request as two 32-bit values, a screen number and a serial number,
 * both fixed at construction. equals and hashCode extend the superclass checks with those two
 * fields. createRealRequest hands the whole raw object to CursorTimerRequest, and the trace method
 * prints both values.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.CursorTimerRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * PseudoCursorTimer pseudo-request for a screen and serial number.
 */
public class RawCursorTimerRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull public static final String REQUEST_NAME = "PseudoCursorTimer";

	/**
	 * Both values are stored in Java ints but declared CARD32 on the wire.
	 */
	@CARD32 public final int screenNbr;
	@CARD32 public final int serialNumber;

	public RawCursorTimerRequest(int screenNbr, int serialNumber)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOCursorTimer, 0);
		this.screenNbr = screenNbr;
		this.serialNumber = serialNumber;
	}

	/**
	 * The getClass check rejects subclasses, so a raw request equals only another of this exact
	 * class with equal base fields, screen and serial.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		RawCursorTimerRequest that = (RawCursorTimerRequest)obj;

		if(screenNbr != that.screenNbr) return false;
		return serialNumber == that.serialNumber;

	}

	/**
	 * With a super hash h, screen 1 and serial 2 give 31*(31*h+1)+2 = 961*h+33.
	 */
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31*result + screenNbr;
		result = 31*result + serialNumber;
		return result;
	}

	/**
	 *
	 * @param client the client generating the request.
	 * @return a request. Typically the one bound with this raw request, except for pseudo requests
	 * which have nothing in common with their raw representation.
	 */
	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		// The real request receives this raw object and reads its fields from it.
		return new CursorTimerRequest(client, this);
	}

	@NotNull
	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("screen", screenNbr);
		protocolDebugBuilder.decimal("serial", serialNumber);
	}
}
