/*
 * Holds one decoded glProgramNamedParameter4dvNV render command: a program id, a name length, a
 * four-element double vector and the name bytes. The base class keeps the opcode and length, and
 * createRealCmd passes this object to GLProgramNamedParameter4dvNVRenderCmd to build the runnable
 * command. trace prints the fields and turns the name bytes into text. equals and hashCode combine
 * the base state with all four fields, comparing arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramNamedParameter4dvNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ProgramNamedParameter4dvNV extends RawGLRenderCmd {


   @CARD32  public final int     id;
   @CARD32  public final int     len;
   /**
    * Four elements, each a 64-bit float on the wire.
    */
   @OBJECT_ARRAY (value = "4", rawType = WireTypeEnum.FLOAT64)
   public final double[]   params;
   /**
    * The byte count is the expression that.len, so the size of the name follows the len field
    * declared above it.
    */
   @BYTE_ARRAY (value = "that.len")
   public final byte[]      name;

   public RawGLrop_ProgramNamedParameter4dvNV(final GLXRenderOpcode code,final int length, final int id, final int len, final double[] params, final byte[] name) {
      super(code,length);
      this.id = id;
      this.len = len;
      this.params = params;
      // Both arrays are kept by reference, not copied, so changes the caller makes later are
      // visible here.
      this.name = name;
   }

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLProgramNamedParameter4dvNVRenderCmd(this);
   }

   @Override
   public void trace(@NotNull final ProtocolDebugBuilder t) {
      t.label("glProgramNamedParameter4dvNV");
      t.hexInt("id",id);
      t.hexInt("length",len);
      t.array("params",params);
      // new String(byte[]) decodes the bytes with the platform default charset.
      t.string("name",new String(name));
   }

   @Override
   public boolean equals(final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final RawGLrop_ProgramNamedParameter4dvNV that = (RawGLrop_ProgramNamedParameter4dvNV)o;

      if(id != that.id) return false;
      if(len != that.len) return false;
      if(!Arrays.equals(name,that.name)) return false;
      // Arrays.equals on doubles compares bit patterns, so NaN equals NaN and 0.0 differs from
      // -0.0.
      if(!Arrays.equals(params,that.params)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Folds in id, len, params and name in that order, multiplying by 31 each time; with a base
      // hash of 0, id 4 and len 5, the value reaches 129 before the arrays are added.
      int result = super.hashCode();
      result = 31 * result + id;
      result = 31 * result + len;
      result = 31 * result + Arrays.hashCode(params);
      result = 31 * result + Arrays.hashCode(name);
      return result;
   }
}
