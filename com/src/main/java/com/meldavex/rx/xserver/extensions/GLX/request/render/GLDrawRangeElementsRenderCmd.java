/*
 * Replays a client's glDrawRangeElements render request on the server's GL. run validates the
 * request's sizes with checkSizes, clears the four classic client arrays, then copies the packed
 * vertex data and the index list into pooled direct buffers in native byte order, swapping bytes
 * through XByteBuffer when the client's order differs. handleEnabledArrays walks the copied data,
 * enabling each named array and pointing it at its slice, and returns a bit mask that
 * disableArrays uses after the draw to turn the same arrays off. Both pooled buffers go back to
 * the pool in a finally block.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawRangeElements;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public class GLDrawRangeElementsRenderCmd implements GLRenderCmd
{
    /**
     * Decoded request whose data, ainfoList, index arrays, count and type drive every step of run.
     */
    private final RawGLrop_DrawRangeElements cmd;

    public GLDrawRangeElementsRenderCmd(RawGLrop_DrawRangeElements cmd)
    {
        this.cmd = cmd;
    }

    /**
     * Writes the request's indices into bb, whose order is native. When the client order matches,
     * the array for the index type is put as is; otherwise the already decoded values go through
     * an XByteBuffer view set to bb's order. If the orders match and the type is none of the three
     * unsigned types, nothing is written.
     */
    private static ByteBuffer getIndices(final ByteOrder order,
                                         final ByteBuffer bb,
                                         final RawGLrop_DrawRangeElements cmd)
    {
        ByteBuffer destination;
        if (order == bb.order())
        {
            destination = bb;
            if (cmd.type == GLConstants.GL_UNSIGNED_BYTE.getValue())
            {
                destination.put(cmd.bindices);
            }
            else if (cmd.type == GLConstants.GL_UNSIGNED_SHORT.getValue())
            {
                for (short sindice : cmd.sindices)
                {
                    destination.putShort(sindice);
                }
            }
            else if (cmd.type == GLConstants.GL_UNSIGNED_INT.getValue())
            {
                for (int indice : cmd.indices)
                {
                    destination.putInt(indice);
                }
            }
        }
        else
        {
            XByteBuffer dst = new XByteBuffer(bb);
            dst.order(bb.order());
            if (cmd.type == GLConstants.GL_UNSIGNED_BYTE.getValue())
            {
                dst.put(cmd.bindices);
            }
            else if (cmd.type == GLConstants.GL_UNSIGNED_SHORT.getValue())
            {
                dst.put(cmd.sindices);
            }
            else
            {
                dst.put(cmd.indices);
            }
            // Sets the position to count times the index size, e.g. 10 GL_UNSIGNED_SHORT indices
            // give 20, so the caller's flip leaves a limit covering exactly the index bytes.
            dst.position(cmd.count * GLXRenderOpcode.typeSize(cmd.type));
            destination = dst.getBuffer();
        }
        return destination;
    }

    /**
     * Copies cmd.data into bb. With matching orders the bytes go in as is; otherwise each array
     * block is read in the client order and rewritten in bb's order at its own element width, so
     * byte swapping follows each array's data type. Either way the returned buffer's position ends
     * at cmd.data.length.
     */
    private static ByteBuffer getData(ByteOrder order, ByteBuffer bb, RawGLrop_DrawRangeElements cmd)
    {
        ByteBuffer destination;
        if (order == bb.order())
        {
            destination = bb;
            destination.put(cmd.data);
        }
        else
        {
            XByteBuffer src = new XByteBuffer(ByteBuffer.wrap(cmd.data));
            src.order(order);
            XByteBuffer dst = new XByteBuffer(bb);
            dst.order(bb.order());
            // Byte offset of the current array block, shared by source and destination because
            // swapping keeps every element's size.
            int pos = 0;
            for (RawMultiDrawARRAY_INFO info : cmd.ainfoList)
            {
                int typeSize = GLXRenderOpcode.typeSize(info.dataType);
                src.position(pos);
                dst.position(pos);
                // The element width picks the Java array type, so the XByteBuffer get and put swap
                // by that width; a block of count vertices with numVals values each is moved one
                // vertex at a time. Any width other than 1, 2, 4 or 8 stops the request with an
                // exception.
                switch (typeSize)
                {
                    case 1:
                    {
                        byte[] array = new byte[info.numVals];
                        for (int i = 0; i < cmd.count; i++)
                        {
                            src.get(array);
                            dst.put(array);
                        }
                        break;
                    }
                    case 2:
                    {
                        short[] array = new short[info.numVals];
                        for (int i = 0; i < cmd.count; i++)
                        {
                            src.get(array);
                            dst.put(array);
                        }
                        break;
                    }
                    case 4:
                    {
                        int[] array = new int[info.numVals];
                        for (int i = 0; i < cmd.count; i++)
                        {
                            src.get(array);
                            dst.put(array);
                        }
                    break;
                    }
                    case 8:
                    {
                        long[] array = new long[info.numVals];
                        for (int i = 0; i < cmd.count; i++)
                        {
                            src.get(array);
                            dst.put(array);
                        }
                    break;
                    }
                    default:
                        throw new IllegalStateException("glDrawRangeElements: unexpected type size: " + info.dataType);
                }
                // The next block starts after this one: e.g. 3 floats per vertex, count 8 and size
                // 4 give 96 bytes, so the next array begins 96 bytes later.
                pos += info.numVals * cmd.count * typeSize;
            }
            // Sets the position to the full data length so the caller's flip gives a limit of
            // cmd.data.length, as on the matching-order path.
            dst.position(cmd.data.length);
            destination = dst.getBuffer();
        }
        return destination;
    }

    /**
     * Rejects a request whose sizes cannot be met from its own payload, before any buffer is
     * checked out or GL state changes. It needs a non-negative count, narrays within ainfoList,
     * each numVals within the data length, the running total of array bytes within cmd.data, and
     * count no larger than the index array for the type.
     */
    private static void checkSizes(final RawGLrop_DrawRangeElements cmd)
    {
        if (cmd.count < 0 || cmd.narrays < 0 || cmd.narrays > cmd.ainfoList.length)
        {
            throw new IllegalStateException("glDrawRangeElements: invalid count or number of arrays");
        }
        // The total is a long so numVals times count times size cannot wrap: e.g. numVals 4, count
        // 100000000 and size 8 give 3.2 billion, beyond int range, which the comparison with the
        // data length then rejects.
        long total = 0;
        for (RawMultiDrawARRAY_INFO info : cmd.ainfoList)
        {
            if (info.numVals < 0 || info.numVals > cmd.data.length)
            {
                throw new IllegalStateException("glDrawRangeElements: invalid number of values: " + info.numVals);
            }
            int typeSize = GLXRenderOpcode.typeSize(info.dataType);
            total += (long) info.numVals * cmd.count * typeSize;
            if (total > cmd.data.length)
            {
                throw new IllegalStateException("glDrawRangeElements: array data exceeds request length");
            }
        }
        // For an index type other than the three unsigned types no array length limits count, so
        // only the byte-size test below applies.
        int available = Integer.MAX_VALUE;
        if (cmd.type == GLConstants.GL_UNSIGNED_BYTE.getValue())
        {
            available = cmd.bindices.length;
        }
        else if (cmd.type == GLConstants.GL_UNSIGNED_SHORT.getValue())
        {
            available = cmd.sindices.length;
        }
        else if (cmd.type == GLConstants.GL_UNSIGNED_INT.getValue())
        {
            available = cmd.indices.length;
        }
        // The second test keeps the index buffer size, which run computes as count times the index
        // size, inside int range.
        if (cmd.count > available
            || (long) cmd.count * GLXRenderOpcode.typeSize(cmd.type) > Integer.MAX_VALUE)
        {
            throw new IllegalStateException("glDrawRangeElements: index count exceeds request length");
        }
    }

    /**
     * Enables the first narrays arrays and points each at consecutive slices of ptr, which must
     * sit at the start of the copied data; each block is count vertices long, so ptr's position
     * moves past it after the pointer call. The result has bit 1 for vertex, 2 for normal, 4 for
     * color and 16 for texture coordinates; array types outside these four are skipped without
     * moving ptr.
     */
    private int handleEnabledArrays(@NotNull final IGLRender gl, @NotNull final ByteBuffer ptr)
    {
        int bits = 0;
        for (int i = 0; i < cmd.narrays; i++)
        {
            RawMultiDrawARRAY_INFO ainfo = cmd.ainfoList[i];
            if (ainfo.arrayType == GLConstants.GL_VERTEX_ARRAY.getValue())
            {
                // Enables a kind only on its first entry; a repeated entry of the same kind
                // re-points that array at its own later block.
                if ((bits & 1) == 0)
                {
                    bits |= 1;
                    gl.glEnableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
                }
                // The offset is ptr's current position, the start of this array's block, with
                // stride 0 meaning tightly packed values.
                gl.glVertexPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
                int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType);
                // Moves on by count times the per-vertex size.
                ptr.position(ptr.position() + cmd.count * typeSize * ainfo.numVals);
            }
            else if (ainfo.arrayType == GLConstants.GL_NORMAL_ARRAY.getValue())
            {
                if ((bits & 2) == 0)
                {
                    bits |= 2;
                    gl.glEnableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
                }
                gl.glNormalPointer(ainfo.dataType, 0, ptr, ptr.position());
                int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType);
                // glNormalPointer takes no size argument, but numVals still sizes the block that
                // is skipped.
                ptr.position(ptr.position() + cmd.count * typeSize * ainfo.numVals);
            }
            else if (ainfo.arrayType == GLConstants.GL_COLOR_ARRAY.getValue())
            {
                if ((bits & 4) == 0)
                {
                    bits |= 4;
                    gl.glEnableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
                }
                gl.glColorPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
                int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType);
                ptr.position(ptr.position() + cmd.count * typeSize * ainfo.numVals);
            }
            else if (ainfo.arrayType == GLConstants.GL_TEXTURE_COORD_ARRAY.getValue())
            {
                if ((bits & 16) == 0)
                {
                    bits |= 16;
                    gl.glEnableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
                }
                gl.glTexCoordPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
                int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType);
                ptr.position(ptr.position() + cmd.count * typeSize * ainfo.numVals);
            }
        }
        return bits;
    }
    /**
     * Clears all four client arrays before the draw so arrays left enabled by earlier requests are
     * not drawn with this request's pointers.
     */
    private void disableAllArrays(final IGLRender gl)
    {
        gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
    }

    /**
     * Disables only the kinds marked in bits by handleEnabledArrays, leaving other client state as
     * it is.
     */
    private void disableArrays(final IGLRender gl, final int bits)
    {
        if ((bits & 1) != 0)
        {
            gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
        }
        if ((bits & 2) != 0)
        {
            gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
        }
        if ((bits & 4) != 0)
        {
            gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
        }
        if ((bits & 16) != 0)
        {
            gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
        }
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        ByteBuffer ptr = null;
        ByteBuffer indices = null;
        // Validation comes first, so a bad request throws before any pool checkout or GL state
        // change.
        checkSizes(cmd);
        disableAllArrays(gl);
        try
        {
            // Pooled direct buffer sized to the raw vertex data; it is returned in the finally
            // block.
            ptr = DirectByteBufferPool.getInstance().checkOut(cmd.data.length);
            ptr.order(ByteOrder.nativeOrder());
            // ptr takes the buffer getData returns, and that is the buffer later checked in.
            ptr = getData(threadData.getClientByteOrder(), ptr, cmd);
            // flip sets the limit to the bytes written and the position to zero, so
            // handleEnabledArrays starts at the first array block.
            ptr.flip();
            int bits = handleEnabledArrays(gl, ptr);

            // cmd.count indices
            indices = DirectByteBufferPool.getInstance().checkOut(cmd.count * GLXRenderOpcode.typeSize(cmd.type));
            indices.order(ByteOrder.nativeOrder());
            indices = getIndices(threadData.getClientByteOrder(), indices, cmd);
            // flip makes the index buffer readable from offset 0 up to count times the index size
            // for the draw call.
            indices.flip();

            // The array pointers set in handleEnabledArrays refer into ptr, so ptr must stay
            // checked out until this draw has run; finally returns it only afterwards.
            gl.glDrawRangeElements(cmd.mode,
                                   cmd.start,
                                   cmd.end,
                                   cmd.count,
                                   cmd.type,
                                   indices);
            // Turns off exactly the arrays this request enabled.
            disableArrays(gl, bits);
        }
        finally
        {
            // The null checks cover a failure before a checkout, when nothing was taken from the
            // pool.
            if (ptr != null)
            {
                DirectByteBufferPool.getInstance().checkIn(ptr);
            }

            if (indices != null)
                DirectByteBufferPool.getInstance().checkIn(indices);
        }
    }
}
