/*
 * Models one GLX visual configuration: a visual ID and seventeen fixed 32-bit properties, followed
 * by attribute pairs whose count is held in numUnorderedProps. Instances are immutable values;
 * debugString walks the fixed fields in declaration order and then each pair. The three
 * comparisons are layered: equalsRequiredAttributes checks seven core fields, equalsExceptXID adds
 * the remaining ten fixed fields, and equals adds the visual ID and the pair array. hashCode mixes
 * the same fields that equals compares, so equal configs hash alike.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PARAM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * This corresponds to the GLX data element VisualConfig: a fixed set of ordered
 * properties followed by a variable-length list of attribute pairs.
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
@DataTypeProtocol
public class RawVisualConfig implements Serializable {

    /**
     * Counts the fixed fields from visual through level: one visual ID plus seventeen CARD32
     * values gives 18.
     */
    public static final int NUM_ORDERED_PROPS = 18;

    /**
     * Gives the length of unorderedProperties through the array annotation below; a count of 0
     * means an empty pair array.
     */
    @OmitFromEqualsAndHashCode // Just used for reading. Does not affect contents of this class.
    @PARAM
    @CARD32
    private final int numUnorderedProps;

    /**
     * Must be non-null, because debugString, equals and hashCode all dereference it without a
     * check.
     */
    @NotNull
    public final RawVISUALID visual;

    @CARD32
    public final int visualClass;

    @CARD32
    public final int rgba;

    @CARD32
    public final int redSize;

    @CARD32
    public final int greenSize;

    @CARD32
    public final int blueSize;

    @CARD32
    public final int alphaSize;

    @CARD32
    public final int accumRedSize;

    @CARD32
    public final int accumGreenSize;

    @CARD32
    public final int accumBlueSize;

    @CARD32
    public final int accumAlphaSize;

    @CARD32
    public final int doubleBuffer;

    @CARD32
    public final int stereo;

    @CARD32
    public final int bufferSize;

    @CARD32
    public final int depthSize;

    @CARD32
    public final int stencilSize;

    @CARD32
    public final int auxBuffers;

    @CARD32
    public final int level;

    /**
     * Element order matters in both equals and hashCode, because Arrays.equals and Arrays.hashCode
     * work by position.
     */
    @NotNull
    @OBJECT_ARRAY("that.numUnorderedProps")
    public final RawGL_AttributePair[] unorderedProperties;

    /**
     * The array reference is stored as passed, without copying, so a caller that keeps and edits
     * that array changes this config.
     */
    public RawVisualConfig(int numUnorderedProps, @NotNull RawVISUALID visual, int visualClass, int rgba, int redSize, int greenSize, int blueSize, int alphaSize, int accumRedSize, int accumGreenSize, int accumBlueSize, int accumAlphaSize, int doubleBuffer, int stereo, int bufferSize, int depthSize, int stencilSize, int auxBuffers, int level, @NotNull RawGL_AttributePair[] unorderedProperties) {
        this.numUnorderedProps = numUnorderedProps;
        this.visual = visual;
        this.visualClass = visualClass;
        this.rgba = rgba;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.accumRedSize = accumRedSize;
        this.accumGreenSize = accumGreenSize;
        this.accumBlueSize = accumBlueSize;
        this.accumAlphaSize = accumAlphaSize;
        this.doubleBuffer = doubleBuffer;
        this.stereo = stereo;
        this.bufferSize = bufferSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
        this.auxBuffers = auxBuffers;
        this.level = level;
        this.unorderedProperties = unorderedProperties;
    }

    /**
     * Prints visual first and the class by its VisualClass name. The pair count itself is not
     * printed, and an empty pair array adds nothing after level.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        visual.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("class", visualClass, VisualClass.class);
        protocolDebugBuilder.decimal("rgba", rgba);
        protocolDebugBuilder.decimal("red_size", redSize);
        protocolDebugBuilder.decimal("green_size", greenSize);
        protocolDebugBuilder.decimal("blue_size", blueSize);
        protocolDebugBuilder.decimal("alpha_size", alphaSize);
        protocolDebugBuilder.decimal("accum_red_size", accumRedSize);
        protocolDebugBuilder.decimal("accum_green_size", accumGreenSize);
        protocolDebugBuilder.decimal("accum_blue_size", accumBlueSize);
        protocolDebugBuilder.decimal("accum_alpha_size", accumAlphaSize);
        protocolDebugBuilder.decimal("double_buffer", doubleBuffer);
        protocolDebugBuilder.decimal("stereo", stereo);
        protocolDebugBuilder.decimal("buffer_size", bufferSize);
        protocolDebugBuilder.decimal("depth_size", depthSize);
        protocolDebugBuilder.decimal("stencil_size", stencilSize);
        protocolDebugBuilder.decimal("aux_buffers", auxBuffers);
        protocolDebugBuilder.decimal("level", level);
        for (RawGL_AttributePair property : unorderedProperties) {
            property.debugString(protocolDebugBuilder);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The pattern match rejects null and binds that for the field checks; a subclass instance
        // can also match here.
        if (!(obj instanceof RawVisualConfig that)) {
            return false;
        }
        // The && chain stops at the first mismatch, so the pair array is walked only once every
        // fixed field and the visual ID match.
        return
            equalsExceptXID(that) && visual.equals(that.visual) && Arrays.equals(unorderedProperties, that.unorderedProperties);
    }

    /**
     * This is a looser match over seven fields. For example, two configs that differ only in
     * depthSize, say 16 against 24, pass here but fail equalsExceptXID.
     */
    public boolean equalsRequiredAttributes(@NotNull RawVisualConfig that) {
        return
            doubleBuffer == that.doubleBuffer &&
            stereo == that.stereo &&
            level == that.level &&
            rgba == that.rgba &&
            redSize == that.redSize &&
            greenSize == that.greenSize &&
            blueSize == that.blueSize;
    }

    /**
     * Hands the seven core fields to equalsRequiredAttributes, then checks the other ten, which
     * covers all seventeen fixed properties besides visual.
     */
    public boolean equalsExceptXID(@NotNull RawVisualConfig that) {
        // Compares the ordered properties only; the visual ID and the attribute pairs are not compared
        return
            equalsRequiredAttributes(that) &&
            alphaSize == that.alphaSize &&
            bufferSize == that.bufferSize &&
            depthSize == that.depthSize &&
            accumBlueSize == that.accumBlueSize &&
            accumGreenSize == that.accumGreenSize &&
            accumRedSize == that.accumRedSize &&
            accumAlphaSize == that.accumAlphaSize &&
            auxBuffers == that.auxBuffers &&
            stencilSize == that.stencilSize &&
            visualClass == that.visualClass;
    }

    @Override
    public int hashCode() {
        // Starts from the visual hash and folds in each field with the multiplier 31 in
        // declaration order; numUnorderedProps is left out, as it is in equals.
        int result = visual.hashCode();
        result = 31 * result + visualClass;
        result = 31 * result + rgba;
        result = 31 * result + redSize;
        result = 31 * result + greenSize;
        result = 31 * result + blueSize;
        result = 31 * result + alphaSize;
        result = 31 * result + accumRedSize;
        result = 31 * result + accumGreenSize;
        result = 31 * result + accumBlueSize;
        result = 31 * result + accumAlphaSize;
        result = 31 * result + doubleBuffer;
        result = 31 * result + stereo;
        result = 31 * result + bufferSize;
        result = 31 * result + depthSize;
        result = 31 * result + stencilSize;
        result = 31 * result + auxBuffers;
        result = 31 * result + level;
        result = 31 * result + Arrays.hashCode(unorderedProperties);
        return result;
    }
}
