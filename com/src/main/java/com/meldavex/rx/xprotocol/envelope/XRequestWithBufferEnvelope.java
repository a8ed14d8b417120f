/*
 * Wraps a request together with a byte range of a shared XByteBuffer, so the body can be sent
 * again by copying the raw bytes. The envelope keeps its own reference count, which starts at 1,
 * and holds one buffer reference until that count reaches zero.
 */
package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;

import java.nio.ByteOrder;

import org.jetbrains.annotations.Nullable;

public abstract class XRequestWithBufferEnvelope<RequestType extends RawRequest> extends XRequestEnvelope<RequestType>
{
	@Nullable
	private XByteBuffer buffer;
	private final int position;
	private final int limit;
	private int references = 1;


	public XRequestWithBufferEnvelope(RequestType request, XByteBuffer buffer, int position, int limit)
	{
		super(request);
		this.buffer = buffer;
		this.position = position;
		this.limit = limit;
		buffer.addRef();
	}


	@Override
	public final void addRef()
	{
		references += 1;
	}


	@Override
	public final void release()
	{
		if (references == 0) throw new IllegalStateException();
		references -= 1;
		if (references == 0)
		{
			buffer.release();
			buffer = null;
		}
	}


	public final void writeBodyUsingBuffer(OutputBuffer<XByteBuffer> output)
	{
		// Reserves the message size minus the 4-byte header. It then copies bytes from position up
		// to limit out of a duplicate, so the shared buffer's position and limit stay as they
		// were. The duplicate is released even if the copy fails.
		XByteBuffer dest = output.need(getSize() - 4);
		XByteBuffer src = buffer.duplicate();
		try
		{
			src.position(position);
			src.limit(limit);
			dest.put(src);
		}
		finally
		{
			src.release();
		}
	}


	protected final ByteOrder getBufferByteOrder()
	{
		return buffer.order();
	}

}
