package com.meldavex.rx.xserver.extensions.pseudorequests;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;

public class PseudoRequestExtension extends Extension {

  /**
   * Extension version implemented by this class
   */
  public static final int IMPLEMENTED_MAJOR = 1;
  public static final int IMPLEMENTED_MINOR = 2;

  /**
   * Event code ranges of the PSEUDO extension, taken from the ordinals of EventCode.
   */
  public static final int PSEUDO_FIRST_EXT_EVENT = EventCode.RESERVED109.ordinal() + 1;
  /**
   * These bounds come from the declaration order of EventCode, so inserting, removing or
   * reordering its constants moves all four. The extension range starts one past RESERVED109 and
   * ends at UngrabServer.
   */
  public static final int PSEUDO_LAST_EXT_EVENT = EventCode.UngrabServer.ordinal();
  /**
   * The core range runs from AwakenClient to StartedServer by ordinal.
   */
  public static final int PSEUDO_FIRST_CORE_EVENT = EventCode.AwakenClient.ordinal();
  public static final int PSEUDO_LAST_CORE_EVENT = EventCode.StartedServer.ordinal();

  /**
   * Constructor
   * @param extMap The extension map this extension is registered with
   */
  public PseudoRequestExtension(@NotNull IExtensionMap extMap) {
    super(
      ExtensionDefinition.PseudoRequests.getOpCode(),
      extMap,
      true
    );
  }
}
