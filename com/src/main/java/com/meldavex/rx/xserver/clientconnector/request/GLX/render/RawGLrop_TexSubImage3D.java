/*
 * Holds one decoded glTexSubImage3D render command: pixel-store settings, target and level,
 * offsets and sizes, format and type, and a pixel payload whose element width is chosen by the
 * type field. The constructor copies every value into final fields, so an instance does not change
 * after it is built. createRealCmd turns the record into the executable command, and trace writes
 * each field to a protocol debug builder. equals and hashCode cover every field as well as
 * whatever the base class compares.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.VARIABLE_FORMAT_ARRAY_CASE;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLTexSubImage3DRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_TexSubImage3D extends RawGLRenderCmd
{
    /**
     * Both flags are single bytes that this class only stores, compares and traces through the
     * XBoolean enumeration; it never acts on them itself.
     */
    @ENUM(XBoolean.class)
    public final byte swapBytes;
    @ENUM(XBoolean.class)
    public final byte lsbFirst;
    
    /**
     * Static and private, so it holds no per-command value; it exists to carry the PAD8(2)
     * annotation at this point in the field sequence, and trace, equals and hashCode ignore it.
     */
    @PAD8(2)
    private static final int pad = 0;
    
    /**
     * These CARD32 values are held in signed Java ints, so a wire value of 0x80000000 or more
     * appears as a negative int in equals, hashCode and decimal tracing.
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
    @CARD32
    public final int target;
    
    /**
     * level through size4d are signed 32-bit values kept exactly as passed to the constructor;
     * nothing here checks their ranges or that offsets plus sizes stay inside any texture.
     */
    @INT32
    public final int level;
    @INT32
    public final int xoffset;
    @INT32
    public final int yoffset;
    @INT32
    public final int zoffset;
    @INT32
    public final int woffset;
    @INT32
    public final int width;
    @INT32
    public final int height;
    @INT32
    public final int depth;
    @INT32
    public final int size4d;
    @CARD32
    public final int format;
    /**
     * Besides being traced and compared, type is the selector that the pixels annotation below
     * switches on, so its value decides how the payload is read.
     */
    @CARD32
    public final int type;
    
    /**
     * Stored as a raw int; trace shows any nonzero value, for example 2, as true, and nothing in
     * this class ties it to pixels being null.
     */
    @CARD32
    public final int nullimage;
    /**
     * The element count is the bytes left after the first 92 of length, divided by the element
     * size: length - 92 for 8-bit types, shifted right by 1 for 16-bit types, and by 2 for 32-bit
     * and FLOAT32 types. A length of 108 leaves 16 bytes, giving 16 CARD8, 8 CARD16 or 4 CARD32
     * elements; with 17 bytes left the shift drops the odd byte and gives 8 CARD16 elements. The
     * 8- and 16-bit cases set pad and the 32-bit cases do not; type 5131 takes the 16-bit path.
     */
    @VARIABLE_FORMAT_ARRAY(switchExpr="that.type",
                           buildBufferWrapper = true, 
                           cases={ @VARIABLE_FORMAT_ARRAY_CASE(value = 5120, objectArray = @OBJECT_ARRAY(value ="length - 92", rawType= WireTypeEnum.INT8, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5121, objectArray = @OBJECT_ARRAY(value ="length - 92", rawType= WireTypeEnum.CARD8, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 32818, objectArray = @OBJECT_ARRAY(value ="length - 92", rawType= WireTypeEnum.CARD8, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33634, objectArray = @OBJECT_ARRAY(value ="length - 92", rawType= WireTypeEnum.CARD8, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5122, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.INT16, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5123, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 32819, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 32820, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33638, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33637, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33635, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33636, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5124, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.INT32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5125, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 32821, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 32822, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33640, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 33639, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5126, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.FLOAT32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 5131, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 1", rawType= WireTypeEnum.CARD16, pad=true)),
                                   
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 34521, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 34522, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 34523, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)),
                                   @VARIABLE_FORMAT_ARRAY_CASE(value = 34042, objectArray = @OBJECT_ARRAY(value ="(length - 92) >> 2", rawType= WireTypeEnum.CARD32)) 
                          })
    @Nullable
    public final Object pixels;
    
    /**
     * Every argument is stored unchanged, with no range or consistency checks, so a pixels object
     * that does not match type or length is accepted as it is.
     */
    public RawGLrop_TexSubImage3D(GLXRenderOpcode opcode, int length, byte swapBytes, byte lsbFirst, int rowLength, int imageHeight, int imageDepth, int skipRows, int skipImages, int skipVolumes, int skipPixels, int alignment, int target, int level, int xoffset, int yoffset, int zoffset, int woffset, int width, int height, int depth, int size4d, int format, int type, int nullimage, @Nullable Object pixels)
    {
        super(opcode, length);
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
        this.xoffset = xoffset;
        this.yoffset = yoffset;
        this.zoffset = zoffset;
        this.woffset = woffset;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.size4d = size4d;
        this.format = format;
        this.type = type;
        this.nullimage = nullimage;
        this.pixels = pixels;
    }
    
    /**
     * Each call returns a new GLTexSubImage3DRenderCmd constructed from this record, so callers
     * get a fresh command object every time.
     */
    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLTexSubImage3DRenderCmd(this);
    }
    
    /**
     * Writes the fields in declaration order under the glTexSubImage3D label, choosing
     * enumeration, decimal, hex or boolean form per field, and ends with the payload under the
     * name image.
     */
    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glTexSubImage3D");
        t.enumeration("swapBytes", this.swapBytes, XBoolean.class);
        t.enumeration("LSB First", this.lsbFirst, XBoolean.class);
        t.decimal("row_length", this.rowLength);
        t.decimal("image_height", this.imageHeight);
        t.decimal("image_depth", this.imageDepth);
        t.decimal("skip_rows", this.skipRows);
        t.decimal("skip_images", this.skipImages);
        t.decimal("skip_volumes", this.skipVolumes);
        t.decimal("skip_pixels", this.skipPixels);
    
        // alignment, target, format and type are printed in hex, while the counts and offsets
        // around them are printed in decimal.
        t.hexInt("alignment", this.alignment);
        t.hexInt("target", this.target);
    
        t.decimal("level", this.level);
        t.decimal("xoffset", this.xoffset);
        t.decimal("yoffset", this.yoffset);
        t.decimal("zoffset", this.zoffset);
        t.decimal("woffset", this.woffset);
        t.decimal("width", this.width);
        t.decimal("height", this.height);
        t.decimal("depth", this.depth);
        t.decimal("size4d", this.size4d);
    
        t.hexInt("format", this.format);
        t.hexInt("type", this.type);
    
        t.tboolean("nullimage", this.nullimage != 0);
        t.array("image", this.pixels);
        
    }
    
    /**
     * The identity, exact-class and base-class checks run first, so an instance of a subclass
     * never equals an instance of this class, and two records with different base state are
     * unequal whatever their fields hold.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        
        RawGLrop_TexSubImage3D that = (RawGLrop_TexSubImage3D) o;
        
        if (alignment != that.alignment) return false;
        if (depth != that.depth) return false;
        if (format != that.format) return false;
        if (height != that.height) return false;
        if (imageDepth != that.imageDepth) return false;
        if (imageHeight != that.imageHeight) return false;
        if (level != that.level) return false;
        if (lsbFirst != that.lsbFirst) return false;
        if (nullimage != that.nullimage) return false;
        if (rowLength != that.rowLength) return false;
        if (size4d != that.size4d) return false;
        if (skipImages != that.skipImages) return false;
        if (skipPixels != that.skipPixels) return false;
        if (skipRows != that.skipRows) return false;
        if (skipVolumes != that.skipVolumes) return false;
        if (swapBytes != that.swapBytes) return false;
        if (target != that.target) return false;
        if (type != that.type) return false;
        if (width != that.width) return false;
        if (woffset != that.woffset) return false;
        if (xoffset != that.xoffset) return false;
        if (yoffset != that.yoffset) return false;
        if (zoffset != that.zoffset) return false;
        // pixels is compared with its own equals method, and two null payloads count as equal.
        return pixels != null ? pixels.equals(that.pixels) : that.pixels == null;
    }
    
    /**
     * Starts from the base hash and folds in each field in declaration order with the multiplier
     * 31. It covers the same fields that equals compares, so equal records always get equal
     * hashes; for example, a base hash of 1 and a swapBytes of 1 give 31*1+1 = 32 after the first
     * step.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The cast sign-extends the byte, so a stored byte of 0xFF contributes -1, not 255;
        // records that are equal extend their bytes the same way and so still hash alike.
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
        result = 31 * result + target;
        result = 31 * result + level;
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        result = 31 * result + zoffset;
        result = 31 * result + woffset;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + depth;
        result = 31 * result + size4d;
        result = 31 * result + format;
        result = 31 * result + type;
        result = 31 * result + nullimage;
        // A null payload contributes 0, which matches equals treating two null payloads as equal.
        result = 31 * result + (pixels != null ? pixels.hashCode() : 0);
        return result;
    }
}
