/*
 * Holds a decoded glLoadProgramNV render command: a target, a program id, a byte count and program
 * bytes that the BYTE_ARRAY annotation ties to len. createRealCmd passes it to
 * GLLoadProgramNVRenderCmd, trace prints target and id in hex, the length in decimal and the bytes
 * as an array, and equals and hashCode cover all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLoadProgramNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_LoadProgramNV
   extends RawGLRenderCmd
{
   @CARD32
   public final int          target;
   @CARD32
   public final int          id;
   @INT32
   public final int          len;
   @BYTE_ARRAY("that.len")
   public final byte[]       program;

   /**
    * len and program are stored as given, with no check between them, and the array is kept by
    * reference rather than copied.
    */
   public RawGLrop_LoadProgramNV(GLXRenderOpcode glXOpcode, int length, int target, int id, int len, byte[] program)
   {
      super(glXOpcode, length);
      this.target = target;
      this.id = id;
      this.len = len;
      this.program = program;
   }

   @Override
   public GLRenderCmd createRealCmd()
   {
      return new GLLoadProgramNVRenderCmd(this);
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t)
   {
      t.label("glLoadProgramNV");
      t.hexInt("target", target);
      t.hexInt("id", id);
      t.decimal("length", len);
      t.array("program", program);
   }

   /**
    * Requires the same concrete class and equal superclass fields, then compares id, len and
    * target before the more costly byte-by-byte array check.
    */
   @Override
   public boolean equals(Object o)
   {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      RawGLrop_LoadProgramNV that = (RawGLrop_LoadProgramNV) o;

      if(id != that.id) return false;
      if(len != that.len) return false;
      if(target != that.target) return false;
      // Arrays.equals compares the bytes by value, so separately built arrays with the same
      // contents are equal.
      return Arrays.equals(program, that.program);
   }

   @Override
   public int hashCode()
   {
      // Mixes target, id and len into the superclass hash in turn, then the array content hash,
      // which is 0 for a null array.
      int result = super.hashCode();
      result = 31 * result + target;
      result = 31 * result + id;
      result = 31 * result + len;
      result = 31 * result + Arrays.hashCode(program);
      return result;
   }
}
