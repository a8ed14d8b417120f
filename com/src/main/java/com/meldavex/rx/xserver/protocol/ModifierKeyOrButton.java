package com.meldavex.rx.xserver.protocol;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/*
 * Modifier keys and pointer buttons. Each constant's mask bit is given by its ordinal, so we need to be careful when
 * we treat these values as masks.
 */
public enum ModifierKeyOrButton {
  /**
   * Declaration order fixes each mask bit. Shift is bit 0, Button1 bit 8 and XkbGroupLo bit 13.
   */
  Shift, Lock, Control, Mod1, Mod2, Mod3, Mod4, Mod5, Button1, Button2, Button3, Button4, Button5,
  /*
   * XKB group bits.
   */
  XkbGroupLo, XkbGroupHi,
  /*
   * This is a pseudo modifier key for modifier lookup methods only, matching any modifier combination. Its mask is
   * 1 << 15.
   */
  AnyModifiers;

  public int getMask( ){
    // For example, Shift gives 1, Button1 gives 256 (1 << 8) and AnyModifiers gives 32768.
    return 1 << ordinal( );
  }

  @NotNull public static final Set<ModifierKeyOrButton> EmptySet = EnumSet.noneOf( ModifierKeyOrButton.class );
  @NotNull public static final Set<ModifierKeyOrButton> AllKeysSet = EnumSet.<ModifierKeyOrButton> of( Shift, Lock, Control, Mod1, Mod2, Mod3, Mod4, Mod5 );
  @NotNull public static final Set<ModifierKeyOrButton> AllButtonsSet = EnumSet.<ModifierKeyOrButton> of( Button1, Button2, Button3, Button4, Button5 );
  @NotNull public static final Set<ModifierKeyOrButton> AnySet = EnumSet.<ModifierKeyOrButton> of( AnyModifiers );
}
