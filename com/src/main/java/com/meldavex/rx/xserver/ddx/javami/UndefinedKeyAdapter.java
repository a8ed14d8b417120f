/*
 * Swaps a substitute key code into press and release events whose key code is undefined, then
 * hands the event to the base handler. A substitute is used only when the event's hidden raw code
 * is 0xff and its scan code is one of six listed values. Every other event reaches the base
 * handler unchanged, including typed events and undefined keys with no match.
 */
package com.meldavex.rx.xserver.ddx.javami;

import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Gives key press and release events with an undefined key code a substitute key code,
 * chosen from the event's raw code and scan code.
 */

public class UndefinedKeyAdapter extends KeyboardEventHandler
{
    public UndefinedKeyAdapter(@NotNull IRawKeyboardEventHandler sinkHandler)
    {
        super(sinkHandler);
    }

    @Override
    public void handleKeyEvent(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator)
    {
        if (keyEvent.getKeyCode() == KeyEvent.VK_UNDEFINED &&
                (keyEvent.getID() == KeyEvent.KEY_PRESSED || keyEvent.getID() == KeyEvent.KEY_RELEASED))
        {
            UnexposedKeyEventValues unexposedKeyEventValues = new UnexposedKeyEventValues(keyEvent);
            // Zero marks "no match". The switch assigns only nonzero codes, so a nonzero value
            // afterwards means a substitute was found.
            int keyCode = 0;

            if (unexposedKeyEventValues.getRawCode() == 0xff)
            {
                switch ((int) unexposedKeyEventValues.getScanCode())
                {
                    case 61:
                        keyCode = 0xf000;
                        break;
                    case 62:
                        keyCode = 0xf001;
                        break;
                    case 63:
                        keyCode = 0xf002;
                        break;
                    case 64:
                        keyCode = 0xf003;
                        break;
                    case 65:
                        keyCode = 0xf004;
                        break;
                    case 15:
                        keyCode = 0xff20;
                        break;
                }
            }

            if (keyCode != 0)
            {
                // The replacement copies the component, type, time, modifiers, character and
                // location from the original and changes only the key code.
                KeyEvent ke = new KeyEvent(keyEvent.getComponent(), keyEvent.getID(), keyEvent.getWhen(),
                                keyEvent.getModifiers(), keyCode, keyEvent.getKeyChar(), keyEvent.getKeyLocation());
                super.handleKeyEvent(ke, keyEventGenerator);
                // Returning here keeps the original event from also reaching the base handler
                // below.
                return;
            }

        }
        super.handleKeyEvent(keyEvent, keyEventGenerator);
    }
}
