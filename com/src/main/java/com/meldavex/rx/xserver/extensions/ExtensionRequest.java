/*
 * Base for requests to an extension: it adds a minor opcode, an enum constant, to the core
 * Request. The public constructor takes the minor opcode from the raw request and passes the rest
 * to Request. The protected ones let a subclass supply the opcode and minor opcode, and optionally
 * a separate sequence number. Subclasses that call validateNegotiatedVersion must override
 * getExtensionName and getUnsupportedRequestError, since the base versions throw
 * IllegalStateException.
 */
package com.meldavex.rx.xserver.extensions;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionRequest<T extends Enum<T>, E extends RawExtensionRequest<T>> extends Request<E>
{
	protected final T minorOpcode;

	public ExtensionRequest(Client client, @NotNull E rawRequest)
	{
		super(client, rawRequest);
		this.minorOpcode = rawRequest.getMinorOpcode();
	}

	protected ExtensionRequest(Client client, OpCode opcode, T minorOpcode, @NotNull E rawRequest)
	{
		super(client, opcode, rawRequest.getSequenceNumber(), rawRequest);
		this.minorOpcode = minorOpcode;
	}

	protected ExtensionRequest(Client client, OpCode opcode, T minorOpcode, long sequenceNumber, E rawRequest)
	{
		super(client, opcode, sequenceNumber, rawRequest);
		this.minorOpcode = minorOpcode;
	}

	public final T getMinorOpcode()
	{
		return minorOpcode;
	}

	public int getMinorOpcodeOrdinal()
	{
		// Returns the enum constant's declaration position as the numeric minor opcode.
		return minorOpcode.ordinal();
	}

	public String getExtensionName()
	{
		throw new IllegalStateException("An extension request failed to override getExtensionName()");
	}

	@NotNull
	protected ErrorCode getUnsupportedRequestError()
	{
		throw new IllegalStateException("An extension request failed to override getUnsupportedRequestError()");
	}

	/**
	 * Throws ErrorException carrying getUnsupportedRequestError when the client has no version
	 * registered under getExtensionName, or when the registered version isBefore major.minor.
	 * Otherwise it returns normally.
	 */
	public void validateNegotiatedVersion(int major, int minor) throws ErrorException
	{
		MajorMinor negotiatedVersion = getClient().getRegistered(getExtensionName());
		if (negotiatedVersion == null)
		{
			throw new ErrorException("Client has not yet negotiated a " + getExtensionName() + " extension version", getUnsupportedRequestError());
		}
		else if (negotiatedVersion.isBefore(major, minor))
		{
			throw new ErrorException("Client negotiated a " + getExtensionName() + " extension version that does not support this request", getUnsupportedRequestError());
		}
	}
}
