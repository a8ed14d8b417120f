/*
 * Holds one decoded glProgramLocalParameter4fvARB render command: a target, an index and a float
 * vector. The annotations describe how each field sits on the wire. The constructor passes the
 * opcode and length to the base class, and createRealCmd hands this object to
 * GLProgramLocalParameter4fvARBRenderCmd to build the runnable command. trace writes every field
 * to a debug builder, and equals and hashCode cover the base-class state plus all three fields,
 * comparing arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramLocalParameter4fvARBRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ProgramLocalParameter4fvARB extends RawGLRenderCmd {


   @CARD32  public final int   target;
   @CARD32  public final int   index;
   /**
    * The annotation fixes a count of four elements, each read as a 32-bit float.
    */
   @OBJECT_ARRAY (value = "4", rawType = WireTypeEnum.FLOAT32)
   public final float[]   params;

   public RawGLrop_ProgramLocalParameter4fvARB(final GLXRenderOpcode code,final int length, final int target, final int index, final float[] params) {
      super(code,length);
      this.target = target;
      this.index = index;
      // The caller's array is stored by reference, not copied, so later writes to that array show
      // up in this command.
      this.params = params;
   }

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLProgramLocalParameter4fvARBRenderCmd(this);
   }

   @Override
   public void trace(final @NotNull ProtocolDebugBuilder t) {
      t.label("glProgramLocalParameter4fvARB");
      t.hexInt("target",target);
      t.hexInt("index",index);
      t.array("params",params);
   }

   @Override
   public boolean equals(final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final RawGLrop_ProgramLocalParameter4fvARB that = (RawGLrop_ProgramLocalParameter4fvARB)o;

      if(index != that.index) return false;
      if(target != that.target) return false;
      // Arrays.equals compares floats by bit pattern, so NaN matches NaN while 0.0f and -0.0f
      // differ; two null arrays count as equal.
      if(!Arrays.equals(params,that.params)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // Each step multiplies by 31 and adds the next field: with a base hash of 1, target 2 and
      // index 3, the value runs 1, 33, 1026 before the array hash is folded in.
      int result = super.hashCode();
      result = 31 * result + target;
      result = 31 * result + index;
      result = 31 * result + Arrays.hashCode(params);
      return result;
   }
}
