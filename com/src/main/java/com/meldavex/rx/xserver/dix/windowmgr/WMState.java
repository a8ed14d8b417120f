/*
 * Decodes a window-manager state property, given as an int array, into a raw state, an icon window
 * and a state enum for debug output and replay. Any state value that verifyEnum does not match
 * becomes Undefined. translate rebuilds the two-element form, mapping the icon window's XID
 * through the playback context for one client.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.replay.aversion2.playback.IPlaybackContext;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;

import org.jetbrains.annotations.NotNull;

/**
 * Decoded WM_STATE struct
 */
public class WMState implements IPropertyTypeDebugger {
  public static final int NUM_PROP_ELEMENTS = 2;

  private final int rawLength;
  private final int rawState;
  @NotNull
  private final RawWINDOW rawIconWindow;

  @NotNull
  private final WMStateState state;

  public WMState(@NotNull Object data) {
    // The caller's array length is kept before validation so that debug can tell whether an icon
    // window was present.
    rawLength = ((int[])data).length;  // Type has already been validated.

    int[] tempData = PropertyUtil.validateIntData((int[]) data, NUM_PROP_ELEMENTS);
    rawState = tempData[0];
    rawIconWindow = new RawWINDOW(tempData[1]);

    WMStateState tempState = Enumerations.verifyEnum(WMStateState.class, rawState);
    state = (tempState == null) ? WMStateState.Undefined : tempState;  // Clients are free to define extra/undefined states
  }

  @NotNull
  public WMStateState getState() {
    return state;
  }

  @Override
  public void debug(@NotNull ProtocolDebugBuilder builder, String label) {
    builder.description(String.format("%s %s", "WM_STATE", label), "");
    builder.enumeration("state", rawState, WMStateState.class);

    // Handle property being truncated by only reading optional values when present
    if (rawLength > 1)
      rawIconWindow.debugString(builder, "icon-window");
  }

  public int[] translate (IPlaybackContext playbackContext, int clientIndex) {
    int [] result = new int[2];
    result[0] = rawState;
    // Only the window XID is translated; the raw state is copied unchanged, so undefined states
    // survive replay.
    result[1] = playbackContext.translateXID(rawIconWindow.xid, clientIndex);
    return result;
  }
}
