package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;

/**
 * Envelope for an X reply message. An X reply message consists of a fixed
 * length header plus a variable number of pad bytes used to make the entire
 * message a multiple of 4 bytes.
 * <p>
 * Length fields in the header of the form fieldname_len are in units of 4-byte
 * words.
 */
public abstract class XReplyEnvelope<ReplyType extends RawReply> extends XResponseEnvelope<ReplyType>
{

	protected XReplyEnvelope(ReplyType reply, int serverIndex)
	{
		super(reply, serverIndex);
	}

	public final RawReply getReply()
	{
		// Widens the typed response to RawReply for callers that do not know the concrete reply
		// type.
		RawReply reply = response;
		return reply;
	}
}
