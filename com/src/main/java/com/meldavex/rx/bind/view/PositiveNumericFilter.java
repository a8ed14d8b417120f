/*
 * Lets an edit through only when every inserted character is an ASCII digit and the resulting
 * whole text, read as an int, lies from 0 to maxValue. An empty result is also accepted. Insert
 * and replace both build the proposed text from the current document before deciding, and a
 * rejected edit is dropped without notice.
 */
package com.meldavex.rx.bind.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.NotNull;

/**
 * Rejects any non-number values and values outside the range 0 - maxValue
 */
public class PositiveNumericFilter extends DocumentFilter
{
    private static final String NUMERALS = "0123456789";
    private final int maxValue;

    public PositiveNumericFilter(int maxValue)
    {
        this.maxValue = maxValue;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String insertionString, AttributeSet attr)
        throws BadLocationException
    {
        StringBuilder proposal = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        // Example with maxValue 255: the document holds "25" and "6" is inserted at offset 2,
        // giving "256"; that is over the bound, so nothing is inserted.
        proposal.insert(offset, insertionString);
        if (isValidString(insertionString) && isWithinBounds(proposal.toString()))
        {
            super.insertString(fb, offset, insertionString, attr);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, @NotNull String text, AttributeSet attributes)
        throws BadLocationException
    {
        StringBuilder proposal = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        // Replacing with empty text is a pure deletion; an empty string passes isValidString, so
        // only the bound check applies.
        proposal.replace(offset, offset + length, text);
        if (isValidString(text) && isWithinBounds(proposal.toString()))
        {
            super.replace(fb, offset, length, text, attributes);
        }
    }

    private boolean isCharInSet(char c)
    {
        return NUMERALS.indexOf(c) != -1;
    }

    private boolean isValidString(String str)
    {
        char[] chars = str.toCharArray();
        for (char c : chars)
        {
            if (!isCharInSet(c))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isWithinBounds(String str)
    {
        // An emptied field is allowed, so the user can clear it before typing a new number.
        if (str.isEmpty())
        {
            return true;
        }

        try
        {
            int i = Integer.parseInt(str);
            return i >= 0 && i <= maxValue;
        }
        catch (NumberFormatException e)
        {
            // Text too long for an int, such as eleven nines, throws here and is rejected rather
            // than wrapping around.
            return false;
        }
    }
}
