/*
 * Both edit paths send their text through one filter before it reaches the document, so typed and
 * pasted text are cleaned the same way. The offsets and lengths given by the caller are passed on
 * unchanged.
 */
package com.meldavex.rx.xmanager.view.color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Drops every character typed or pasted into a color name that is not in the X Portable Character Set (letters,
 * digits, space and the marks !"%&'()*+,-./:;<=>?_), since the X server matches color names in that set only.
 */
class PortableCharacterFilter extends DocumentFilter {
    /**
     * The set includes the space and the double quote, which is escaped in the literal.
     */
    private static final String MARKS = " !\"%&'()*+,-./:;<=>?_";

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        fb.insertString(offset, filter(string), attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // The replaced range is removed even when every new character is dropped, so replacing a
        // selection with disallowed text simply deletes it.
        fb.replace(offset, length, filter(text), attrs);
    }

    private static String filter(String text) {
        // Null text is handed on as null rather than turned into an empty string.
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Example: "réd #1" becomes "rd 1", because é and # are not kept.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || MARKS.indexOf(c) >= 0) {
                result.append(c);
            }
        }
        return result.toString();
    }
}
