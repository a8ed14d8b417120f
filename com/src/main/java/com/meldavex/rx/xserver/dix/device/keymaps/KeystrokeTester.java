/*
 * Opens a window, prints to standard output each key, mouse-button and wheel event it receives,
 * and exits when the window is closed. Before any listener is attached, main reflects over the
 * public constants of KeyEvent and InputEvent to build two lookup tables: key code to constant
 * name, and modifier bit to mask name. The anonymous listeners capture those maps and call
 * getName, getLocation and modifiersToString to turn raw event numbers into readable text. The
 * maps are filled once and only read afterwards.
 */
package com.meldavex.rx.xserver.dix.device.keymaps;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;

/**
 * Simple program to assist in testing keystroke interpretation.
 *
 * Opens a window titled "Keystroke Tester" and prints the key and mouse events it receives while it has focus.
 *
 */
public class KeystrokeTester {
    private KeystrokeTester() {
    }

    /**
     * The ordinals must line up with AWT's key-location values, 0 (unknown) through 4 (numpad),
     * because getLocation indexes values() directly with getKeyLocation(). Reordering or inserting
     * a constant mislabels every line, and a location value above 4 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private enum Location {
        UNKNOWN,
        STANDARD,
        LEFT,
        RIGHT,
        NUMPAD
    }

    public static void main(String[] args) {
        final JFrame frame = new JFrame("Keystroke Tester");
        frame.setSize(500, 400);
        // With focus traversal keys disabled, Tab and Shift+Tab reach the key listener as ordinary
        // events instead of moving focus.
        frame.setFocusTraversalKeysEnabled(false);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                frame.dispose();
                System.exit(0);
            }
        });


        // Reverse lookup from key code to constant name, built from every public VK_ field. Where
        // two VK_ constants share a value, the one reflected later overwrites the earlier name.
        final Map<Integer, String> map = new HashMap<Integer, String>(1000);
        for (Field f : KeyEvent.class.getFields()) {
            if (f.getName().startsWith("VK_")) {
                try {
                    map.put(f.getInt(KeyEvent.class), f.getName());
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        final Map<Integer, String> modifierMap = new HashMap<Integer, String>(20);
        for (Field f : InputEvent.class.getFields()) {
            // The declaring-class test keeps only masks declared on InputEvent itself, which drops
            // the inherited *_EVENT_MASK fields of AWTEvent. The substring strips the
            // five-character "_MASK" suffix, so SHIFT_DOWN_MASK is stored as SHIFT_DOWN. Masks
            // with equal values keep whichever name is put last.
            if (f.getName().endsWith("_MASK") && f.getDeclaringClass() == InputEvent.class) {
                try {
                    modifierMap.put(f.getInt(InputEvent.class), f.getName().substring(0, f.getName().length() - 5));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        frame.addKeyListener(new KeyListener() {

            String getLocation(@NotNull final KeyEvent e) {
                return Location.values()[e.getKeyLocation()].toString();
            }

            String getName(@NotNull final KeyEvent e) {
                // Key codes that no VK_ constant carries are printed as "unknown".
                String result = map.get(e.getKeyCode());
                if (result == null) {
                    result = "unknown";
                }
                return result;
            }

            @Override
            public void keyTyped(final KeyEvent e) {
                System.out.println("key typed="
                        + (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED ? "undefined" : e.getKeyChar() + " (0x" + Integer.toHexString(e.getKeyChar())) + "), modifiers="
                        + modifiersToString(e.getModifiersEx(), modifierMap) + " (0x" + Integer.toHexString(e.getModifiersEx()) + ")");
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                System.out.println("key pressed,  code:" + getName(e) + ", location=" + getLocation(e) + ",  modifiers="
                        + modifiersToString(e.getModifiersEx(), modifierMap) + " (0x" + Integer.toHexString(e.getModifiersEx()) + ")");
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                System.out.println("key released, code:" + getName(e) + ", location=" + getLocation(e) + ",  modifiers="
                        + modifiersToString(e.getModifiersEx(), modifierMap) + " (0x" + Integer.toHexString(e.getModifiersEx()) + ")");
            }

        });

        frame.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                System.out.println("mouse clicked, button="+e.getButton()+", clickCount="+e.getClickCount());
            }

            @Override
            public void mousePressed(final MouseEvent e) {
                System.out.println("mouse pressed, button="+e.getButton()+", clickCount="+e.getClickCount());
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                System.out.println("mouse released, button="+e.getButton()+", clickCount="+e.getClickCount());
            }

            @Override
            public void mouseEntered(final MouseEvent e) {

            }

            @Override
            public void mouseExited(final MouseEvent e) {

            }
        });


        frame.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(final MouseWheelEvent e) {
                System.out.println("mouse wheel: button="+e.getButton()+", clickCount="+e.getClickCount());
            }
        });

        frame.setVisible(true);
        System.out.println("language="+Locale.getDefault().getLanguage()+", country code="+Locale.getDefault().getCountry());
    }

    /**
     * Turns a modifier bit set into comma-separated names, lowest bit first. Each set bit is
     * cleared once it is named, so the loop stops as soon as no bits remain rather than after 32
     * shifts. For example, 0x440 (64 | 1024) gives "SHIFT_DOWN,BUTTON1_DOWN". A set bit with no
     * map entry appends the text "null", and 0 returns an empty string.
     */
    private static String modifiersToString(final int modifiers, final Map<Integer, String> modifierMap) {
        final StringBuilder sb = new StringBuilder();
        int mask = 1;
        int value = modifiers;
        while (value != 0) {
            if ((value & mask) != 0) {
                sb.append(modifierMap.get(mask)).append(',');
                value &= ~mask;
            }
            mask = mask << 1;
        }
        // Removes the trailing comma. The length check keeps an empty result from calling
        // setLength with -1.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
