/*
 * Holds one decoded glProgramParameters4fvNV render command: a target, a starting index, a signed
 * count and a float vector. The constructor fills the base class with the opcode and length, and
 * createRealCmd passes this object to GLProgramParameters4fvNVRenderCmd. trace prints target and
 * index in hex, num in decimal, and then the array. equals and hashCode combine the base state
 * with every field, comparing the array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramParameters4fvNVRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ProgramParameters4fvNV extends RawGLRenderCmd {


   @CARD32  public final int   target;
   @CARD32  public final int   index;
   /**
    * A signed count that is stored, traced and compared, while the size of params comes from its
    * own annotation, which is fixed at four.
    */
   @INT32   public final int      num;
   /**
    * Four elements, each a 32-bit float on the wire.
    */
   @OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT32)
   public final float[]  params;

   public RawGLrop_ProgramParameters4fvNV(final GLXRenderOpcode code, final int length, final int target, final int index, final int num, final float[] params) {
      super(code,length);
      this.target = target;
      this.index = index;
      this.num = num;
      // The array is stored by reference, not copied.
      this.params = params;
   }

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLProgramParameters4fvNVRenderCmd(this);
   }

   @Override
   public void trace(@NotNull final ProtocolDebugBuilder t) {
      t.label("glProgramParameter4sfvNV");
      t.hexInt("target",target);
      t.hexInt("index",index);
      t.decimal("num",num);
      t.array("params",params);
   }

   @Override
   public boolean equals(final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final RawGLrop_ProgramParameters4fvNV that = (RawGLrop_ProgramParameters4fvNV)o;

      if(index != that.index) return false;
      if(target != that.target) return false;
      if(num != that.num) return false;
      // Arrays.equals compares floats by bit pattern: NaN matches NaN, and 0.0f differs from
      // -0.0f.
      if(!Arrays.equals(params,that.params)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // With a base hash of 0, target 1, index 2 and num 3, the value runs 1, 33, 1026 before the
      // array hash is folded in.
      int result = super.hashCode();
      result = 31 * result + target;
      result = 31 * result + index;
      result = 31 * result + num;
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }
}
