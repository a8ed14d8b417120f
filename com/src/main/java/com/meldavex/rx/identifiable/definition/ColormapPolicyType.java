package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * The colormap policy to be used for a connection.
 */
@XmlType(name = "colormap-policy-type")
@XmlEnum
public enum ColormapPolicyType {
    /**
     * Remote specified default policy.
     */
    @XmlEnumValue("default")
    DEFAULT,

    /**
     * Only black and white available for representing color. Locally, only black and white can be effectively used.
     */
    @XmlEnumValue("mono")
    MONO {
        // MONO needs no extra colormap entries. It does not override weaken, so weakening it
        // throws.
        @Override
        public int pixelsNeeded() {
            return 0;
        }
    },

    /**
     * Shades of gray available for representing color. Locally, shades of gray can be effectively displayed.
     */
    @XmlEnumValue("gray")
    GRAY {
        /**
         * Weakening the gray colormap policy results in a monochrome colormap policy.
         *
         * @return {@link com.meldavex.rx.identifiable.definition.ColormapPolicyType#MONO}.
         */
        @NotNull
        @Override
        public ColormapPolicyType weaken() {
            return MONO;
        }

        // 13 gray levels minus black and white gives 11 pixels, because black and white are not
        // counted.
        @Override
        public int pixelsNeeded() {
            // Gray levels other than black and white
            return NUM_GRAY_LEVELS - NUM_BLACK_WHITE;
        }
    },

    /**
     * 64 color levels available for representing color. Locally, 64 color levels can be effectively displayed.
     */
    @XmlEnumValue("color")
    COLOR {
        /**
         * Weakening the color colormap policy results in {@link com.meldavex.rx.identifiable.definition.ColormapPolicyType#GRAY}
         *
         */
        @Override
        public ColormapPolicyType weaken() {
            return GRAY;
        }

        @Override
        public int pixelsNeeded() {
            // 4 * 4 * 4 = 64 cube entries plus GRAY's 11 gives 75 pixels.
            return (NUM_CUBE_LEVELS * NUM_CUBE_LEVELS * NUM_CUBE_LEVELS) + GRAY.pixelsNeeded();
        }
    },

    /**
     * On a 24 bit deep PC, all (16.7 million) colors are available for representing color. Locally, all (or most) of these
     * colors can be effectively displayed.
     */
    @XmlEnumValue("all")
    ALL {
        @Override
        public ColormapPolicyType weaken() {
            return COLOR;
        }

        // ALL needs no colormap entries.
        @Override
        public int pixelsNeeded() {
            return 0;
        }
    },
    ;

    /**
     * Number of color levels in the color cube
     */
    public static final int NUM_CUBE_LEVELS  = 4;
    /**
     * Number of gray shades
     */
    public static final int NUM_GRAY_LEVELS  = 13;
    /**
     * Number of black and white shades
     */
    public static final int NUM_BLACK_WHITE  = 2;

    /**
     * Weaken the current policy.  This is used in a situation where color creation
     * fails and then should be made to succeed.
     *
     * @return The weaker color map policy
     * @throws IllegalStateException if no weaker policy exists
     */
    public ColormapPolicyType weaken() {
        // The weakening chain is ALL to COLOR to GRAY to MONO. Only DEFAULT and MONO reach this
        // line, so a loop that keeps weakening must stop at MONO.
        throw new IllegalStateException("This colormap policy cannot be weakened");
    }

    /**
     * Returns the number of pixels needed for this colormap policy
     */
    public int pixelsNeeded() {
        // Only DEFAULT reaches this line; every other constant overrides pixelsNeeded.
        throw new IllegalStateException("This colormap policy does not support pixelsNeeded()");
    }
}
