/*
 * Compiles a keyboard-map definition into a Keymap with four keysym columns per keycode,
 * collecting problems as RXMsg errors instead of stopping. compileKeymap runs the passes in a
 * fixed order. Key rows with fixed keycodes go first, then rows that take the next free keycodes,
 * then loose typing characters in the remaining rows. Only after that are the modifier map and
 * shortcuts checked, because they look keysyms up in the keymap. The passes share the keymap,
 * usedKeycodes and errors fields. Errors accumulate across calls, because compileKeymap never
 * clears the list.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import com.meldavex.rx.identifiable.definition.KeyboardMacroType;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapCannotUseReservedKeycodeError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapKeycodeCollisionError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapKeycodeOutOfRangeError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapMissingXKeySymError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapMissingXKeySymForCharacterError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapNoXKeySymForCharacterError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapTooManyCharactersError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapTooManyMappedKeyEntriesError;
import com.meldavex.rx.messages.keyboardmap.KeyboardMapTooManyShortcutKeysymsError;
import com.meldavex.rx.messages.keyboardmap.ModifierMapKeySymMissingError;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xmanager.model.repository.ReferenceHashMap;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.serializer.KeyboardMapSerializer;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.jetbrains.annotations.NotNull;

public class KeymapCompiler {

  public static final int MIN_KEY_CODE = 8;
  public static final int MAX_KEY_CODE = 255;
  /**
   * 255 - 8 + 1 = 248 keycodes.
   */
  public static final int N_KEY_CODES = MAX_KEY_CODE - MIN_KEY_CODE + 1;

  /**
   * Deserializes the element with a fresh reference map, an empty Subject and default settings.
   * The resulting KeyboardMap serves directly as the definition, so it must implement
   * KeymapDefinition.
   */
  public static KeymapCompiler create(KeyboardMapElement keyboardMapElement) {
    ReferenceMap references = new ReferenceHashMap();
    Subject subject = new Subject();
    KeyboardMapSerializer serializer = new KeyboardMapSerializer(references, subject);
    KeyboardMapSettings settings = KeyboardMapSettings.createDefault();
    settings.setElement(keyboardMapElement);
    KeyboardMap keyboardMap = serializer.deserialize(settings);
    return new KeymapCompiler(keyboardMap);
  }

  @NotNull
  private final KeymapDefinition keymapDefinition;
  @NotNull
  private final List<RXMsg> errors;
  private Keymap keymap;
  /**
   * Indexed directly by keycode (0..255) and marks rows owned by a MappedKeyEntry. Rows filled
   * only with typing keysyms stay null here, so those rows can still share their free columns.
   */
  private MappedKeyEntry[] usedKeycodes;

  private interface KeySymAllocationRestriction {
    public boolean isAcceptableSlot(Slot slot, XKeySym xKeySym);
  }

  @NotNull private final KeySymAllocationRestriction matchKeySymPreferredSlot;
  @NotNull private final KeySymAllocationRestriction anyEmptySlotIsGood;


  public KeymapCompiler(@NotNull KeymapDefinition keymapDefinition) {
    this.keymapDefinition = keymapDefinition;
    this.errors = new LinkedList<RXMsg>();

    matchKeySymPreferredSlot = new KeySymAllocationRestriction() {
      @Override
      public boolean isAcceptableSlot(Slot slot, XKeySym xKeySym) {
        return slot.isInSlot(xKeySym);
      }
    };
    anyEmptySlotIsGood = new KeySymAllocationRestriction() {
      @Override
      public boolean isAcceptableSlot(Slot slot, XKeySym xKeySym) {
        return true;
      }
    };
  }

  /**
   * Returns the live list, which keeps growing on each compile.
   */
  @NotNull
  public List<RXMsg> getErrors() {
    return errors;
  }

  public Keymap compileKeymap() {
    // The 4 is the number of keysym columns, one per Slot value.
    keymap = new Keymap(MIN_KEY_CODE, N_KEY_CODES, 4);
    usedKeycodes = new MappedKeyEntry[256];

    // Pass one; it's best to map as much as we can explicitly.

    mapRowsWithExplicitKeycodes();
    // Runs after the explicit pass, so automatic keycodes step around rows already taken.
    mapRowsWithUnspecifiedKeycodes();

    assignUnicodeKeysyms();

    // Runs after every typing keysym is placed.
    keymap.initializeLatchableKeys();
    // Runs after placement, because the missing-keysym check depends on keysyms already being in
    // the keymap.
    convertModifierMap();
    inspectShortcutsForAdditionalKeysyms();
    convertShortcuts(keymap.getKeyboardShortcuts());

    return keymap;
  }

  private void convertModifierMap() {
    keymap.setKeycodesPerModifier(keymapDefinition.getModifierMap().getnKeycodesPerModifier());
    for (ModifierType modifierType : ModifierType.values()) {
      for (XKeySym xKeySym : keymapDefinition.getModifierMap().getModifierRow(modifierType)) {
        // A return value of 0 means the keysym is on no keycode. The error is reported, but the
        // row is still passed to setModifiers unchanged.
        if (keymap.getKeyCodeForKeySym(new KeySym(xKeySym)) == 0) {
          errors.add(new ModifierMapKeySymMissingError(modifierType, xKeySym));
        }
      }
      keymap.setModifiers(modifierType, keymapDefinition.getModifierMap().getModifierRow(modifierType));
    }
  }

  /**
   * Gathers macro keysyms that no keycode produces yet and places them in any free column.
   * convertShortcuts can then find them. Characters with no XKeySym are skipped here and reported
   * there.
   */
  private void inspectShortcutsForAdditionalKeysyms() {
    List<XKeySym> tooShort = new LinkedList<XKeySym>();
    for (MacroEntry macroEntry : keymapDefinition.getKeyboardMacros()) {
      if (macroEntry.getKeyboardMacroType() == KeyboardMacroType.KEYSYMS) {
        for (XKeySym xKeySym : macroEntry.getMappedKeys()) {
          if (keymap.getKeyCodeForKeySym(new KeySym(xKeySym)) == 0) {
            tooShort.add(xKeySym);
          }
        }
      } else {
        if (macroEntry.getMacroString() != null) {
          for (char ch : macroEntry.getMacroString().toCharArray()) {
            XKeySym xKeySym = XKeySym.getByChar(ch);
            if (xKeySym != null) {
              if (keymap.getKeyCodeForKeySym(new KeySym(xKeySym)) == 0) {
                tooShort.add(xKeySym);
              }
            }
          }
        }
      }
    }
    // allocateXKeySyms removes each keysym it places from tooShort, so whatever remains afterwards
    // could not fit.
    allocateXKeySyms(tooShort, anyEmptySlotIsGood);
    if (!tooShort.isEmpty()) {
      errors.add(new KeyboardMapTooManyShortcutKeysymsError(tooShort.size()));
    }
  }

  /**
   * Null until compileKeymap has run.
   */
  public MappedKeyEntry[] getUsedKeycodes() {
    return usedKeycodes;
  }

  /**
   * A shortcut is added for every macro, even when none of its keysyms resolved. Each keysym or
   * character that cannot be reached is reported separately and left out of the shortcut's list.
   */
  private void convertShortcuts(List<KeyboardShortcut> keyboardShortcuts) {
    for (MacroEntry macroEntry : keymapDefinition.getKeyboardMacros()) {
      KeyboardShortcut shortcut = new KeyboardShortcut(macroEntry.getKeyAndLocation(), macroEntry.isShiftPressed(), macroEntry.isAltPressed());
      if (macroEntry.getKeyboardMacroType() == KeyboardMacroType.KEYSYMS) {
        for (XKeySym xKeySym : macroEntry.getMappedKeys()) {
          if (keymap.getKeyCodeForKeySym(new KeySym(xKeySym)) == 0) {
            errors.add(new KeyboardMapMissingXKeySymError(xKeySym.localizedName, macroEntry.toString()));
          } else {
            shortcut.getxKeySymList().add(xKeySym);
          }
        }
      } else {
        if (macroEntry.getMacroString() != null) {
          for (char ch : macroEntry.getMacroString().toCharArray()) {
            XKeySym xKeySym = XKeySym.getByChar(ch);
            if (xKeySym == null) {
              errors.add(new KeyboardMapNoXKeySymForCharacterError(ch, macroEntry.toString()));
            } else if (keymap.getKeyCodeForKeySym(new KeySym(xKeySym)) == 0) {
              errors.add(new KeyboardMapMissingXKeySymForCharacterError(xKeySym, macroEntry.toString()));
            } else {
              shortcut.getxKeySymList().add(xKeySym);
            }
          }
        }
      }

      keyboardShortcuts.add(shortcut);
    }
  }

  private void mapRowsWithExplicitKeycodes() {
    for (MappedKeyEntry mappedKeyEntry : keymapDefinition.getNonTypingDefinitions()) {
      // A keycode of 0 means the entry does not fix a keycode.
      if (mappedKeyEntry.isFixedKeycodeEnabled() && mappedKeyEntry.getKeycode() != 0) {
        if (keymapDefinition.getReservedKeycodes().contains(mappedKeyEntry.getKeycode())) {
          errors.add(new KeyboardMapCannotUseReservedKeycodeError(mappedKeyEntry.getKeycode(), mappedKeyEntry.getKey().toString()));
        } else if (mappedKeyEntry.getKeycode() < MIN_KEY_CODE || mappedKeyEntry.getKeycode() > MAX_KEY_CODE) {
          errors.add(new KeyboardMapKeycodeOutOfRangeError(mappedKeyEntry.getKeycode(), mappedKeyEntry.toString(), MIN_KEY_CODE, MAX_KEY_CODE));
        } else if (usedKeycodes[mappedKeyEntry.getKeycode()] != null) {
          errors.add(new KeyboardMapKeycodeCollisionError(mappedKeyEntry.getKeycode(), mappedKeyEntry.getKey().toString(), usedKeycodes[mappedKeyEntry.getKeycode()].toString()));
        } else {
          mapRow(mappedKeyEntry, mappedKeyEntry.getKeycode());
        }
      }
    }
  }

  private void mapRowsWithUnspecifiedKeycodes() {
    // The cursor only moves forward. For example, if 8 is fixed and 9 is reserved, the first
    // unfixed entry gets 10 and the next one gets 11.
    int keycode = MIN_KEY_CODE;
    entryLoop:
    for (MappedKeyEntry mappedKeyEntry : keymapDefinition.getNonTypingDefinitions()) {
      if (mappedKeyEntry.isFixedKeycodeEnabled() && mappedKeyEntry.getKeycode() != 0) {
        continue;
      }
      while (true) {
        // Running past keycode 255 reports one error and leaves this entry and all later unfixed
        // entries unmapped.
        if (keycode >= usedKeycodes.length) {
          errors.add(new KeyboardMapTooManyMappedKeyEntriesError());
          break entryLoop;
        } else if (usedKeycodes[keycode] == null && !keymapDefinition.getReservedKeycodes().contains(keycode)) {
          break;
        } else {
          ++keycode;
        }
      }
      mapRow(mappedKeyEntry, keycode);
      ++keycode;
    }
  }

  /**
   * Marking the virtual key as explicitly mapped stops later typing-keysym passes from rebinding
   * it. Each Slot's ordinal is used as its keysym column.
   */
  private void mapRow(MappedKeyEntry mappedKeyEntry, int keycode) {
    usedKeycodes[keycode] = mappedKeyEntry;
    keymap.addVirtualKey(mappedKeyEntry.getKey(), keycode);
    keymap.getExplicitlyMappedVirtualKeys().add(mappedKeyEntry.getKey());
    for (Slot slot : Slot.values()) {
      keymap.getKeySyms().setKeysym(keycode, slot.ordinal(), new KeySym(slot.getXKeySym(mappedKeyEntry)));
    }
  }

  private void assignUnicodeKeysyms() {
    // Each free row offers four columns. For example, 248 - 10 reserved - 30 rows = 208 rows,
    // which allows 832 characters. If there are more, the error is reported and no typing
    // character is placed.
    int availableRows = N_KEY_CODES - keymapDefinition.getReservedKeycodes().size() - keymapDefinition.getNonTypingDefinitions().size();
    if (keymapDefinition.getTypingDefinitions().size() > 4 * availableRows) {
      errors.add(new KeyboardMapTooManyCharactersError(4 * availableRows));
    } else {
      List<XKeySym> tryToAssign = new LinkedList<XKeySym>(keymapDefinition.getTypingDefinitions());
      // Allocate space on its own first.
      if (tryToAssign.contains(XKeySym.XK_space)) {
        tryToAssign.remove(XKeySym.XK_space);
        LinkedList<XKeySym> temp = new LinkedList<XKeySym>();
        temp.add(XKeySym.XK_space);
        // Placing space alone first gives it the lowest free keycode in the column that its own
        // shift/AltGr attributes accept.
        allocateXKeySyms(temp, matchKeySymPreferredSlot);
      }

      // Sorting by keysym value makes keycode assignment follow ascending keysym order.
      Collections.sort(tryToAssign, new Comparator<XKeySym>() {
        @Override
        public int compare(XKeySym o1, XKeySym o2) {
          if (o1.value < o2.value) {
            return -1;
          }
          if (o1.value == o2.value) {
            return 0;
          }
          return 1;
        }
      });

      // Plain unshifted/shifted pairs go into columns 0 and 1. The second pass puts leftover pairs
      // into the AltGr columns 2 and 3. The column numbers match the Slot ordinals.
      tryToAssign = assignShiftedKeySymPairs(tryToAssign, false, 0, 1);
      tryToAssign = assignShiftedKeySymPairs(tryToAssign, true, 2, 3);

      // Singles first try the column their attributes suit, then any free column.
      allocateXKeySyms(tryToAssign, matchKeySymPreferredSlot);
      allocateXKeySyms(tryToAssign, anyEmptySlotIsGood);

      // Anything still unplaced throws here instead of being reported as an error.
      if (tryToAssign.size() != 0) {
        throw new RuntimeException("not all keysyms assigned a location while compiling keymap");
      }
    }
  }

  /**
   * Places keysyms one at a time, removing each placed keysym from the caller's list, so the list
   * afterwards holds only failures. For each slot, it puts each acceptable keysym at the lowest
   * free keycode that has that column empty.
   */
  private void allocateXKeySyms(List<XKeySym> tryToAssign, KeySymAllocationRestriction restrictionStrategy) {
    for (Slot slot : Slot.values()) {
      ListIterator<XKeySym> iterator = tryToAssign.listIterator();
      while (iterator.hasNext()) {
        XKeySym xKeySym = iterator.next();
        if (restrictionStrategy.isAcceptableSlot(slot, xKeySym)) {
          int keycode = getKeyCodeWithEmptySlots(EnumSet.of(slot));
          if (keycode < 0) {
            // No row has this column free, so no later keysym fits it either, and the loop moves
            // on to the next slot.
            break;
          }
          iterator.remove();
          keymap.getKeySyms().setKeysym(keycode, slot.ordinal(), new KeySym(xKeySym));

          VirtualKeyAndLocation virtualKeyAndLocation = xKeySym.virtualKeyAndLocation;
          // A virtual key is bound only if a MappedKeyEntry does not claim it and no keycode has
          // bound it yet, so the first placement wins.
          if (virtualKeyAndLocation != null && !keymap.getExplicitlyMappedVirtualKeys().contains(virtualKeyAndLocation) && keymap.lookupVirtualKey(virtualKeyAndLocation) == null) {
            keymap.addVirtualKey(virtualKeyAndLocation, keycode);
          }
        }
      }
    }
  }


  /**
   * Repeatedly takes the first unshifted keysym in the requested group and pairs it with the
   * keysym whose unshiftedEquivalent is that same object, filling both columns of one free row.
   * The method returns everything it did not pair. Each loop iteration removes at least one keysym
   * or exits.
   */
  private List<XKeySym> assignShiftedKeySymPairs(List<XKeySym> tryToAssign, boolean alt, int unshifted, int shifted) {
    List<XKeySym> cannotAssign = new LinkedList<XKeySym>();
    while (tryToAssign.size() > 0) {
      XKeySym unshiftedKeySym = null;
      // Scan for the first unshifted keysym in the right group.
      InnerScan:
      for (ListIterator<XKeySym> iterator = tryToAssign.listIterator(); iterator.hasNext(); ) {
        XKeySym xKeySym = iterator.next();
        // When alt is true, any unshifted keysym qualifies, so unshifted non-AltGr leftovers from
        // the first pass can also land in the AltGr columns.
        if ((xKeySym.isAlt == alt || alt) && xKeySym.unshiftedEquivalent == null) {
          unshiftedKeySym = xKeySym;
          break InnerScan;
        }
        // An unshifted keysym from the other group is moved straight to the leftovers. Shifted
        // keysyms are skipped and stay in the list.
        if (xKeySym.unshiftedEquivalent == null) {
          iterator.remove();
          cannotAssign.add(xKeySym);
        }
      }

      if (unshiftedKeySym == null) {
        cannotAssign.addAll(tryToAssign);
        break;
      }

      // Scan for the shifted counterpart.
      XKeySym shiftedKeySym = null;
      Inner2Scan:
      for (XKeySym xKeySym : tryToAssign) {
        if (xKeySym.unshiftedEquivalent == unshiftedKeySym) {
          shiftedKeySym = xKeySym;
          break Inner2Scan;
        }
      }
      if (shiftedKeySym != null) {
        int keycode = getKeyCodeWithEmptySlots(alt ? EnumSet.of(Slot.UNSHIFTED_ALT_GR, Slot.SHIFTED_ALT_GR) : EnumSet.of(Slot.UNSHIFTED, Slot.SHIFTED));

        // With no row that has both columns free, no later pair can fit either, so all remaining
        // keysyms are returned.
        if (keycode < 0) {
          cannotAssign.addAll(tryToAssign);
          break;
        }

        tryToAssign.remove(unshiftedKeySym);
        tryToAssign.remove(shiftedKeySym);
        keymap.getKeySyms().setKeysym(keycode, unshifted, new KeySym(unshiftedKeySym));
        keymap.getKeySyms().setKeysym(keycode, shifted, new KeySym(shiftedKeySym));

        // The virtual key comes from the unshifted keysym, or from the shifted one if the
        // unshifted keysym has none.
        VirtualKeyAndLocation virtualKeyAndLocation = unshiftedKeySym.virtualKeyAndLocation;
        if (virtualKeyAndLocation == null) {
          virtualKeyAndLocation = shiftedKeySym.virtualKeyAndLocation;
        }
        if (virtualKeyAndLocation != null && !keymap.getExplicitlyMappedVirtualKeys().contains(virtualKeyAndLocation) && keymap.lookupVirtualKey(virtualKeyAndLocation) == null) {
          keymap.addVirtualKey(virtualKeyAndLocation, keycode);
        }
      } else {
        cannotAssign.add(unshiftedKeySym);
        tryToAssign.remove(unshiftedKeySym);
        continue;
      }
    }
    return cannotAssign;
  }

  /**
   * Returns the lowest keycode in 8..255 that is neither reserved nor owned by a MappedKeyEntry
   * and whose given columns are all empty. It returns -1 if no such keycode exists.
   */
  private int getKeyCodeWithEmptySlots(Set<Slot> slotsThatMustBeEmpty) {
    for (int i = MIN_KEY_CODE; i <= MAX_KEY_CODE; ++i) {
      if (usedKeycodes[i] == null && !keymapDefinition.getReservedKeycodes().contains(i)) {
        boolean allEmpty = true;
        for (Slot slot : slotsThatMustBeEmpty) {
          if (keymap.getKeySyms().getMapEntry(i, slot.ordinal()) != null) {
            allEmpty = false;
            break;
          }
        }
        if (allEmpty) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Declaration order fixes the column index used by ordinal(): UNSHIFTED 0, SHIFTED 1,
   * UNSHIFTED_ALT_GR 2, SHIFTED_ALT_GR 3. Reordering the values would change the keymap columns.
   */
  private enum Slot {
    UNSHIFTED(false, false) {
      @Override
      XKeySym getXKeySym(MappedKeyEntry mappedKeyEntry) {
        return mappedKeyEntry.getUnshiftedXKeySym();
      }
    },
    SHIFTED(true, false) {
      @Override
      XKeySym getXKeySym(MappedKeyEntry mappedKeyEntry) {
        return mappedKeyEntry.getShiftedXKeySym();
      }
    },
    UNSHIFTED_ALT_GR(false, true) {
      @Override
      XKeySym getXKeySym(MappedKeyEntry mappedKeyEntry) {
        return mappedKeyEntry.getUnshiftedAltGrXKeySym();
      }
    },
    SHIFTED_ALT_GR(true, true) {
      @Override
      XKeySym getXKeySym(MappedKeyEntry mappedKeyEntry) {
        return mappedKeyEntry.getShiftedAltGrXKeySym();
      }
    };

    private final boolean shifted;
    private final boolean altGr;

    Slot(boolean shifted, boolean altGr) {
      this.shifted = shifted;
      this.altGr = altGr;
    }

    private boolean isInSlot(XKeySym xKeySym) {
      // == binds tighter than ^, which binds tighter than &&. A keysym without an
      // unshiftedEquivalent fits the unshifted slots, and an isAlt keysym fits the AltGr slots. So
      // a shifted isAlt keysym fits only SHIFTED_ALT_GR.
      return xKeySym.unshiftedEquivalent == null ^ shifted && !xKeySym.isAlt ^ altGr;
    }

    abstract XKeySym getXKeySym(MappedKeyEntry mappedKeyEntry);
  }

}
