/*
 * Converts the XInput GetSelectedExtensionEvents reply between the raw wire bytes, a compressed
 * forwarder stream, and the reply record. The reply holds two lists of 32-bit event classes: one
 * for this client and one for all clients, with their counts at the start of the body. The wire
 * form places 20 pad bytes between the counts and the lists, while the compressed form has no
 * padding and takes the client index and sequence number from caches. getSize must match
 * writeBody, because the envelope reserves getSize() - 8 bytes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetSelectedExtensionEventsReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

//
//****************************************************************************
/**
* {@code XInputGetSelectedExtensionEventsReply}
*/
//============================================================================
public final class XInputGetSelectedExtensionEventsReplyEnvelope
	extends XReplyEnvelope<RawXInputGetSelectedExtensionEventsReply>
	{
	/**
	 * Registers this reply under XINPUT and GetSelectedExtensionEvents, and forwards each call to
	 * the static methods. readBody ignores the detail byte.
	 */
	public final static IReplyFactory<RawXInputGetSelectedExtensionEventsReply> factory =
		new IReplyFactory<RawXInputGetSelectedExtensionEventsReply>()
			{
			@Override
			public OpCode getMajorOpCode() { return OpCode.XINPUT; }

			@Override
			public Enum getMinorOpCode() { return XInputOpCode.XInputGetSelectedExtensionEvents; }

			@Override
			public XInputGetSelectedExtensionEventsReplyEnvelope create(int serverIndex,
				RawXInputGetSelectedExtensionEventsReply reply)
				{
				return new XInputGetSelectedExtensionEventsReplyEnvelope(reply, serverIndex);
				}

			@Override
			public XInputGetSelectedExtensionEventsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
				long sequenceNumber, int length, XByteBuffer buffer)
				{
				return XInputGetSelectedExtensionEventsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber,
					length, buffer);
				}

			@Override
			public XInputGetSelectedExtensionEventsReplyEnvelope decode(int serverIndex,
				SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
				{
				return XInputGetSelectedExtensionEventsReplyEnvelope.decode(serverIndex, requestCache, clientCache,
					buffer);
				}
			};

	/**
	 * Returns 32 fixed bytes plus 4 per class in either list. For example, 2 and 3 classes give 32
	 * + 8 + 12 = 52.
	 */
	public static int getSize(RawXInputGetSelectedExtensionEventsReply reply)
		{
		int size = 32;
		size += 4 * reply.thisClientList.length;
		size += 4 * reply.allClientList.length;
		return size;
		}

	public static XInputGetSelectedExtensionEventsReplyEnvelope create(int serverIndex, int clientIndex,
		long sequenceNumber, int thisClient, int allClients, int[] thisClientList, int[] allClientList)
		{
		RawXInputGetSelectedExtensionEventsReply reply =
			new RawXInputGetSelectedExtensionEventsReply(clientIndex, sequenceNumber, thisClient, allClients,
				thisClientList, allClientList);
		return new XInputGetSelectedExtensionEventsReplyEnvelope(reply, serverIndex);
		}

	public static XInputGetSelectedExtensionEventsReplyEnvelope readBody(int serverIndex, int clientIndex,
		long sequenceNumber, int length, XByteBuffer buffer)
		{
		int thisClient = buffer.getINT16asInt();
		int allClients = buffer.getINT16asInt();
		// Both counts are signed 16-bit reads. Negative counts, or a combined count above length,
		// are rejected before the arrays are allocated.
		if (thisClient < 0 || allClients < 0 || thisClient + allClients > length)
			throw new IllegalArgumentException("invalid class list length: " + thisClient + ", " + allClients);
		// Two 2-byte counts and 20 pad bytes make the fixed 24-byte part of the body.
		buffer.skipPAD8(20);
		int[] thisClientList = new int[thisClient];
		// The lists must be read in this order, this client's list then all clients' list, because
		// they lie back to back with no separator.
		buffer.getLISTofCARD32asInt(thisClientList);
		int[] allClientList = new int[allClients];
		buffer.getLISTofCARD32asInt(allClientList);
		RawXInputGetSelectedExtensionEventsReply reply =
			new RawXInputGetSelectedExtensionEventsReply(clientIndex, sequenceNumber, thisClient, allClients,
				thisClientList, allClientList);
		return new XInputGetSelectedExtensionEventsReplyEnvelope(reply, serverIndex);
		}

	/**
	 * Counts are written from thisClient and allClients, but the lists are written in full. Each
	 * count must equal its list's length for a reader to split the lists correctly.
	 */
	public static void writeBody(RawXInputGetSelectedExtensionEventsReply response, XByteBuffer buffer)
		{
		buffer.putINT16asInt(response.thisClient);
		buffer.putINT16asInt(response.allClients);
		buffer.putPAD8(20);
		buffer.putLISTofCARD32asInt(response.thisClientList);
		buffer.putLISTofCARD32asInt(response.allClientList);
		}

	public static XInputGetSelectedExtensionEventsReplyEnvelope decode(int serverIndex,
		SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
		// Reads what encode writes, in the same order, with no padding. Each count sets how many
		// values its list decodes.
		int thisClient = buffer.decodeINT16asInt();
		int allClients = buffer.decodeINT16asInt();
		int[] thisClientList = buffer.decodeLISTofCARD32asInt(thisClient);
		int[] allClientList = buffer.decodeLISTofCARD32asInt(allClients);
		RawXInputGetSelectedExtensionEventsReply reply =
			new RawXInputGetSelectedExtensionEventsReply(clientCache.index, requestCache.sequenceNumber, thisClient,
				allClients, thisClientList, allClientList);
		return new XInputGetSelectedExtensionEventsReplyEnvelope(reply, serverIndex);
		}

	public static void encode(RawXInputGetSelectedExtensionEventsReply response,
		SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
		{
		buffer.encodeINT16asInt(response.thisClient);
		buffer.encodeINT16asInt(response.allClients);
		// The lists follow the counts directly, and decode relies on those counts to find the
		// boundary between them.
		buffer.encodeLISTofCARD32asInt(response.thisClientList);
		buffer.encodeLISTofCARD32asInt(response.allClientList);
		}

	//========================================================================================
	{/* Envelope implementation */}
	//========================================================================================

	public XInputGetSelectedExtensionEventsReplyEnvelope(RawXInputGetSelectedExtensionEventsReply reply,
		int serverIndex)
		{
		super(reply, serverIndex);
		}

	@Override
	public int getSize()
		{
		return getSize(response);
		}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
		{
		// The fixed 32 bytes less 8 not written here leaves the 24-byte counts-and-pad block. With
		// 2 and 3 classes this reserves 52 - 8 = 44 bytes.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
		}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
		{
		encode(response, requestCache, clientCache, buffer);
		}
	}// class XInputGetSelectedExtensionEventsReplyEnvelope
