/*
 * Describes a bitmask whose legal bits are a fixed set of single-bit GLConstants. build checks the
 * constants, and the private constructor ORs them into validMask. isValid tests a raw mask against
 * that union and getConstants tests it against each constant. debugString combines both to print
 * the hex value, the names of the set bits and an "Invalid bits" marker for anything outside the
 * set.
 */
package com.meldavex.rx.xserver.extensions.GLX.protocol;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Defines a mask of unique GLConstant values to simplify handling masks made
 * up from discrete enumerized values.
 *
 */
public class GLConstantsMask
{
    public static final GLConstantsMask BUFFER_MASK = GLConstantsMask.build(GLConstants.GL_ACCUM_BUFFER_BIT,
                                                                            GLConstants.GL_DEPTH_BUFFER_BIT,
                                                                            GLConstants.GL_COLOR_BUFFER_BIT,
                                                                            GLConstants.GL_STENCIL_BUFFER_BIT);

    /**
     * Rejects an empty list and any constant whose value does not have exactly one bit; a value of
     * 0x300 has two bits and throws. Duplicate constants are not rejected.
     */
    public static GLConstantsMask build(@NotNull GLConstants... bitConstants) {
        if (bitConstants.length == 0) {
            throw new IllegalArgumentException("Must specify one or more GLConstants");
        }
        for (GLConstants bitConstant: bitConstants) {
            if (Integer.bitCount(bitConstant.getValue()) != 1) {
                throw new IllegalArgumentException("The GLConstants value for " + bitConstant.toString() + " (" + bitConstant.getValue() + ") does not specify a single mask bit");
            }
        }
        return new GLConstantsMask(bitConstants);
    }

    private final @NotNull GLConstants[] bitConstants;
    private final int validMask;

    private GLConstantsMask(@NotNull GLConstants... bitConstants) {
        // The array is kept as passed, not copied.
        this.bitConstants = bitConstants;
        this.validMask = getValidMask(bitConstants);
    }

    private static int getValidMask(GLConstants[] bitConstants) {
        int temp = 0;
        for (GLConstants bitConstant: bitConstants) {
            temp |= bitConstant.getValue();
        }
        return temp;
    }

    public boolean isValid(int mask) {
        // With validMask 0x5, a mask of 0x4 is valid and 0x6 is not, because bit 0x2 is outside
        // the union; a mask of 0 is always valid.
        return (mask&~validMask) == 0;
    }

    public EnumSet<GLConstants> getConstants(int mask) {
        // Bits outside the constants are dropped, and the set iterates in enum declaration order
        // rather than the order given to build.
        EnumSet<GLConstants> result = EnumSet.noneOf(GLConstants.class);
        for (GLConstants bitConstant: bitConstants) {
            if ((mask&bitConstant.getValue()) != 0) {
                result.add(bitConstant);
            }
        }
        return result;
    }

    public void debugString(ProtocolDebugBuilder t,
                            int mask,
                            String label) {
        StringBuilder descriptionBuilder = new StringBuilder()
                .append(ProtocolDebugBuilder.hexPrefixedValue(mask, 10))
                .append(" [ ");
        int count = 0;
        for (GLConstants bufConstant: getConstants(mask)) {
            count = appendMaskName(descriptionBuilder, count, bufConstant.toString());
        }
        if (!isValid(mask)) {
            // Passing the running count puts a comma before this marker when any names were
            // already printed; the count it returns is not needed.
            appendMaskName(descriptionBuilder, count, "Invalid bits");
        }
        descriptionBuilder.append(" ]");
        t.description(label, descriptionBuilder.toString());
    }

    protected int appendMaskName(StringBuilder descriptionBuilder, int count, String name) {
        // The separator goes only between entries, so the first name is written bare and the
        // returned count feeds the next call.
        if (count > 0) {
            descriptionBuilder.append(", ");
        }
        descriptionBuilder.append(name);
        return count+1;
    }
}
