/*
 * Lists pseudo request codes in a fixed order and tags each one with a flag saying whether it is
 * impervious to a reset. Constants written without an argument get false through the no-argument
 * constructor, and callers read the flag through isImperviousToReset.
 */
package com.meldavex.rx.xserver.extensions.pseudorequests.protocol;

public enum PseudoRequestsOpCode {
  PSEUDOAddFont,
  PSEUDOAddFontResource,
  PSEUDOBadLength,
  PSEUDOBadOpcode,
  /**
   * A placeholder that holds this position, so every later constant keeps its ordinal; the same
   * holds for UNUSED11.
   */
  UNUSED4,
  PSEUDOClientGone,
  PSEUDOClientIndex(true),
  PSEUDOCopyServer(true),
  PSEUDOCreateAtom,
  PSEUDOCreateClient,
  PSEUDOFlushClientOutput,
  UNUSED11,
  PSEUDOQueryPlaceHolder,
  PSEUDOSetInputServer(true),
  PSEUDOSetTime,
  PSEUDORawButtonPress,
  PSEUDORawButtonRelease,
  PSEUDORawKeyPress,
  PSEUDORawKeyRelease,
  PSEUDORawMotionNotify,
  PSEUDORemoveFont,
  PSEUDORemoveFontResource,
  PSEUDOResetClientConnector(true),
  PSEUDOResetClientConnectors,
  PSEUDOResetServer(true),
  PSEUDOResetServers,
  PSEUDOSequenceNumRollover,
  PSEUDOSetDefaultFont,
  PSEUDOSetHeadState(true),
  PSEUDOSetLatchingKeys,
  PSEUDOStartedClientConnector(true),
  PSEUDOStartedClientConnectors,
  PSEUDOStartServer(true),
  PSEUDOStartServers,
  PSEUDOStoppedClientConnector,
  PSEUDOStoppedClientConnectors,
  PSEUDOStopServer,
  PSEUDOStopServers,
  PSEUDOAcknowledgeXDMCPError,
  PSEUDOAddXDMHost,
  PSEUDOSelectXDMHost,
  PSEUDOXDMCPError,
  PSEUDOAddAuthorization,
  PSEUDOPaint,
  PSEUDOSetXClipboardData,
  PSEUDOGetXSelectionRequest,
  PSEUDOTracing(true),
  PSEUDOShutdown(true),
  PSEUDOInvalidRequest,
  PSEUDOCursorTimer,
  PSEUDOAddHost,
  LatencyTest(true),
  BandwidthTest(true),
  SetCompression(true),
  // Additional PseudoRequests
  PSEUDOUpdateImage,
  ResourceID,
  SetIdleTime,
  /**
   * The semicolon ends the constant list and is required before the field and constructors below.
   */
  ;

  private final boolean imperviousToReset;

  /**
   * Delegates with false, so a reset affects every unmarked constant.
   */
  PseudoRequestsOpCode() {
    this(false);
  }

  PseudoRequestsOpCode(boolean imperviousToReset){
    this.imperviousToReset = imperviousToReset;
  }

  /**
   * Whether this request is marked as impervious to a reset.
   */
  public boolean isImperviousToReset() {
    return imperviousToReset;
  }
}
