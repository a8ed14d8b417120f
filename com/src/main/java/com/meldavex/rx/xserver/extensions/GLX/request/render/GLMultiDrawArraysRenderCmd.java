/*
 * Executes a multi-draw-arrays render request from array data carried inside the request. run
 * clears the four client array states, borrows a pooled direct buffer sized to the data, has
 * getData fill it in native byte order, and flips it for reading. handleEnabledArrays then walks
 * the array descriptors, enabling each client state once, checking each slice's extent and
 * pointing GL at successive slices, and returns a bit mask of what it enabled. After one draw
 * call, disableArrays clears just those states, and the finally block returns the buffer to the
 * pool.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiDrawArrays;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

public class GLMultiDrawArraysRenderCmd implements GLRenderCmd {
    /**
     * Decoded request; its data bytes hold the arrays back to back, each taking numVals times
     * nrows elements of its data type.
     */
    private final RawGLrop_MultiDrawArrays cmd;

    public GLMultiDrawArraysRenderCmd(RawGLrop_MultiDrawArrays cmd) {
        this.cmd = cmd;
    }
    // Copies the array data into destination, swapping each element by its type size when the client byte order differs
    private static ByteBuffer getData(ByteOrder order, ByteBuffer destination, RawGLrop_MultiDrawArrays cmd) {
        // When the orders already match no element needs swapping, so the whole request is copied
        // in one bulk put.
        if(order == destination.order()){
            destination.put(cmd.data);
            return destination;
        }
        // Typed gets through src decode in the client order and typed puts through dst encode in
        // the destination order, which reverses each element's bytes.
        XByteBuffer src = new XByteBuffer(ByteBuffer.wrap(cmd.data));
        src.order(order);
        XByteBuffer dst = new XByteBuffer(destination);
        dst.order(destination.order());
        // Byte offset of the current array, used for both source and destination so each array
        // lands at the offset it had in the request.
        int pos = 0;
        for(RawMultiDrawARRAY_INFO info:cmd.ainfoList){
            // The type size picks the element width to swap by; a 4-byte element with bytes 01 02
            // 03 04 read in one order is written back as 04 03 02 01.
            int typeSize = GLXRenderOpcode.typeSize(info.dataType);
            src.position(pos);
            dst.position(pos);
            switch(typeSize){
                // Single-byte elements have no byte order, so this case copies them unchanged.
                case 1:
                    byte[] array1 = new byte[info.numVals];
                    // Each row moves numVals elements, so the loop moves numVals times nrows
                    // elements for this array.
                    for(int i = 0;i < cmd.nrows;++i){
                        src.get(array1);
                        dst.put(array1);
                    }
                    break;
                case 2:
                    short[] array2 = new short[info.numVals];
                    for(int i = 0;i < cmd.nrows;++i){
                        src.get(array2);
                        dst.put(array2);
                    }
                    break;
                case 4:
                    int[] array3 = new int[info.numVals];
                    for(int i = 0;i < cmd.nrows;++i){
                        src.get(array3);
                        dst.put(array3);
                    }
                    break;
                // Eight-byte elements are moved as longs, which reverses all eight bytes without
                // interpreting them as floating-point values.
                case 8:
                    long[] array4 = new long[info.numVals];
                    for(int i = 0;i < cmd.nrows;++i){
                        src.get(array4);
                        dst.put(array4);
                    }
                    break;
                // Any other size aborts the request with an exception; the finally block in run
                // still returns the pooled buffer.
                default:
                    throw new IllegalStateException("glMultiDrawArrays: unexpected type size: " + info.dataType);
            }
            // Advances to the next array; for example, 3 four-byte values per row over 10 rows
            // moves the offset by 3*10*4 = 120 bytes.
            pos += info.numVals*cmd.nrows*typeSize;
        }
        // Leaves the position at the full data length, as the bulk put in the matching-order
        // branch does, so the flip in run sets the limit to cover every array.
        dst.position(cmd.data.length);
        return dst.getBuffer();
    }

    // Ensures the vertices read through a client array pointer lie within the request data
    private static void checkArrayExtent(ByteBuffer ptr, RawMultiDrawARRAY_INFO ainfo, int vertexCount){
        // Widened to long before multiplying so large counts cannot overflow int, and a negative
        // vertex count counts as zero; for example, 4-byte values, numVals 3 and 100 vertices need
        // 1200 bytes between position and limit.
        long extent = (long) GLXRenderOpcode.typeSize(ainfo.dataType) * ainfo.numVals * Math.max(vertexCount, 0);
        // A negative numVals is rejected on its own, because it would make the extent negative and
        // pass the size test.
        if(ainfo.numVals < 0 || extent > ptr.limit() - ptr.position()){
            throw new IllegalStateException("glMultiDrawArrays: array data exceeds request length");
        }
    }

    // Sets up the client array pointers and returns a mask of the client states that were enabled
    private int handleEnabledArrays(@NotNull IGLRender gl,@NotNull ByteBuffer ptr){
        // Bits 0x01, 0x02, 0x04 and 0x10 record the vertex, normal, color and texture coordinate
        // states, so each is enabled at most once even when several descriptors share an array
        // type.
        int bits = 0;
        for(int i = 0;i < cmd.narrays;++i){
            RawMultiDrawARRAY_INFO ainfo = cmd.ainfoList[i];
            if(ainfo.arrayType == GLConstants.GL_VERTEX_ARRAY.getValue()){
                if((bits & 0x01) == 0){
                    bits |= 0x01;
                    gl.glEnableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
                }
                checkArrayExtent(ptr, ainfo, cmd.nrows);
                // Stride 0 marks the slice as tightly packed, and the current position marks where
                // this array's slice begins.
                gl.glVertexPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
            } else if(ainfo.arrayType == GLConstants.GL_NORMAL_ARRAY.getValue()){
                if((bits & 0x02) == 0){
                    bits |= 0x02;
                    gl.glEnableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
                }
                checkArrayExtent(ptr, ainfo, cmd.nrows);
                // Normal pointers take no component count, so numVals only affects the extent
                // check and the advance below.
                gl.glNormalPointer(ainfo.dataType, 0, ptr, ptr.position());
            } else if(ainfo.arrayType == GLConstants.GL_COLOR_ARRAY.getValue()){
                if((bits & 0x04) == 0){
                    bits |= 0x04;
                    gl.glEnableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
                }
                checkArrayExtent(ptr, ainfo, cmd.nrows);
                gl.glColorPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
            } else if(ainfo.arrayType == GLConstants.GL_TEXTURE_COORD_ARRAY.getValue()){
                if((bits & 0x10) == 0){
                    bits |= 0x10;
                    gl.glEnableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
                }
                checkArrayExtent(ptr, ainfo, cmd.nrows);
                gl.glTexCoordPointer(ainfo.numVals, ainfo.dataType, 0, ptr, ptr.position());
            }
            // The position moves past the slice for every descriptor, including types no branch
            // matches, so later arrays still start at the offsets getData wrote.
            int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType);
            ptr.position(ptr.position() + typeSize*ainfo.numVals*cmd.nrows);
        }
        return bits;
    }
    /**
     * Clears all four client array states so arrays left enabled by earlier commands do not feed
     * this draw.
     */
    private void disableAllArrays(IGLRender gl){
        gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
        gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
    }
    /**
     * Clears only the states recorded in the mask from handleEnabledArrays, leaving the others as
     * they are.
     */
    private void disableArrays(IGLRender gl,int bits){
        if((bits & 0x01) != 0){
            gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
        }
        if((bits & 0x02) != 0){
            gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
        }
        if((bits & 0x04) != 0){
            gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
        }
        if((bits & 0x10) != 0){
            gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
        }
    }
    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        int bits;
        // Starts null so the finally block can tell whether a buffer was ever checked out.
        ByteBuffer ptr = null;
        // Runs before the try, so an exception here leaves no pooled buffer to return.
        disableAllArrays(gl);
        try {
            ptr = DirectByteBufferPool.getInstance().checkOut(cmd.data.length);
            // Native order makes getData swap elements only when the client's byte order differs
            // from it.
            ptr.order(ByteOrder.nativeOrder());
            ptr = getData(threadData.getClientByteOrder(),ptr,cmd);
            // Flipping sets the limit to the bytes written and the position to zero, so
            // handleEnabledArrays starts reading at the first array.
            ptr.flip();
            bits = handleEnabledArrays(gl,ptr);
            // Single-element first and count arrays describe one range, hence the draw count of 1
            // below.
            final int[] first = new int[1];
            final int[] count = new int[1];
            first[0] = 0;
            count[0] = cmd.nrows;
            // Draws a single range that starts at vertex 0 and covers nrows vertices.
            gl.glMultiDrawArrays(cmd.mode, first, count, 1);
            // Runs only when the draw returns normally; the next multi-draw command starts by
            // clearing all four states anyway.
            disableArrays(gl,bits);
        } finally {
            // Returns the buffer to the pool whether or not a step threw; the null test covers a
            // checkout that never completed.
            if(ptr != null){
                DirectByteBufferPool.getInstance().checkIn(ptr);
            }
        }
    }
}
