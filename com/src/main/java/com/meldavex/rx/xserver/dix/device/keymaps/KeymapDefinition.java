/*
 * Supplies everything KeymapCompiler consumes: key rows with optional fixed keycodes, characters
 * to place freely, keycodes to keep unused, keyboard macros, and the modifier map.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.keyboard.ModifierMapModel;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.util.List;
import java.util.Set;

public interface KeymapDefinition {
  List<MappedKeyEntry> getNonTypingDefinitions();
  Set<XKeySym> getTypingDefinitions();
  List<Integer> getReservedKeycodes();
  List<MacroEntry> getKeyboardMacros();
  ModifierMapModel getModifierMap();
}
