package com.meldavex.rx.xmanager.view.keyboardmap;

import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keyboard.MacroEntry;
import com.meldavex.rx.xmanager.model.keyboard.MappedKeyEntry;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class models the behavior of a mapped key
 */
public class MappedKeyBehavior
{
    private final KeyboardMap keyboardMap;

    /**
     * Events in arrival order. analyzeBehavior may remove release events from this list.
     */
    private final List<KeyEvent> events;
    /**
     * Only press and typed events are counted. Releases are kept but counted later, in
     * analyzeBehavior.
     */
    private int nPressEvents;
    private int nTypeEvents;

    private String mappedKeyName;
    private MacroEntry mappedMacro;
    private boolean generatedUnicodeCharacter;
    private XKeySym xKeySymForUnicodeCharacter;
    private boolean unicodeCharacterIsInKeymap;
    private char unicodeCharacter;
    private MappedKeyEntry mappedKeyEntry;
    private VirtualKeyAndLocation unmappedKey;

    public MappedKeyBehavior(KeyboardMap keyboardMap)
    {
        this.keyboardMap = keyboardMap;
        this.events = new LinkedList<KeyEvent>();
    }

    public void addEvent(KeyEvent ev)
    {
        events.add(ev);
        switch (ev.getID())
        {
        case KeyEvent.KEY_TYPED:
            nTypeEvents++;
            break;
        case KeyEvent.KEY_PRESSED:
            nPressEvents++;
            break;
        }
    }

    /**
     * True for a lone typed event with no press, whatever releases were recorded.
     */
    public boolean containsOnlyOneKeyTypedEvent()
    {
        return nPressEvents == 0 && nTypeEvents == 1;
    }

    /**
     * Matches on key code and key location only, and only against recorded press events.
     */
    public boolean hasKeyBeenPressed(KeyEvent releaseEvent)
    {
        for (KeyEvent ev : events)
        {
            if (ev.getKeyCode() == releaseEvent.getKeyCode() && ev.getKeyLocation() == releaseEvent.getKeyLocation() && ev.getID() == KeyEvent.KEY_PRESSED)
                return true;
        }
        return false;
    }

    // Output from analysis
    public String getMappedKeyName()
    {
        return mappedKeyName;
    }

    public MacroEntry getMappedMacro()
    {
        return mappedMacro;
    }

    public boolean isGeneratedUnicodeCharacter()
    {
        return generatedUnicodeCharacter;
    }

    public boolean isUnicodeCharacterIsInKeymap()
    {
        return unicodeCharacterIsInKeymap;
    }

    public char getUnicodeCharacter()
    {
        return unicodeCharacter;
    }

    public XKeySym getxKeySymForUnicodeCharacter()
    {
        return xKeySymForUnicodeCharacter;
    }

    public MappedKeyEntry getMappedKeyEntry()
    {
        return mappedKeyEntry;
    }

    public VirtualKeyAndLocation getUnmappedKey()
    {
        return unmappedKey;
    }

    /**
     * Outputs are not reset on entry, and the last step removes events. A second call therefore
     * sees a shortened list and stale fields.
     */
    public void analyzeBehavior()
    {
        // Works out which key the recorded event sequence stands for, trying in turn:
        // 1. a keyboard macro on any pressed key whose shift and alt state match,
        // 2. a mapped key, when there is exactly one pressed and one typed event,
        // 3. the first typed (Unicode) character,
        // 4. the last remaining event, after dropping trailing modifier releases.

        // Entry 1: Macros. If we've got a macro, it matters. Look it up right now.
        for (KeyEvent ev : events)
        {
            if (ev.getID() != KeyEvent.KEY_PRESSED)
                continue;
            VirtualKeyAndLocation keyAndLocation = new VirtualKeyAndLocation(ev);
            // Uses the extended modifier masks, which getModifiersEx reports.
            boolean shiftDown = (ev.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
            boolean altDown = (ev.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0;
            for (MacroEntry macro : keyboardMap.getKeyboardMacros())
            {
                if (macro.getKeyAndLocation().equals(keyAndLocation))
                {
                    // If shift is down and shift isn't mapped, or shift isn't down and shift is mapped, don't map this value
                    if ((shiftDown && !macro.isShiftPressed()) || (!shiftDown && macro.isShiftPressed()))
                        continue;
                    // Shift and alt must both match the macro exactly. Control state is not
                    // checked.
                    if ((altDown && macro.isAltPressed()) || (!altDown && !macro.isAltPressed()))
                    {
                        mappedMacro = macro;
                        generateMappedKeyName(ev);
                        return;
                    }
                }
            }
        }
        // Entry 2: single keypresses
        // If there is a single key press and a single keytype, there was just a single key pressed for this. If it was mapped, use it.
        if (nPressEvents == 1 && nTypeEvents == 1)
        {
            // nPressEvents == 1 guarantees this loop finds a press, so mapEvent is not null.
            KeyEvent mapEvent = null;
            for (KeyEvent ev : events)
            {
                if (ev.getID() == KeyEvent.KEY_PRESSED)
                {
                    mapEvent = ev;
                    break;
                }
            }
            if (findMappedKey(mapEvent))
            {
                generatedUnicodeCharacter = false;
                unicodeCharacter = 0;
                return;
            }
            else
            {
                // findMappedKey set unmappedKey on a miss. It is cleared so the later steps start
                // clean, and mappedKeyName is overwritten by them.
                mappedKeyEntry = null;          // Continue processing
                unmappedKey = null;
            }
        }

        // Entry 3: the first typed character, named after the last key pressed before it.
        KeyEvent lastPressedEvent = null;
        for (KeyEvent ev : events)
        {
            if (ev.getID() == KeyEvent.KEY_PRESSED)
                lastPressedEvent = ev;
            if (ev.getID() != KeyEvent.KEY_TYPED)
                continue;
            generatedUnicodeCharacter = true;
            unicodeCharacter = ev.getKeyChar();
            xKeySymForUnicodeCharacter = XKeySym.getByChar(unicodeCharacter);
            unicodeCharacterIsInKeymap = keyboardMap.getIncludedXKeySyms().contains(xKeySymForUnicodeCharacter);
            generateMappedKeyName(lastPressedEvent);
            return;
        }

        // If we make it here, there is no Unicode character type event, and no easy direct mapping of the pressed keys.
        // Remove modifier release events from the end, keeping at least one release event.
        int nReleased = 0;
        for (KeyEvent ev : events)
        {
            if (ev.getID() == KeyEvent.KEY_RELEASED)
                nReleased++;
        }
        ListIterator<KeyEvent> iterator = events.listIterator(events.size());
        while (iterator.hasPrevious() && nReleased > 1)
        {
            KeyEvent ev = iterator.previous();
            if (ev.getID() != KeyEvent.KEY_RELEASED)
                continue;
            int code = ev.getKeyCode();
            if (code != KeyEvent.VK_SHIFT && code != KeyEvent.VK_ALT && code != KeyEvent.VK_ALT_GRAPH && code != KeyEvent.VK_CONTROL)
                continue;
            iterator.remove();
            nReleased--;
        }
        // Entry 4: map the last remaining event.
        if (events.size() > 0)
        {
            // Can be a press event when nothing was released.
            KeyEvent lastEv = events.get(events.size() - 1);
            findMappedKey(lastEv);
        }
    }

    /**
     * Always sets mappedKeyName and unmappedKey, even on a miss. On the first matching entry it
     * sets mappedKeyEntry, clears unmappedKey and returns true. Entry 2 passes a press event here.
     */
    private boolean findMappedKey(KeyEvent releaseEvent)
    {
        generateMappedKeyName(releaseEvent);
        VirtualKeyAndLocation keyAndLocation = new VirtualKeyAndLocation(releaseEvent);
        unmappedKey = keyAndLocation;
        for (MappedKeyEntry entry : keyboardMap.getMappedKeys())
        {
            if (entry.getKey().equals(keyAndLocation))
            {
                mappedKeyEntry = entry;
                unmappedKey = null;
                return true;
            }
        }
        return false;
    }

    /**
     * A null event gives "(composed)". A typed event gives "unknown", because typed events carry
     * no key code.
     */
    private void generateMappedKeyName(KeyEvent release)
    {
        if (release == null)
        {
            mappedKeyName = "(composed)";
        }
        else
        {
            switch (release.getID())
            {
            case KeyEvent.KEY_RELEASED:
            case KeyEvent.KEY_PRESSED:
                mappedKeyName = new VirtualKeyAndLocation(release).toString();
                break;
            default:
                mappedKeyName = "unknown";
                break;
            }
        }
    }
}
