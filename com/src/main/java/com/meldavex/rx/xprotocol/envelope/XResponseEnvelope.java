/*
 * Wraps a decoded response together with the index of the server it came from. Every kind test
 * compares the response's responseCode with an EventCode ordinal. Subclasses supply the size, the
 * raw writing and the compressed encoding. Equality and hashing both use the response and the
 * server index.
 */
package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.Nullable;

/**
 * Envelope superclass for an X response message.
 * <p>An X response message consists of a fixed length header plus a variable number of pad bytes used to make
 * the entire message a multiple of 4 bytes.  Length fields in the header of the form <i>fieldname</i><tt>_len</tt>
 * are typically in units of 4-byte words.
 *
 * @see EventCode
 */
@SuppressWarnings("NullableProblems")
public abstract class XResponseEnvelope<ResponseType extends RawResponse> implements XEnvelope
{
	/**
	 * Reference counting does nothing for responses, and being final, subclasses cannot change
	 * that.
	 */
	@Override
	public final void addRef()
	{
	}

	@Override
	public final void release()
	{
	}

	protected final int serverIndex;
	protected final ResponseType response;

	protected XResponseEnvelope(ResponseType response, int serverIndex)
	{
		this.response = response;
		this.serverIndex = serverIndex;
	}// XResponseEnvelope


	public int getServerIndex()
	{
		return serverIndex;
	}


	public final int getClientIndex()
	{
		return response.clientIndex;
	}


	/**
	 * Subclasses override this with false when the request produces no reply.
	 */
	public boolean hasSequenceNumber()
	{
		return true;
	}    // Default to true, Override with false if request does not generate a reply


	/**
	 * Taken from the response's getSequence() rather than from a stored field.
	 */
	public final long getSequenceNumber()
	{
		return response.getSequence();
	}


	public abstract int getSize();


	/**
	 * Only events can be immune to reset, and the answer comes from the event's EventCode. The
	 * cast relies on every response that isEvent() accepts being a RawEvent. The asserts only run
	 * when assertions are enabled.
	 */
	@Override
	public boolean isImperviousToReset()
	{
		if (isEvent())
		{
			RawEvent event = (RawEvent) getResponse();
			assert event != null;
			assert event.getEventCode() != null;
			return event.getEventCode().isImperviousToReset();
		}
		return false;
	}


	@Override
	public final boolean isShutdown()
	{
		return response.responseCode == EventCode.Shutdown.ordinal();
	}// isShutdown


	public final boolean isConnectionSetupReply()
	{
		return response.responseCode == EventCode.ConnectionSetupReply.ordinal();
	}


	public final boolean isReply()
	{
		return response.responseCode == EventCode.Reply.ordinal();
	}


	public final boolean isError()
	{
		return response.responseCode == EventCode.Error.ordinal();
	}


	/**
	 * Any code other than connection setup reply, reply or error counts as an event, so a Shutdown
	 * code also passes this test.
	 */
	public final boolean isEvent()
	{
		return !isConnectionSetupReply() && !isReply() && !isError();
	}


	public final boolean isEvent(EventCode event)
	{
		return response.responseCode == event.ordinal();
	}


	@Override
	public final boolean isPseudo()
	{
		// Pseudo and RWM status are both decided by EventCode from the raw response code alone.
		return EventCode.isPseudoEvent(response.responseCode);
	}


	@Override
	public boolean isRWM()
	{
		return EventCode.isRwmEvent(response.responseCode);
	}


	/**
	 * Each of these three codes is checked by exact match of its ordinal.
	 */
	public boolean isGLXPseudoEvent()
	{
		return isEvent(EventCode.ReleasePipeline) ||
				isEvent(EventCode.UpdateImage) ||
				isEvent(EventCode.ResourceID);
	}


	public ResponseType getResponse()
	{
		ResponseType response = this.response;
		return response;
	}


	public abstract void writeBody(OutputBuffer<XByteBuffer> output);


	/**
	 * Encode envelope into the compression buffer.
	 */
	public abstract void encode(@Nullable SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer);


	@Nullable
	public ResponseFieldSet[] getFieldSets()
	{
		return null;
	}// getFieldSets


	@Override
	public String toString()
	{
		// Produces text such as a class name followed by "[server=0; client=3; seq=42]".
		return response.getClass().getSimpleName() + '[' +
				"server=" + serverIndex + "; " +
				"client=" + response.clientIndex + "; " +
				"seq=" + response.getSequence() +
				']';
	}


	/**
	 * Two envelopes are equal when they have the same runtime class, the same server index and
	 * equal responses. Two null responses also match.
	 */
	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		XResponseEnvelope genericResponse = (XResponseEnvelope) obj;

		if (serverIndex != genericResponse.serverIndex) return false;
		return (response != null) ? response.equals(genericResponse.response) : genericResponse.response == null;
	}


	/**
	 * Combines the same two fields that equals uses. For example, a response hash of 10 with
	 * server 2 gives 31 * 10 + 2 = 312, and a null response hashes as 0.
	 */
	@Override
	public int hashCode()
	{
		int result = (response != null) ? response.hashCode() : 0;
		result = 31 * result + serverIndex;
		return result;
	}

}
