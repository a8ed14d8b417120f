/*
 * Holds the decoded window and update value of a Composite unredirect-window request, registered
 * with the COMPOSITE opcode and the CompositeUnredirectWindow minor opcode. Fields are final and
 * set once in the constructor. equals and hashCode build on the superclass results, and
 * createRealRequest hands the record to the matching server-side request. The debug trace prints
 * the window, then the update named through CompositeUpdateType.
 */
package com.meldavex.rx.xserver.clientconnector.request.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUnredirectWindowRequest;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of CompositeUnredirectWindow Request from Composite extension.
 */
public class RawCompositeUnredirectWindowRequest extends RawExtensionRequest<CompositeOpCode>
{
	@NotNull
	public final RawWINDOW window;
	@ENUM(CompositeUpdateType.class)
	public final int update;
	/**
	 * pad is a static constant, not instance state, so no equals, hashCode or trace step refers to
	 * it.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawCompositeUnredirectWindowRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, int update)
	{
		super(clientIndex, OpCode.COMPOSITE, CompositeOpCode.CompositeUnredirectWindow, sequenceNumber);
		this.window = window;
		this.update = update;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing exact classes means an instance of a subclass never equals an instance of this
		// class.
		if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		RawCompositeUnredirectWindowRequest that = (RawCompositeUnredirectWindowRequest) o;

		return (update == that.update) && window.equals(that.window);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + window.hashCode();
		// update is added last, so two requests that differ only by 1 in update differ by exactly
		// 1 in hash.
		result = 31 * result + update;
		return result;
	}

	@Override
	@NotNull
	public CompositeUnredirectWindowRequest createRealRequest(Client client)
	{
		return new CompositeUnredirectWindowRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		window.debugString(protocolDebugBuilder);
		protocolDebugBuilder.enumeration("update", update, CompositeUpdateType.class);
	}
}
