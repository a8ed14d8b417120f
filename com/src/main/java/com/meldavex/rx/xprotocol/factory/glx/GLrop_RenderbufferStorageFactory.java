/*
 * Converts the RenderbufferStorage GLX render command between its four-field body and a
 * RawGLrop_RenderbufferStorage object. Target and internal format are unsigned 32-bit values held
 * in ints, and width and height are signed 32-bit values. All four are grouped into a
 * RawGL_RenderbufferStorage that the command carries as one storage value. readBody and writeBody
 * handle the plain byte form, while decode and encode handle the compressed form. In both pairs
 * the reader and the writer must use the same order: target, internal format, width, height.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_RenderbufferStorage;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RenderbufferStorage;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory for a Render Command in the GLX Extension
 */
@GLXRenderFactory (RawGLrop_RenderbufferStorage.class)
public final class GLrop_RenderbufferStorageFactory implements IRenderCmdFactory<RawGLrop_RenderbufferStorage> 
{

    // Shared instance; the class keeps no state between calls.
    public static final GLrop_RenderbufferStorageFactory instance = new GLrop_RenderbufferStorageFactory ();

	@Override
	public RawGLrop_RenderbufferStorage readBody (int length, XByteBuffer buffer) 
	{
        // The fields are read in wire order into locals, because the storage object needs all four
        // values before the command can be built.
        final int storage_target = buffer.getCARD32asInt();
        final int storage_internalformat = buffer.getCARD32asInt();
        final int storage_width = buffer.getINT32();
        final int storage_height = buffer.getINT32();
        final RawGL_RenderbufferStorage storage = new RawGL_RenderbufferStorage (storage_target,
        		storage_internalformat, storage_width, storage_height);

		return new RawGLrop_RenderbufferStorage (GLXRenderOpcode.X_GLrop_RenderbufferStorage, length, storage);
	}

	@Override
	public void writeBody (RawGLrop_RenderbufferStorage cmd, XByteBuffer buffer) 
	{
        // Writes the nested storage fields in the order readBody read them, with the same
        // signedness for each field; a null cmd.storage would throw a NullPointerException on the
        // first access.
        buffer.putCARD32asInt (cmd.storage.target);
        buffer.putCARD32asInt (cmd.storage.internalformat);
        buffer.putINT32 (cmd.storage.width);
        buffer.putINT32 (cmd.storage.height);
	}

	@Override
	public RawGLrop_RenderbufferStorage decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer)
	{
        final int storage_target = decodeBuffer.decodeCARD32asInt ();
        final int storage_internalformat = decodeBuffer.decodeCARD32asInt ();
        final int storage_width = decodeBuffer.decodeINT32 ();
        final int storage_height = decodeBuffer.decodeINT32 ();
        // Groups the fields the same way readBody does, so both paths produce commands of the same
        // shape, and either writer can serialize them.
        final RawGL_RenderbufferStorage storage = new RawGL_RenderbufferStorage(storage_target,
        		storage_internalformat, storage_width, storage_height);
        
		return new RawGLrop_RenderbufferStorage (GLXRenderOpcode.X_GLrop_RenderbufferStorage, length, storage);
	}

	@Override
	public void encode (RawGLrop_RenderbufferStorage cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) 
	{
        encodeBuffer.encodeCARD32asInt (cmd.storage.target);
        encodeBuffer.encodeCARD32asInt (cmd.storage.internalformat);
        encodeBuffer.encodeINT32 (cmd.storage.width);
        encodeBuffer.encodeINT32 (cmd.storage.height);
	}

}
