package com.meldavex.rx.xserver.dix.window;

import java.util.EnumSet;

/**
 * Reasons for which backing store has been forced on for a window.<br>
 * <b>ON_FOR_SAVE_UNDERS</b>: backing store has been turned on for save-unders.<br>
 * <b>ON_FOR_COMPOSITE</b>: backing store has been turned on because the window
 * has been redirected by the Composite extension.
 */
public enum ForcedBackingStore {
  /**
   * Each constant is one reason; several reasons can be held together in an EnumSet.
   */
  ON_FOR_SAVE_UNDERS,
  ON_FOR_COMPOSITE;

  /**
   * An empty set, meaning no reason is forcing backing store on.
   */
  public static final EnumSet<ForcedBackingStore> OFF_CONDITIONS = EnumSet.noneOf(ForcedBackingStore.class);

}
