/*
 * Holds one decoded glBufferSubDataSUN render command: the constructor takes the opcode and length
 * for the base record plus target, size, offset and the payload bytes. createRealCmd turns the
 * record into the command object that carries it out, and trace writes every field to a protocol
 * debug builder. equals and hashCode compare the base record and all four fields, with the payload
 * compared by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBufferSubDataSUNRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BufferSubDataSUN extends RawGLRenderCmd {

      public
      RawGLrop_BufferSubDataSUN(
             GLXRenderOpcode code, int length
            , int target
            , int size
            , int offset
            , byte[] data
      ) {
         super(code, length);
         this.target = target;
         this.size = size;
         this.offset = offset;
         this.data = data;
      }
   
   @INT32
   public final int target;
   
   @INT32
   public final int size;
   
   @CARD32
   public final int offset;
   
   /**
    * The payload's byte count is the command length less 16, so a length of 40 gives 24 bytes.
    */
   @BYTE_ARRAY("that.length - 16")
   public final byte[] data;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLBufferSubDataSUNRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glBufferSubDataSUN");
        t.hexInt("target", target);
        t.decimal("size", size);
        t.decimal("offset", offset);
        t.array("data", data == null ? null : data);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base class compares its own state first, and a false result there ends the check
        // before any field is read.
        if (!super.equals(o)) return false;

        RawGLrop_BufferSubDataSUN that = (RawGLrop_BufferSubDataSUN) o;

        return offset == that.offset
                && size == that.size
                && target == that.target
                && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + offset;
        result = 31 * result + size;
        result = 31 * result + target;
        // A null payload adds 0 to the hash, in line with Arrays.equals, which treats two null
        // arrays as equal.
        result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
        return result;
    }
}
