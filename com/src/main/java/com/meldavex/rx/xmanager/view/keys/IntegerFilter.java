/*
 * A Swing DocumentFilter that limits a text field to an unsigned whole number inside a range, or
 * to empty text. Every insert and remove is turned into a replace. The replace builds the text the
 * document would hold and lets the change through only when that text passes isAllowed.
 */
package com.meldavex.rx.xmanager.view.keys;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets a text field hold only a whole number between a minimum and a maximum, or nothing. An edit that would leave
 * other text is refused.
 */
class IntegerFilter extends DocumentFilter {
    /**
     * Inclusive bounds, compared against the whole parsed text.
     */
    private final int min;
    private final int max;

    IntegerFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // An insert is a replace of zero characters, so it passes the same check.
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // A delete is a replace with empty text, so deleting a digit can also be refused when what
        // is left is out of range.
        replace(fb, offset, length, "", null);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Builds the text as it would read after the edit. For example, "12" with "3" inserted at
        // offset 1 gives "132", and that is what is checked.
        String current = fb.getDocument().getText(0, fb.getDocument().getLength());
        String result = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
        if (isAllowed(result)) {
            // The bypass changes the document without calling this filter again.
            fb.replace(offset, length, text, attrs);
        }
    }

    private boolean isAllowed(String text) {
        // Empty text is always allowed, so the field can be cleared even when min is above zero.
        if (text.isEmpty()) {
            return true;
        }
        // Digits only, so signs, spaces and separators are refused; ten digits is more than an int holds.
        if (text.length() > 10 || !text.chars().allMatch(Character::isDigit)) {
            return false;
        }
        // At most ten digits always fits a long, so parsing cannot overflow. For example, with a
        // range of 1 to 65535, "70000" and "0" are refused.
        long value = Long.parseLong(text);
        return value >= min && value <= max;
    }
}
