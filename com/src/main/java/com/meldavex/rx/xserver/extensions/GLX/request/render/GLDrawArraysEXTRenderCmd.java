/*
 * Replays a DrawArraysEXT render request. The request's interleaved array bytes are copied into a
 * pooled direct buffer in native order. Each of the first nEnabledArrays descriptors is bound to
 * its GL client array at its offset within one element, and glDrawArrays then draws every element
 * from index 0. All eight client array kinds are disabled afterwards. Stride, length checks and
 * byte-order conversion come from the static helpers of GLDrawArraysRenderCmd, so both commands
 * accept the same data layout.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawArraysEXT;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawArraysEXT command.
 *
 * @see GLRenderCmd
 */
public class GLDrawArraysEXTRenderCmd implements GLRenderCmd {
    private final RawGLrop_DrawArraysEXT cmd;

    public GLDrawArraysEXTRenderCmd(RawGLrop_DrawArraysEXT cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        ByteBuffer buffer = null;
        try {
            // The buffer is sized to the raw data length because getData writes exactly
            // data.length bytes into it, whether by a straight copy or by per-value conversion.
            buffer = DirectByteBufferPool.getInstance().checkOut(cmd.data.length);
            // This must run before getData, which compares this order with the client's order to
            // choose between a straight copy and per-value conversion.
            buffer.order(ByteOrder.nativeOrder());
            // The stride sums the padded size of every descriptor in ainfoList, not only the
            // enabled ones. For three values of size 4 plus four values of size 1 it is glxPad(12)
            // + glxPad(4).
            int stride = GLDrawArraysRenderCmd.getStride(cmd.ainfoList);
            // getData throws IllegalStateException on a negative count, a negative value count, or
            // data shorter than stride times nArrayElements. It may return a different buffer
            // object, so the result is reassigned and the finally block checks in the buffer
            // actually used.
            buffer = GLDrawArraysRenderCmd.getData(threadData.getClientByteOrder(), buffer, cmd.nArrayElements, cmd.ainfoList, cmd.data);
            // Flipping sets the position to 0, which is the first array's offset, and the limit to
            // the bytes written.
            buffer.flip();
            if (cmd.nEnabledArrays > cmd.ainfoList.length)
                throw new IllegalStateException("glDrawArraysEXT: invalid number of enabled arrays: " + cmd.nEnabledArrays);
            for (int i=0; i< cmd.nEnabledArrays; i++) {
                RawARRAY_INFO ainfo = cmd.ainfoList[i];
                if (ainfo.arrayType.value == GLConstants.GL_VERTEX_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
                    // buffer.position() is this array's byte offset inside the first element, and
                    // the stride steps from one element to the next.
                    gl.glVertexPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_NORMAL_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
                    gl.glNormalPointer(ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_COLOR_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
                    gl.glColorPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_INDEX_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_INDEX_ARRAY.getValue());
                    gl.glIndexPointer(ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_TEXTURE_COORD_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
                    gl.glTexCoordPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_EDGE_FLAG_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_EDGE_FLAG_ARRAY.getValue());
                    gl.glEdgeFlagPointer(stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue());
                    gl.glSecondaryColorPointer(ainfo.numVals, ainfo.dataType.value, stride, buffer, buffer.position());
                }
                else if (ainfo.arrayType.value == GLConstants.GL_FOG_COORD_ARRAY.getValue()) {
                    gl.glEnableClientState(GLConstants.GL_FOG_COORD_ARRAY.getValue());
                    gl.glFogCoordPointer(ainfo.dataType.value, stride, buffer, buffer.position());
                }

                // A descriptor whose type matches no branch is not bound, but it still advances
                // the position, so later arrays keep their offsets.
                int typeSize = GLXRenderOpcode.typeSize(ainfo.dataType.value);
                buffer.position(buffer.position() + GLXExtension.glxPad(typeSize * ainfo.numVals));
            }

            // GL reads client arrays at draw time, so the draw must happen while the buffer is
            // still checked out.
            gl.glDrawArrays(cmd.mode, 0, cmd.nArrayElements);

            // All eight states are disabled whether or not this command enabled them, so any such
            // array state set earlier on the context is cleared as well.
            gl.glDisableClientState(GLConstants.GL_VERTEX_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_NORMAL_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_COLOR_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_INDEX_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_TEXTURE_COORD_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_EDGE_FLAG_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_SECONDARY_COLOR_ARRAY.getValue());
            gl.glDisableClientState(GLConstants.GL_FOG_COORD_ARRAY.getValue());
        }finally {
            // buffer is null only when checkOut itself threw. Otherwise the buffer goes back to
            // the pool even after a validation or GL exception.
            if (buffer != null)
                DirectByteBufferPool.getInstance().checkIn(buffer);
        }
    }
}
