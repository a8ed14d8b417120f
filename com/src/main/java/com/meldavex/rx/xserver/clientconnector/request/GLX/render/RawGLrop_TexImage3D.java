/*
 * Holds one decoded glTexImage3D render command from a GLX request as immutable public fields:
 * pixel-store settings, the texture target and dimensions, the format and type constants, and an
 * optional pixel payload. The field annotations give each value's wire type. The pixel array is
 * declared to be read only when nullImage is zero, and its element type is chosen by the numeric
 * value of type while its count is computed from length. The constructor copies every value in
 * declaration order and createRealCmd hands the record to GLTexImage3DRenderCmd. trace prints it
 * to a ProtocolDebugBuilder, and equals and hashCode compare it field by field on top of the
 * superclass.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexImage3DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends RawGLRenderCmd, which receives the render opcode and length from the constructor and
 * takes part in equals and hashCode through super.
 */
public class RawGLrop_TexImage3D
    extends RawGLRenderCmd
{

    /**
     * Both flag bytes are typed as XBoolean enumerations and trace prints them through that enum;
     * hashCode widens them with a sign-extending cast, so a byte of -1 contributes -1.
     */
    @ENUM(XBoolean.class)
    public final byte swapBytes;
    @ENUM(XBoolean.class)
    public final byte lsbFirst;

    /**
     * Static and always zero, so it carries no per-request data and is absent from the
     * constructor, equals, hashCode and trace; only its PAD16 annotation, placed between the two
     * flag bytes and rowLength, has any effect.
     */
    @PAD16
    private final static int pad = 0;

    /**
     * The eight CARD32 pixel-store values are stored exactly as received with no range checks;
     * trace prints alignment in hex and the other seven in decimal.
     */
    @CARD32
    public final int rowLength;
    @CARD32
    public final int imageHeight;
    @CARD32
    public final int imageDepth;
    @CARD32
    public final int skipRows;
    @CARD32
    public final int skipImages;
    @CARD32
    public final int skipVolumes;
    @CARD32
    public final int skipPixels;
    @CARD32
    public final int alignment;


    /**
     * target, format and type are the only object fields besides pixels and must be non-null,
     * because equals, hashCode and trace call methods on them without a check.
     */
    @NotNull
    public final RawGLConstant target;  //get raw value
    /**
     * The signed INT32 level and dimensions are kept as received; nothing here relates width,
     * height or depth to the pixel count, which comes from length alone.
     */
    @INT32
    public final int level;
    /**
     * A plain CARD32 rather than a RawGLConstant, so trace prints it in hex instead of through
     * debugString.
     */
    @CARD32
    public final int internalformat;
    @INT32
    public final int width;
    @INT32
    public final int height;
    @INT32
    public final int depth;
    @INT32
    public final int size4d;
    @INT32
    public final int border;
    @NotNull
    public final RawGLConstant format;  //get raw value
    /**
     * Its value drives the pixels switch, because the VARIABLE_FORMAT_ARRAY switchExpr reads
     * that.type.value; a value that is not among the listed cases has no element layout here.
     */
    @NotNull
    public final RawGLConstant type;  //get raw value

    /**
     * A nonzero value means no pixel data, because the IF condition on pixels reads them only when
     * this is exactly zero. trace shows it as a boolean, so both 1 and 7 print as true. When
     * pixels are read, the 8-bit and 16-bit cases set pad = true, while the 32-bit and FLOAT32
     * cases do not.
     */
    @CARD32
    public final int nullImage;


    // element type of the pixel data is selected by the GL type constant
    @IF("that.nullImage == 0")
    @VARIABLE_FORMAT_ARRAY(switchExpr = "that.type.value",
                           buildBufferWrapper = true,
                           cases = {@VARIABLE_FORMAT_ARRAY_CASE(value = 5120,
                                                                objectArray = @OBJECT_ARRAY(value = "length - 84",
                                                                                            rawType = WireTypeEnum.INT8,
                                                                                            pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5121,
                                                           objectArray = @OBJECT_ARRAY(value = "length - 84",
                                                                                       rawType = WireTypeEnum.CARD8,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 32818,
                                                           objectArray = @OBJECT_ARRAY(value = "length - 84",
                                                                                       rawType = WireTypeEnum.CARD8,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33634,
                                                           objectArray = @OBJECT_ARRAY(value = "length - 84",
                                                                                       rawType = WireTypeEnum.CARD8,
                                                                                       pad = true)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5122,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.INT16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5123,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 32819,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 32820,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33638,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33637,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33635,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33636,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5124,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.INT32)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5125,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 32821,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 32822,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33640,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 33639,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5126,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.FLOAT32)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 5131,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 1",
                                                                                       rawType = WireTypeEnum.CARD16,
                                                                                       pad = true)),

                               @VARIABLE_FORMAT_ARRAY_CASE(value = 34521,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 34522,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 34523,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),

        /* GL_NV_packed_depth_stencil */
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 34042,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),


        /* GL_ARB_depth_buffer_float */
                               @VARIABLE_FORMAT_ARRAY_CASE(value = 36269,
                                                           objectArray = @OBJECT_ARRAY(value = "(length - 84) >> 2",
                                                                                       rawType = WireTypeEnum.CARD32)),
        }
    )
    @Nullable
    public final Object pixels;

    /**
     * length goes to the superclass and also sizes pixels. The element count is length - 84 for
     * one-byte types, shifted right by 1 for two-byte types and by 2 for four-byte types. For a
     * length of 100 that gives 16 INT8 or CARD8 elements, 8 INT16 or CARD16 elements, or 4 INT32,
     * CARD32 or FLOAT32 elements. A length of 102 gives 9 two-byte elements and still 4 four-byte
     * elements, because the shift drops the remainder.
     */
    public RawGLrop_TexImage3D(GLXRenderOpcode renderOp,
                               int length,
                               byte swapBytes,
                               byte lsbFirst,
                               int rowLength,
                               int imageHeight,
                               int imageDepth,
                               int skipRows,
                               int skipImages,
                               int skipVolumes,
                               int skipPixels,
                               int alignment,
                               @NotNull RawGLConstant target,
                               int level,
                               int internalformat,
                               int width,
                               int height,
                               int depth,
                               int size4d,
                               int border,
                               @NotNull RawGLConstant format,
                               @NotNull RawGLConstant type,
                               int nullImage,
                               @Nullable Object pixels)
    {
        // The superclass keeps renderOp and length, and equals and hashCode include them by
        // calling super first.
        super(renderOp, length);
        this.swapBytes = swapBytes;
        this.lsbFirst = lsbFirst;
        this.rowLength = rowLength;
        this.imageHeight = imageHeight;
        this.imageDepth = imageDepth;
        this.skipRows = skipRows;
        this.skipImages = skipImages;
        this.skipVolumes = skipVolumes;
        this.skipPixels = skipPixels;
        this.alignment = alignment;
        this.target = target;
        this.level = level;
        this.internalformat = internalformat;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.size4d = size4d;
        this.border = border;
        this.format = format;
        this.type = type;
        this.nullImage = nullImage;
        // pixels is stored as the same reference and may be null, which is why equals and hashCode
        // test it before calling its methods.
        this.pixels = pixels;
    }


    @Override
    public GLRenderCmd createRealCmd()
    {
        // Each call builds a new GLTexImage3DRenderCmd from this record; nothing is cached between
        // calls.
        return new GLTexImage3DRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        // Output follows field declaration order and omits the pad. Printed labels such as
        // row_length and LSB First differ from the field names, so a search of trace output must
        // use the printed labels.
        t.label("glTexImage3D");
        t.enumeration("swapBytes", swapBytes, XBoolean.class);
        t.enumeration("LSB First", lsbFirst, XBoolean.class);
        t.decimal("row_length", rowLength);
        t.decimal("image_height", imageHeight);
        t.decimal("image_depth", imageDepth);
        t.decimal("skip_rows", skipRows);
        t.decimal("skip_images", skipImages);
        t.decimal("skip_volumes", skipVolumes);
        t.decimal("skip_pixels", skipPixels);
        // alignment and internalformat are the only integers printed in hex; every other integer
        // prints in decimal.
        t.hexInt("alignment", alignment);

        // The three RawGLConstant fields print through their own debugString under the given
        // label, so that class decides their text.
        target.debugString(t, "target");
        t.decimal("level", level);
        t.hexInt("internalformat", internalformat);
        t.decimal("width", width);
        t.decimal("height", height);
        t.decimal("depth", depth);
        t.decimal("size4d", size4d);
        t.decimal("border", border);

        format.debugString(t, "format");
        type.debugString(t, "type");

        t.tboolean("nullImage", nullImage != 0);
        // t.array receives the pixels object as it is, whatever element type the type case
        // produced, with no null check here.
        t.array("pixels", pixels);
    }

    @Override
    public boolean equals(Object o)
    {
        // Identity short-circuits first. The exact class check keeps subclasses unequal, and
        // super.equals compares the RawGLRenderCmd state before any field here is read.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_TexImage3D that = (RawGLrop_TexImage3D) o;

        // Compares all 22 instance fields, the same set that hashCode folds. pixels uses its own
        // equals behind a null guard, so two null payloads count as equal.
        return alignment == that.alignment &&
            border == that.border &&
            depth == that.depth &&
            height == that.height &&
            imageDepth == that.imageDepth &&
            imageHeight == that.imageHeight &&
            internalformat == that.internalformat &&
            level == that.level &&
            lsbFirst == that.lsbFirst &&
            nullImage == that.nullImage &&
            rowLength == that.rowLength &&
            size4d == that.size4d &&
            skipImages == that.skipImages &&
            skipPixels == that.skipPixels &&
            skipRows == that.skipRows &&
            skipVolumes == that.skipVolumes &&
            swapBytes == that.swapBytes &&
            width == that.width &&
            format.equals(that.format) &&
            target.equals(that.target) &&
            type.equals(that.type) &&
            (pixels != null ? pixels.equals(that.pixels) : that.pixels == null);

    }

    @Override
    public int hashCode()
    {
        // Uses the usual 31-multiplier fold seeded with super.hashCode over the same fields as
        // equals, so equal records hash alike; int overflow simply wraps.
        int result = super.hashCode();
        result = 31 * result + (int) swapBytes;
        result = 31 * result + (int) lsbFirst;
        result = 31 * result + rowLength;
        result = 31 * result + imageHeight;
        result = 31 * result + imageDepth;
        result = 31 * result + skipRows;
        result = 31 * result + skipImages;
        result = 31 * result + skipVolumes;
        result = 31 * result + skipPixels;
        result = 31 * result + alignment;
        result = 31 * result + target.hashCode();
        result = 31 * result + level;
        result = 31 * result + internalformat;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + depth;
        result = 31 * result + size4d;
        result = 31 * result + border;
        result = 31 * result + format.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + nullImage;
        // A null payload contributes 0, the same as a payload whose hashCode is 0.
        result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
        return result;
    }
}
