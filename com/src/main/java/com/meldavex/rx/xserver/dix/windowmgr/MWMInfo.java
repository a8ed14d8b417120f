/*
 * Holds the two-word _MOTIF_WM_INFO property, a flags word and a window id, either parsed from
 * property data or built from one flag and a window. The raw words are kept so asData can write
 * them back unchanged and translate can remap the window during playback. flags holds only bits
 * defined by MWMInfoFlag, while rawFlags keeps any others for output.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the contents of the _MOTIF_WM_INFO property.
 */
public class MWMInfo implements IPropertyTypeDebugger {


    public MWMInfo(Object data) {
        int[] tempData = PropertyUtil.validateIntData( (int[])data, NUM_PROP_ELEMENTS);
        rawFlags = new Mask( tempData[0]);
        rawWindow = new RawWINDOW( tempData[1]);

        flags= Collections.unmodifiableSet( Enumerations.toEnumSet(MWMInfoFlag.class, rawFlags.get() & MWMInfoFlag.VALID_BITS) );
    }

    public MWMInfo(@NotNull MWMInfoFlag flag, int windowID) {
        flags = Collections.unmodifiableSet( EnumSet.of(flag) );

        // Sets only the bit at the flag's ordinal; for example StartupCustom, ordinal 1, gives the
        // word 2.
        rawFlags = new Mask( 1 << flag.ordinal() );
        rawWindow = new RawWINDOW( windowID);
    }


    public Set<MWMInfoFlag> getFlags() {
        return flags;
    }



    @Override
    public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
        builder.description(String.format("%s %s", "_MOTIF_WM_INFO", label), "");
        PropertyUtil.debugMask( rawFlags, builder, MWMInfoFlag.class, "flags");
        rawWindow.debugString(builder, "wm_window");
    }

    

    public static final int NUM_PROP_ELEMENTS = 2;
    @NotNull
    private final Mask rawFlags;
    @NotNull
    private final RawWINDOW rawWindow;
    private final Set<MWMInfoFlag> flags;

    @NotNull
    public int[] asData(  ) {
        return new int[] {
                rawFlags.get(),
                rawWindow.xid
        };
    }

    public int getWindow() {
        return rawWindow.xid;
    }

    /**
     * The flags word passes through unchanged; only the window id is mapped through the playback
     * context for the given client.
     */
    public int[] translate(IPlaybackContext playbackContext, int clientIndex) {
        return new int[] {
                rawFlags.get(),
                playbackContext.translateXID(rawWindow.xid, clientIndex)
        };
    }
}
