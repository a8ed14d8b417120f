/*
 * Holds the five-word _MOTIF_WM_MESSAGES offset record: a message-type atom, a relative x and y,
 * and a width and height. Instances come either from coordinates, which get a fixed atom, or from
 * property data. asData writes the fields back in the parsed order, and translate does the same
 * while remapping the atom for playback.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import org.jetbrains.annotations.NotNull;

/**
 * An offset message carried in the _MOTIF_WM_MESSAGES property.
 */
public class MWMMessageOffset implements IPropertyTypeDebugger {
    public static final int NUM_PROP_ELEMENTS = 5;

    @NotNull
    private final RawATOM messageTypeAtom;
    private final int relativeX;
    private final int relativeY;
    private final int width;
    private final int height;


    /**
     * @param relativeX Offset in the x-axis.
     * @param relativeY Offset in the y-axis.
     */
    public MWMMessageOffset(int relativeX, int relativeY) {
        // Width and height both become 0.
        this(relativeX, relativeY, 0, 0);
    }

    public MWMMessageOffset(int relativeX, int relativeY, int width, int height) {
        // Fixed message-type atom id
        messageTypeAtom = new RawATOM(167);
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.width = width;
        this.height = height;
    }

    public MWMMessageOffset(Object data) {
        int[] tempData = PropertyUtil.validateIntData( (int[])data, NUM_PROP_ELEMENTS);
        messageTypeAtom = new RawATOM(tempData[0]);
        relativeX = tempData[1];
        relativeY = tempData[2];
        width = tempData[3];
        height = tempData[4];
    }

    public int getRelativeX() {
        return relativeX;
    }

    public int getRelativeY() {
        return relativeY;
    }




    @Override
    public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
        builder.description(String.format("%s %s", "_MOTIF_WM_MESSAGES", label), "");
        messageTypeAtom.debugString(builder, "message-type");
        builder.decimal( "relative-x", relativeX);
        builder.decimal( "relative-y", relativeY);
        // Width and height are printed as unsigned 32-bit values, so a stored -1 shows as
        // 4294967295, while the relative offsets stay signed.
        builder.decimal( "width", 0xFFFFFFFFL & width);
        builder.decimal( "height", 0xFFFFFFFFL & height);
    }

    public int[] asData() {
        return new int[] {messageTypeAtom.value, relativeX, relativeY, width, height};
    }

    public int[] translate(IPlaybackContext playbackContext) {
        // Only the atom goes through the playback context; the offsets and size are copied as they
        // are.
        return new int[] {playbackContext.translateAtom(messageTypeAtom.value), relativeX, relativeY, width, height};
    }
}
