/*
 * Converts a KeyboardMap model to and from KeyboardMapSettings, whose KeyboardMapElement carries
 * mapped keys, included keysyms, macros, reserved keycodes and the modifier map. serialize builds
 * a fresh settings object, lets the base class fill shared fields through updateSettings, then
 * copies each collection into the element in model order. deserialize calls updateModel first,
 * then rebuilds each collection and swaps it into the model. Virtual keys and locations travel as
 * integer codes and are turned back into enum values through VirtualKey and KeyLocation lookups.
 * The one-argument deserialize creates a model from the settings id and delegates to the
 * two-argument form, which overwrites an existing model.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.definition.KeyboardMacroElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.MappedKeyElement;
import com.meldavex.rx.identifiable.definition.XKeySymElement;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xmanager.model.keyboard.ModifierMapRow;
import com.meldavex.rx.xmanager.model.keyboard.ModifierType;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.KeyLocation;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKey;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

/**
 * Serializes the KeyboardMap classes in/out of CAS or .spr file
 */
public class KeyboardMapSerializer extends AbstractMutableModelSerializer<KeyboardMap, KeyboardMapSettings> {

    /**
     * Hands the model class, settings class, reference map and subject to the base serializer; no
     * keyboard-specific state is kept here.
     */
    public KeyboardMapSerializer(ReferenceMap references, Subject subject) {
        super(KeyboardMap.class, KeyboardMapSettings.class, references, subject);
    }

    @Override
    public KeyboardMapSettings serialize(KeyboardMap model) {
    	// The element is attached before updateSettings runs, so every later step writes into the
    	// same instance that the returned settings holds.
    	KeyboardMapSettings settings = new KeyboardMapSettings();
    	KeyboardMapElement element = new KeyboardMapElement();
    	settings.setElement(element);
    	
    	updateSettings(model, settings);
    	
    	for (MappedKeyEntry entry : model.getMappedKeys()) {
    		// The order here is the storage contract: unshifted, shifted, unshifted AltGr, shifted
    		// AltGr; deserialize reads them back by positions 0 to 3.
    		XKeySym[] keySyms = new XKeySym[] {
    				entry.getUnshiftedXKeySym(),
    				entry.getShiftedXKeySym(),
    				entry.getUnshiftedAltGrXKeySym(),
    				entry.getShiftedAltGrXKeySym()
    		};
    		// A keycode of 0 means no fixed keycode: an entry with keycode 38 but fixed keycode
    		// disabled is written as 0 and comes back with fixed keycode disabled and keycode 0.
    		MappedKeyElement mappedKeyElement = new MappedKeyElement(entry.getKey().getVirtualKey().getCode(), entry.getKey().getLocation().getValue(), entry.isFixedKeycodeEnabled() ? entry.getKeycode() : 0, keySyms);
    		element.getMappedKeys().add(mappedKeyElement);
    	}
    	
    	for (XKeySym keyboardMap : model.getIncludedXKeySyms()) {
    		// Only the numeric value field of each keysym is stored; deserialize rebuilds the
    		// keysym through XKeySym.get.
    		element.getIncludedXKeySyms().add(new XKeySymElement(keyboardMap.value));
    	}
    	
    	for (MacroEntry macroEntry : model.getKeyboardMacros()) {
    		KeyboardMacroElement keyboardMacroElement = new KeyboardMacroElement();
    		// The macro key is stored as the virtual key code plus the location value, the same
    		// pair the mapped keys use.
    		keyboardMacroElement.setVirtualKey(macroEntry.getKeyAndLocation().getVirtualKey().getCode());
    		keyboardMacroElement.setLocation(macroEntry.getKeyAndLocation().getLocation().getValue());
    		keyboardMacroElement.setShifted(macroEntry.isShiftPressed());
    		// The model's alt-pressed flag is stored as the element's mode-switched flag, and
    		// deserialize maps it back the same way.
    		keyboardMacroElement.setModeSwitched(macroEntry.isAltPressed());
    		keyboardMacroElement.setKeyboardMacroType(macroEntry.getKeyboardMacroType());
    		keyboardMacroElement.setMacroString(macroEntry.getMacroString());
    		
    		for (XKeySym xKeySym : macroEntry.getMappedKeys()) {
    			keyboardMacroElement.getMacroXKeySyms().add(new XKeySymElement(xKeySym.value));
    		}
    		
    		element.getKeyboardMacros().add(keyboardMacroElement);
    	}
    	
    	for (Integer keycode : model.getReservedKeycodes()) {
    	    element.getReservedKeyCodes().add(keycode);
    	}
    	
        // The per-modifier keycode count is written before the rows, and the rows follow in
        // ModifierType enum order.
        element.setNKeycodesPerModifier(model.getModifierMapModel().getnKeycodesPerModifier());
        
        for (ModifierType modifierType : ModifierType.values()) {
            for (XKeySym keySym : model.getModifierMapModel().getModifierRow(modifierType)) {
                element.getModifiers(modifierType).add(new XKeySymElement(keySym.value));
            }
        }
        
    	return settings;
    }

    @Override
    public KeyboardMap deserialize(KeyboardMapSettings identifiable) {
        // The new model takes its id from the settings before the shared overwrite path fills
        // everything else.
        KeyboardMap model = new KeyboardMap(identifiable.getId());
        deserialize(identifiable, model);
        return model;
    }

    @Override
    public void deserialize(KeyboardMapSettings identifiable, KeyboardMap model) {
        KeyboardMapElement element = identifiable.getElement();
        
        updateModel(identifiable, model);
        
        // Entries are gathered in fresh lists and installed with set at the end, so each model
        // list is replaced in a single call rather than edited item by item.
        List<MappedKeyEntry> mappedKeyModelList = new ArrayList<MappedKeyEntry>();
        List<XKeySym> includedXKeySyms = new ArrayList<XKeySym>();
        List<MacroEntry> macroEntries = new ArrayList<MacroEntry>();
        
        for (MappedKeyElement mappedKeyElement : element.getMappedKeys()) {
            MappedKeyEntry mappedKeyModel = new MappedKeyEntry();
            
            // The entry is added before its fields are set; the list holds the same object, so the
            // assignments below still reach it.
            mappedKeyModelList.add(mappedKeyModel);
            
            VirtualKey vkey = findVirtualKey(mappedKeyElement.getVirtualKey());
            KeyLocation location = findKeyLocation(mappedKeyElement.getLocation());
            mappedKeyModel.setKey(new VirtualKeyAndLocation(vkey, location));
            // Trailing keysyms may be absent. An element holding two keysyms fills unshifted and
            // shifted from positions 0 and 1, and both AltGr slots become XK_NoSymbol.
            mappedKeyModel.setUnshiftedXKeySym(mappedKeyElement.getXKeySyms().size() >= 1 ? XKeySym.get(mappedKeyElement.getXKeySyms().get(0).getKeysymValue()) : XKeySym.XK_NoSymbol);
            mappedKeyModel.setShiftedXKeySym(mappedKeyElement.getXKeySyms().size() >= 2 ? XKeySym.get(mappedKeyElement.getXKeySyms().get(1).getKeysymValue()) : XKeySym.XK_NoSymbol);
            mappedKeyModel.setUnshiftedAltGrXKeySym(mappedKeyElement.getXKeySyms().size() >= 3 ? XKeySym.get(mappedKeyElement.getXKeySyms().get(2).getKeysymValue()) : XKeySym.XK_NoSymbol);
            mappedKeyModel.setShiftedAltGrXKeySym(mappedKeyElement.getXKeySyms().size() >= 4 ? XKeySym.get(mappedKeyElement.getXKeySyms().get(3).getKeysymValue()) : XKeySym.XK_NoSymbol);
            // Any nonzero stored keycode turns fixed keycode on; the keycode itself is copied
            // unchanged either way.
            mappedKeyModel.setFixedKeycodeEnabled(mappedKeyElement.getKeycode() != 0);
            mappedKeyModel.setKeycode(mappedKeyElement.getKeycode());
        }
        
        for (XKeySymElement keyboardMap : element.getIncludedXKeySyms()) {
            includedXKeySyms.add(XKeySym.get(keyboardMap.getKeysymValue()));
        }
        
        for (KeyboardMacroElement keyboardMacroElement : element.getKeyboardMacros()) {
            MacroEntry macroEntry = new MacroEntry();
            
            macroEntry.setKeyAndLocation(new VirtualKeyAndLocation(findVirtualKey(keyboardMacroElement.getVirtualKey()), findKeyLocation(keyboardMacroElement.getLocation())));
            macroEntry.setShiftPressed(keyboardMacroElement.isShifted());
            // The mode-switched flag maps back onto the alt-pressed flag, mirroring serialize.
            macroEntry.setAltPressed(keyboardMacroElement.isModeSwitched());
            macroEntry.setKeyboardMacroType(keyboardMacroElement.getKeyboardMacroType());
            macroEntry.setMacroString(keyboardMacroElement.getMacroString());
            
            for (XKeySymElement xKeySym : keyboardMacroElement.getMacroXKeySyms()) {
                macroEntry.getMappedKeys().add(XKeySym.get(xKeySym.getKeysymValue()));
            }
            
            macroEntries.add(macroEntry);
        }
        
        // set replaces each list's whole contents, so entries missing from the element drop out of
        // the model.
        model.getMappedKeys().set(mappedKeyModelList);
        model.getIncludedXKeySyms().set(includedXKeySyms);
        model.getKeyboardMacros().set(macroEntries);
        // Reserved keycodes replace the contents of the model's existing collection.
        model.getReservedKeycodes().clear();
        model.getReservedKeycodes().addAll(element.getReservedKeyCodes());
        
        // Unlike the other collections, modifier rows are filled in place through copyKeySyms on
        // the model's existing row objects.
        model.getModifierMapModel().setnKeycodesPerModifier(element.getNKeycodesPerModifier());
        for (ModifierType modifierType : ModifierType.values()) {
            copyKeySyms(element.getModifiers(modifierType), model.getModifierMapModel().getModifierRow(modifierType));
        }
    }
    
    /**
     * Writes keysyms into slots 1 to 4 by position. Entries past the fourth are converted but not
     * stored, and slots with no matching entry keep their earlier value: three elements set
     * KeySym1 to KeySym3 and leave KeySym4 as it was.
     */
    private void copyKeySyms(List<XKeySymElement> xKeySyms, ModifierMapRow modifierMapRowModel) {
        int i = 0;
        for (XKeySymElement keysymElement : xKeySyms) {
            XKeySym sym = XKeySym.get(keysymElement.getKeysymValue());
            
            switch (i) {
            case 0:
                modifierMapRowModel.setKeySym1(sym);
                break;
            case 1:
                modifierMapRowModel.setKeySym2(sym);
                break;
            case 2:
                modifierMapRowModel.setKeySym3(sym);
                break;
            case 3:
                modifierMapRowModel.setKeySym4(sym);
                break;
            }
            
            i++;
        }
    }
    
    /**
     * Turns a stored integer code back into a VirtualKey for both mapped keys and macros.
     */
    private VirtualKey findVirtualKey(int code) {
        return VirtualKey.findByKeyCode(code);
    }
    
    /**
     * Turns a stored integer value back into a KeyLocation, paired with findVirtualKey to rebuild
     * a VirtualKeyAndLocation.
     */
    private KeyLocation findKeyLocation(int value) {
        return KeyLocation.findByValue(value);
    }
}
