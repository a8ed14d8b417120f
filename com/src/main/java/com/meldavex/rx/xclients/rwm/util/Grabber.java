package com.meldavex.rx.xclients.rwm.util;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

/**
 * Helper class for grabbing keys and buttons. As it turns out there are a few keys which X treats as additional modifiers...
 * So, if we are grabbing a specific key we need to explicity tell X to ignore those keys.
 * Ignored modifiers: Lock, Mod2, Mod5
 */
public class Grabber {

    /**
     * All eight subsets of Lock, Mod2 and Mod5, with 0 for none. Each is ORed into the requested
     * modifiers, so a grab still fires with Caps Lock or Num Lock on.
     */
    private static final int[] lockMasks =
            new int[] {
                    0,
                    ModifierKeyOrButton.Lock.getMask(),
                    ModifierKeyOrButton.Mod2.getMask(),
                    ModifierKeyOrButton.Mod5.getMask(),
                    ModifierKeyOrButton.Lock.getMask() | ModifierKeyOrButton.Mod2.getMask(),
                    ModifierKeyOrButton.Lock.getMask() | ModifierKeyOrButton.Mod5.getMask(),
                    ModifierKeyOrButton.Mod2.getMask() | ModifierKeyOrButton.Mod5.getMask(),
                    ModifierKeyOrButton.Lock.getMask() | ModifierKeyOrButton.Mod2.getMask() | ModifierKeyOrButton.Mod5.getMask()
            };

    private final Xlib xlib;

    public Grabber(Xlib aXlib) {
        xlib = aXlib;
    }


    /**
     * Grab the given key, make sure we ignore the lock keys.
     * @param aKeyCode key to grab
     * @param aModifiersValue modifiers
     * @param aGrabWindowID grab window id
     * @param aOwnerEventsFlag true if we want to propogate unhandled events
     * @param aPointerMode pointer grab mode
     * @param aKeyboardMode keyboard grab mode
     */
    public void grabKey(int aKeyCode, int aModifiersValue, int aGrabWindowID, boolean aOwnerEventsFlag, GrabMode aPointerMode, GrabMode aKeyboardMode) {

        // AnyModifiers already matches every modifier state, so it is passed through once and
        // unchanged.
        if (aModifiersValue == ModifierKeyOrButton.AnyModifiers.getMask()) {            // Grab any doesnt play nice with ignore modifiers
            xlib.grabKey(aKeyCode, aModifiersValue, aGrabWindowID, aOwnerEventsFlag, aPointerMode, aKeyboardMode);
        } else {
            // Each combination of modifiers is treated as a different grab, so the key is grabbed
            // once for every possible combination of the ignored lock modifiers.
            for (int lockMask : lockMasks) {
                // For example, Mod1 alone becomes eight grabs, from Mod1 up to
                // Mod1|Lock|Mod2|Mod5. If aModifiersValue already has one of these bits, some
                // iterations repeat the same mask.
                xlib.grabKey(aKeyCode, lockMask | aModifiersValue, aGrabWindowID, aOwnerEventsFlag, aPointerMode, aKeyboardMode);
            }
        }

    }

    /**
     * Ungrab the given key when included any of the possible 'lock' modifiers
     * @param aKeyCode key to ungrab
     * @param aModifiersValue modifier value
     * @param aGrabWindowID grab window id
     */
    public void ungrabKey(int aKeyCode, int aModifiersValue, int aGrabWindowID) {
        // Has to mirror grabKey's masks exactly, or the lock-modifier variants stay grabbed.
        if (aModifiersValue == ModifierKeyOrButton.AnyModifiers.getMask()) {            // Grab any doesnt play nice with ignore modifiers
            xlib.ungrabKey(aKeyCode, aModifiersValue, aGrabWindowID);
        } else {
            for (int lockMask : lockMasks) {
                xlib.ungrabKey(aKeyCode, lockMask | aModifiersValue, aGrabWindowID);
            }
        }

    }

    /**
     * Button version of grabKey(): one grab per lockMasks entry unless AnyModifiers is given.
     */
    public void grabButton(
            int aButton, int aModifiersValue, int aGrabWindowID, boolean aOwnersEventFlag, int aEventMask, GrabMode aPointerMode, GrabMode aKeyboardMode, int aConfineID, int aCursorID) {
        if (aModifiersValue == ModifierKeyOrButton.AnyModifiers.getMask()) {            // Grab any doesnt play nice with ignore modifiers
            xlib.grabButton(aButton, aModifiersValue, aGrabWindowID, aOwnersEventFlag, aEventMask, aPointerMode, aKeyboardMode, aConfineID, aCursorID);
        } else {
            for (int lockMask : lockMasks) {
                xlib.grabButton(aButton, lockMask | aModifiersValue, aGrabWindowID, aOwnersEventFlag, aEventMask, aPointerMode, aKeyboardMode, aConfineID,  aCursorID);
            }
        }


    }

    /**
     * Mirrors grabButton(), releasing every lock-modifier variant it created.
     */
    public void ungrabButton(int aButton, int aModifiersValue, int aGrabWindowID) {
        if (aModifiersValue == ModifierKeyOrButton.AnyModifiers.getMask()) {            // Grab any doesnt play nice with ignore modifiers
            xlib.ungrabButton(aButton, aModifiersValue, aGrabWindowID);
        } else {
            for (int lockMask : lockMasks) {
                xlib.ungrabButton(aButton, lockMask | aModifiersValue, aGrabWindowID);
            }
        }
    }

}
