/*
 * Holds one decoded glCallLists render command: a list count, a type code and the list names,
 * whose element type depends on that code. The constructor stores the values, createRealCmd hands
 * the record to the command that carries it out, and trace writes the count, the type in hex and
 * the list array. equals and hashCode compare the base record, the two integers and the list array
 * by content, choosing the comparison by the array's runtime type.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCallListsRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class RawGLrop_CallLists extends RawGLRenderCmd {

      public
      RawGLrop_CallLists(
             GLXRenderOpcode code, int length
            , int numLists
            , int listType
            , @NotNull Object lists
      ) {
         super(code, length);
         this.numLists = numLists;
         this.listType = listType;
         this.lists = lists;
      }

   @INT32
   public final int numLists;
   
   @CARD32
   public final int listType;
   
   /**
    * The type code selects how the list data is read. Codes 5120 to 5123 and 5127 to 5129 read
    * one- or two-byte elements with padding, and 5124 to 5126 read four-byte elements. The element
    * count is the command length less 12, shifted right by the element width: for a length of 20,
    * code 5122 gives (20 - 12) >> 1 = 4 sixteen-bit entries and code 5124 gives 2 thirty-two-bit
    * entries. The field is typed Object because the array type varies with the case.
    */
   @NotNull
   @VARIABLE_FORMAT_ARRAY(switchExpr = "that.listType"
                        , buildBufferWrapper = true
                        , cases = {
                        @VARIABLE_FORMAT_ARRAY_CASE(value = 5120, objectArray = @OBJECT_ARRAY(value = "length - 12",rawType = WireTypeEnum.INT8,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5121, objectArray = @OBJECT_ARRAY(value = "length - 12",rawType = WireTypeEnum.CARD8,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5122, objectArray = @OBJECT_ARRAY(value = "(length - 12) >> 1",rawType = WireTypeEnum.INT16,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5123, objectArray = @OBJECT_ARRAY(value = "(length - 12) >> 1",rawType = WireTypeEnum.CARD16,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5124, objectArray = @OBJECT_ARRAY(value = "(length - 12) >> 2",rawType = WireTypeEnum.INT32))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5125, objectArray = @OBJECT_ARRAY(value = "(length - 12) >> 2",rawType = WireTypeEnum.CARD32))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5126, objectArray = @OBJECT_ARRAY(value = "(length - 12) >> 2",rawType = WireTypeEnum.FLOAT32))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5127, objectArray = @OBJECT_ARRAY(value = "(length - 12)",rawType = WireTypeEnum.CARD8,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5128, objectArray = @OBJECT_ARRAY(value = "(length - 12)",rawType = WireTypeEnum.CARD8,pad = true))
                        , @VARIABLE_FORMAT_ARRAY_CASE(value = 5129, objectArray = @OBJECT_ARRAY(value = "(length - 12)",rawType = WireTypeEnum.CARD8,pad = true))}
                        ) 
   public final Object lists;

   @NotNull
   @Override
   public GLRenderCmd createRealCmd() {
        return new GLCallListsRenderCmd(this);
    }
   
   @Override
    public void trace(@NotNull final ProtocolDebugBuilder t) {
        t.label("glCallLists");
        t.decimal("numLists", numLists);
        t.hexInt("listType", listType);
        // lists goes to the builder as a plain Object, whatever array type it holds.
        t.array("lists", lists);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CallLists that = (RawGLrop_CallLists) o;

        if (listType != that.listType) return false;
        if (numLists != that.numLists) return false;
        // The comparison is picked by the runtime type of this record's lists. Byte, short, int
        // and float arrays are compared element by element, and a lists value of any other type
        // makes the records unequal.
        if (lists instanceof byte[]) return Arrays.equals((byte[])lists, (byte[]) that.lists);
        if (lists instanceof short[]) return Arrays.equals((short[])lists, (short[]) that.lists);
        if (lists instanceof int[]) return Arrays.equals((int[])lists, (int[]) that.lists);
        if (lists instanceof float[]) return Arrays.equals((float[])lists, (float[]) that.lists);
        return false;
    }
  
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + numLists;
        result = 31 * result + listType;
            // At most one of these type checks can match, since an object has a single runtime
            // type, and a lists value of any other type adds 0 to the hash.
            int hash = 0;
            if (lists instanceof byte[]) hash = Arrays.hashCode((byte[]) lists);
            if (lists instanceof short[]) hash = Arrays.hashCode((short[]) lists);
            if (lists instanceof int[]) hash = Arrays.hashCode((int[]) lists);
            if (lists instanceof float[]) hash = Arrays.hashCode((float[]) lists);
            result = 31 * result + hash;
        return result;
    }

}
