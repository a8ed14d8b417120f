/*
 * Immutable device entry with a type atom, an id, a class count and a use code, in the layout the
 * class comment shows. The constructor passes id and nClasses through RawUtil.isCARD8 and stores
 * what it returns. debugString prints the use code by name through DeviceUse. getInputInfoCount
 * totals the class counts across an array of entries.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceUse;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * class-based structure containing information about a single device:
 * <pre>
 *     DEVICEINFO {
 *         ATOM            type;
 *         CARD8           id;
 *         CARD8           num_class_info;
 *         EnumInputUse    use;
 *         CARD8           pad;
 *       };
 * </pre>
 */
@DataTypeProtocol
public class RawDEVICEINFO implements Serializable {
    @NotNull
    public final RawATOM type;
    @CARD8
    public final int id;
    @CARD8
    public final int nClasses;
    @ENUM(DeviceUse.class)
    public final int use;
    /**
     * Static, so it holds no per-instance state; it only carries the annotation for the single
     * trailing pad byte.
     */
    @PAD8
    private static final int pad = 0;

    @SuppressWarnings("UnusedDeclaration")
    public RawDEVICEINFO(@NotNull RawATOM type, int id, int nClasses, int use) {
        this.type = type;
        this.id = RawUtil.isCARD8(id);
        this.nClasses = RawUtil.isCARD8(nClasses);
        this.use = use;
    }

    public void debugString(ProtocolDebugBuilder builder) {
        type.debugString(builder, "type");
        builder.decimal("id", id);
        builder.decimal("number of classes", nClasses);
        builder.enumeration("use", use, DeviceUse.class);
    }

    /**
     * Sums nClasses over every entry: an empty array gives 0, and entries with 2 and 3 classes
     * give 5. A null entry throws NullPointerException when its field is read.
     */
    public static int getInputInfoCount(@NotNull RawDEVICEINFO[] infos) {
        int count = 0;
        for (RawDEVICEINFO info : infos) count += info.nClasses;
        return count;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawDEVICEINFO that = (RawDEVICEINFO) o;

        // Checks the three int fields before the atom, whose equals call relies on type being
        // non-null.
        return id == that.id && nClasses == that.nClasses && use == that.use && type.equals(that.type);
    }

    /**
     * Folds type, id, nClasses and use in field order with multiplier 31.
     */
    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + id;
        result = 31 * result + nClasses;
        result = 31 * result + use;
        return result;
    }
}
