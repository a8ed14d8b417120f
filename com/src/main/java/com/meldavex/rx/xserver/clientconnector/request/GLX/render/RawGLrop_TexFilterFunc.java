/*
 * Holds the decoded arguments of one glTexFilterFunc render command: target and filter as raw
 * 32-bit codes, a signed count n, and a float weights array. createRealCmd passes the record to
 * GLTexFilterFuncRenderCmd. trace prints target and filter in hex, n in decimal, and then the
 * weights. equals and hashCode cover the base fields and every field here.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexFilterFuncRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexFilterFunc extends RawGLRenderCmd {

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLTexFilterFuncRenderCmd(this);
   }

   @CARD32
   public final int target;

   @CARD32
   public final int filter;

   /**
    * Stored apart from weights.length and compared on its own in equals, so a record whose n
    * differs from the array length is still a distinct value.
    */
   @INT32
   public final int n;

   /**
    * The annotation refers to n and marks each element as FLOAT32 on the wire. The array is kept
    * by reference, not copied.
    */
   @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.FLOAT32)
   public final float[] weights;

   public RawGLrop_TexFilterFunc(GLXRenderOpcode opcode, int commandLength, int target, int filter, int n, float[] weights) {
      super(opcode, commandLength);
      this.target = target;
      this.filter = filter;
      this.n = n;
      this.weights = weights;
   }

   @Override
   public void trace(@NotNull ProtocolDebugBuilder t) {
      t.label("glTexFilterFunc");
      t.hexInt("target", target);
      t.hexInt("filter", filter);
      t.decimal("n", n);
      t.array("weights", weights);
   }

   @Override
   public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      if (!super.equals(o)) return false;

      RawGLrop_TexFilterFunc that = (RawGLrop_TexFilterFunc)o;

      // Both n and the contents of weights must match. For example, n=2 with weights {0.5f, 0.5f}
      // differs from n=2 with {0.5f, 0.25f}.
      return filter == that.filter && n == that.n && target == that.target && Arrays.equals(weights, that.weights);
   }

   @Override
   public int hashCode() {
      int result = super.hashCode();
      result = 31 * result + target;
      result = 31 * result + filter;
      result = 31 * result + n;
      // Arrays.hashCode hashes the contents, so equal weight arrays give equal hashes even when
      // they are different objects.
      result = 31 * result + Arrays.hashCode(weights);
      return result;
   }
}
