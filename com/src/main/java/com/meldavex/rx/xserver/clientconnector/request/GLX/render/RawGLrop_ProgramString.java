/*
 * Holds one decoded glProgramString render command: target and format as RawGLConstant values, a
 * length, and the program text. createRealCmd passes this object to GLProgramStringRenderCmd to
 * build the runnable command. trace lets each constant write its own debug entry through
 * debugString, then adds len and the text. equals and hashCode combine the base-class state with
 * all four fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLProgramStringRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ProgramString extends RawGLRenderCmd {


   /**
    * Held as RawGLConstant rather than a raw int, so that trace can delegate their display to
    * debugString.
    */
   @NotNull  public final RawGLConstant   target;
   @NotNull  public final RawGLConstant   format;
   @INT32    public final int      len;
   /**
    * The string's size on the wire is given by the expression that.len, which ties it to the len
    * field above.
    */
   @STRING8  (value = "that.len")
   @NotNull  public final String   program;

   public RawGLrop_ProgramString(final GLXRenderOpcode code,final int length, @NotNull final RawGLConstant target, @NotNull final RawGLConstant format, final int len, @NotNull final String program) {
      super(code, length);
      this.target = target;
      this.format = format;
      this.len = len;
      // The constructor declares every object argument @NotNull, and equals and hashCode below
      // call methods on these fields directly.
      this.program = program;
   }

   @Override
   public GLRenderCmd createRealCmd() {
      return new GLProgramStringRenderCmd(this);
   }

   @Override
   public void trace(@NotNull final ProtocolDebugBuilder t)
   {
      t.label("glProgramString");
      target.debugString(t,"target");
      format.debugString(t,"format");
      t.decimal("len",len);
      t.description("program",program);
   }

   @Override
   public boolean equals(final Object o) {
      if(this == o) return true;
      if(o == null || getClass() != o.getClass()) return false;
      if(!super.equals(o)) return false;

      final RawGLrop_ProgramString that = (RawGLrop_ProgramString)o;

      if(len != that.len) return false;
      // Each comparison calls equals on this object's field, so it depends on the non-null
      // contract above.
      if(!format.equals(that.format)) return false;
      if(!program.equals(that.program)) return false;
      if(!target.equals(that.target)) return false;

      return true;
   }

   @Override
   public int hashCode() {
      // With a base hash of 0, the target hash is added first, then each later field after a
      // multiply by 31, so swapping target and format changes the result.
      int result = super.hashCode();
      result = 31 * result + target.hashCode();
      result = 31 * result + format.hashCode();
      result = 31 * result + len;
      result = 31 * result + program.hashCode();
      return result;
   }
}
