/*
 * Replays a DrawArrays render request and supplies the static helpers that the EXT variant reuses.
 * run copies the interleaved bytes into a pooled native-order buffer through getData, which first
 * validates sizes with checkDataLength and converts values one by one when the client's byte order
 * differs. handleEnabledArrays binds the enabled descriptors, enabling each array kind once, and
 * returns a bit mask of what it enabled. After glDrawArrays, disableClientState turns off exactly
 * those kinds, and the buffer is always checked back in.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawArrays;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawArrays command.
 *
 * @see GLRenderCmd
 */
public class GLDrawArraysRenderCmd implements GLRenderCmd {
    /**
     * This is the decoded request, and this class only reads it.
     */
    private final RawGLrop_DrawArrays cmd;

    public GLDrawArraysRenderCmd(RawGLrop_DrawArrays cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
         ByteBuffer buffer = null;
         try {
            buffer = DirectByteBufferPool.getInstance().checkOut(cmd.data.length);
            // This must precede getData, which makes a straight copy only when this order equals
            // the client's order.
            buffer.order(ByteOrder.nativeOrder());
            int stride = getStride(cmd.ainfoList);
            // getData may hand back a different buffer object, so the result replaces buffer and
            // the finally block checks in the buffer in use.
            buffer = getData(threadData.getClientByteOrder(), buffer, cmd.nArrayElements, cmd.ainfoList, cmd.data);
            // After the flip the position is 0, the first array's offset, and the limit is
            // data.length.
            buffer.flip();
            int bits = handleEnabledArrays(buffer, gl, stride);

            // glDrawArrays reads the client arrays now, so it must run before the buffer is
            // returned to the pool in finally.
            gl.glDrawArrays(cmd.mode.value, 0, cmd.nArrayElements);

            // Only the kinds recorded in bits are disabled, so any client array this command did
            // not enable keeps its previous state.
            disableClientState(gl, bits);
        }finally {
            if (buffer != null)
                DirectByteBufferPool.getInstance().checkIn(buffer);
        }
    }

    /**
     * Bit meanings match handleEnabledArrays: 1 vertex, 2 normal, 4 color, 8 index, 0x10 texture
     * coordinates, 0x20 edge flag, 0x40 secondary color and 0x80 fog coordinate. With bits 0x05,
     * only the vertex and color arrays are disabled.
     */
    private void disableClientState(@NotNull IGLRender gl, int bits) {
        if((bits & 1) != 0)
            gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
        if((bits & 2) != 0)
            gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
        if((bits & 4) != 0)
            gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
        if((bits & 8) != 0)
            gl.glDisableClientState(GLConstants.GL_INDEX_ARRAY.getValue());
        if((bits & 0x10) != 0)
            gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
        if((bits & 0x20) != 0)
            gl.glDisableClientState(GLConstants.GL_EDGE_FLAG_ARRAY.getValue());
        if((bits & 0x40) != 0)
            gl.glDisableClientState(GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue());
        if((bits & 0x80) != 0)
            gl.glDisableClientState(GLConstants.GL_FOG_COORD_ARRAY.getValue());
    }

    /**
     * Binds the first nEnabledArrays descriptors in order, each at the buffer's current position.
     * After each one the position advances by that array's padded size, so the next descriptor
     * lands at its own offset within the element. Zero enabled arrays yields a mask of 0.
     */
    private int handleEnabledArrays(@NotNull ByteBuffer buffer, @NotNull IGLRender gl, int stride) {
        // bit mask of the client states enabled here, one bit per array kind
        int bits=0;
        // This rejects a count that would index past ainfoList. A negative count simply skips the
        // loop.
        if (cmd.nEnabledArrays > cmd.ainfoList.length)
            throw new IllegalStateException("glDrawArrays: invalid number of enabled arrays: " + cmd.nEnabledArrays);
        for (int i=0; i< cmd.nEnabledArrays; i++) {
            RawARRAY_INFO ainfo = cmd.ainfoList[i];
            if (ainfo.arrayType.value == GLConstants.GL_VERTEX_ARRAY.getValue()) {
                // A repeated array type enables its state only once. The later pointer call still
                // replaces the earlier one, so the last descriptor of a kind wins.
                if((bits & 1) == 0) {
                    bits |= 1;
                    gl.glEnableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
                }
                gl.glVertexPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_NORMAL_ARRAY.getValue()) {
                if((bits & 2) == 0) {
                    bits |= 2;
                    gl.glEnableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
                }
                gl.glNormalPointer(ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_COLOR_ARRAY.getValue()) {
                if((bits&4)==0) {
                    bits |= 4;
                    gl.glEnableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
                }
                gl.glColorPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_INDEX_ARRAY.getValue()) {
                if((bits&8)==0) {
                    bits |= 8;
                    gl.glEnableClientState(GLConstants.GL_INDEX_ARRAY.getValue());
                }
                gl.glIndexPointer(ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_TEXTURE_COORD_ARRAY.getValue()) {
                if ((bits&0x10)==0) {
                    bits |= 0x10;
                    gl.glEnableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
                }
                gl.glTexCoordPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_EDGE_FLAG_ARRAY.getValue()) {
                if((bits&0x20)==0) {
                    bits |= 0x20;
                    gl.glEnableClientState(GLConstants.GL_EDGE_FLAG_ARRAY.getValue());
                }
                gl.glEdgeFlagPointer(stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue()) {
                if((bits&0x40)==0) {
                    bits |= 0x40;
                    gl.glEnableClientState(GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue());
                }
                gl.glSecondaryColorPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
            }
            else if (ainfo.arrayType.value == GLConstants.GL_FOG_COORD_ARRAY.getValue()) {
                if((bits&0x80)==0) {
                    bits |= 0x80;
                    gl.glEnableClientState(GLConstants.GL_FOG_COORD_ARRAY.getValue());
                }
                gl.glFogCoordPointer(ainfo.dataType.value, stride, buffer, buffer.position());
            }

            // advance to the next array's data within the interleaved element
            int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType.value);
            // A descriptor whose type matches none of the branches is not bound, but its values
            // are still skipped here.
            buffer.position ( buffer.position() + GLXExtension.glxPad( typeSize * ainfo.numVals ) );
        }
        return bits;
    }

    /**
     * Returns the bytes per interleaved element: the sum of each descriptor's padded value size,
     * including descriptors that are not enabled. A vertex array of three 4-byte values and a
     * color array of four 1-byte values give glxPad(12) + glxPad(4). An empty list gives 0.
     */
    public static int getStride(@NotNull RawARRAY_INFO[] ainfoList) {
        int stride = 0;
        for(RawARRAY_INFO info: ainfoList){
            int typeSize = GLXRenderOpcode.typeSize( info. dataType.value );
            stride = stride + GLXExtension.glxPad( typeSize * info. numVals );
        }
        return stride;
    }

    /**
     * Throws IllegalStateException if nArrayElements or any numVals is negative. For a positive
     * count it also throws unless the data holds that many elements, measured both by the unpadded
     * element size and by the padded stride. Products are computed as long so large counts cannot
     * wrap around and pass. Example: a stride of 16 with 10 elements needs 160 bytes, so 150 bytes
     * are rejected. A count of 0 skips the length test.
     */
    private static void checkDataLength(int nArrayElements, @NotNull RawARRAY_INFO[] arrayInfo, @NotNull byte[] data) {
        if (nArrayElements < 0)
            throw new IllegalStateException("glDrawArrays: invalid element count: " + nArrayElements);
        long elementSize = 0;
        for (RawARRAY_INFO info : arrayInfo) {
            if (info.numVals < 0)
                throw new IllegalStateException("glDrawArrays: invalid number of values: " + info.numVals);
            elementSize += (long) GLXRenderOpcode.typeSize(info.dataType.value) * info.numVals;
        }
        if (nArrayElements > 0) {
            if (elementSize * nArrayElements > data.length
                    || (long) getStride(arrayInfo) * nArrayElements > data.length)
                throw new IllegalStateException("glDrawArrays: array data too short for " + nArrayElements + " elements");
        }
    }

    /**
     * Copies data into buffer, whose order the caller has already set, and leaves the position at
     * data.length so the caller can flip it.
     */
    public static ByteBuffer getData(ByteOrder clientByteOrder,@NotNull ByteBuffer buffer, int nArrayElements,@NotNull RawARRAY_INFO[] arrayInfo,@NotNull byte[] data) {
        checkDataLength(nArrayElements, arrayInfo, data);
        // When the orders match, the bytes are already laid out correctly for the buffer and go in
        // as one block.
        if (clientByteOrder==buffer.order()) {
            //all elements together
            buffer.put(data);
            return buffer;
        } else {
            //need to modify the data buffer with proper byte order swapping
            XByteBuffer xByteBuffer = new XByteBuffer(ByteBuffer.wrap(data));
            xByteBuffer.order(clientByteOrder);
            XByteBuffer xByteBufferp = new XByteBuffer(buffer);
            xByteBufferp.order(xByteBufferp.order());
            // offset is where the current descriptor's values start in the first element, and
            // position then steps by stride for each element. With stride 16, a descriptor at
            // offset 12 is read at 12, 28, 44 and so on.
            int offset=0;
            int stride = getStride(arrayInfo);
            for(RawARRAY_INFO info: arrayInfo){
                int position = offset;
                int typeSize = GLXRenderOpcode.typeSize( info. dataType.value );
                // Values are moved as whole units of the type's size, so each one is reordered as
                // a unit. Any size other than 1, 2, 4 or 8 throws.
                switch(typeSize){
                    case 1: {
                        // This array holds one element's worth of values for this descriptor and
                        // is reused for every element.
                        byte[] barray = new byte[info.numVals];
                        for(int i = 0; i< nArrayElements; i++){
                            xByteBuffer.position(position);
                            xByteBuffer.get(barray);
                            xByteBufferp.position(position);
                            xByteBufferp.put(barray);
                            position = position + stride;
                        }
                        break;
                    }
                    case 2: {
                        short[] sarray = new short[info.numVals];
                        for(int i=0; i< nArrayElements; i++){
                            xByteBuffer.position(position);
                            xByteBuffer.get(sarray);
                            xByteBufferp.position(position);
                            xByteBufferp.put(sarray);
                            position = position + stride;
                        }
                        break;
                    }
                    case 4: {
                        int[] iarray = new int[info.numVals];
                        for(int i=0; i< nArrayElements; i++){
                            xByteBuffer.position(position);
                            xByteBuffer.get(iarray);
                            xByteBufferp.position(position);
                            xByteBufferp.put(iarray);
                            position = position + stride;
                        }
                        break;
                    }
                    case 8: {
                        long[] larray = new long[info.numVals];
                        for(int i=0; i< nArrayElements; i++){
                            xByteBuffer.position(position);
                            xByteBuffer.get(larray);
                            xByteBufferp.position(position);
                            xByteBufferp.put(larray);
                            position = position + stride;
                        }
                        break;
                    }
                    default: throw new IllegalStateException("glDrawArrays: unexpected type size: "+typeSize);
                }
                offset = offset + GLXExtension.glxPad( typeSize * info. numVals );
            }
            // This moves to the same end position the direct-copy branch reaches, so after the
            // caller's flip both branches expose data.length bytes.
            xByteBufferp.position(data.length);
            return xByteBufferp.getBuffer();
        }
    }
}
