/*
 * Tokenizes line-oriented font text with a cursor over the current line. getLine loads the next
 * line, dropping those starting with COMMENT, and resets the cursor; label consumes an expected
 * keyword, and the parse methods skip spaces and tabs before reading a number, hex pair or the
 * rest of the line. Until getLine runs the line is null, and every check treats the input as
 * ended.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.font.renderer.bitmap.BitmapFontFormatException;

import java.io.IOException;
import java.io.LineNumberReader;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineParser {
	
    private final LineNumberReader   in;
    @Nullable 
    private String line;
    /**
     * Cursor into line; the parse methods advance it past what they read, and getLine resets it.
     */
    @NotNull 
    private final ParsePosition pp;
    private final NumberFormat nf;
    private final NumberFormat fnf;


    public LineParser(final LineNumberReader reader) {
        this.in 	= reader;
        pp 			= new ParsePosition(0);
        nf 			= NumberFormat.getIntegerInstance();
        fnf 		= NumberFormat.getNumberInstance(Locale.ROOT);
    }

    public void atEOL() throws BitmapFontFormatException {
        if (!isEOL())
            throw new BitmapFontFormatException("expected end of line at " + getLineNumber());
    }

    @Nullable
    public String getCurrentLine() {
    	return line;
    }

    public void getLine() {
        do {
            try {
                line = in.readLine();
                pp.setIndex(0);

            } catch (IOException e) {
               // A read error is treated like end of file: line becomes null and the loop stops.
               line = null;
            }
        } while (line != null && line.startsWith("COMMENT"));
    }

    public int getLineNumber() {
        return in.getLineNumber();
    }

    public boolean isEOF() {
        return line == null;
    }

    /**
     * Trailing blanks are not skipped, so after parseInt on "12 " this is still false.
     */
    public boolean isEOL() {
        return line != null && pp.getIndex() == line.length();
    }

    public void label(final String str) throws BitmapFontFormatException {
        if (line == null)
            throw new BitmapFontFormatException("expected \"" + str + "\", but end of file was reached");

        if (!line.startsWith(str))
            throw new BitmapFontFormatException("expected \"" + str + "\", line was " + line);

        // The prefix is checked at the start of the line, but the cursor moves on from where it
        // was; with the cursor at 0, label("ENCODING") leaves it at 8.
        pp.setIndex(pp.getIndex() + str.length());
    }

    /**
     * The number format uses the root locale, so the decimal separator is always a period.
     */
    public float parseFloat() throws BitmapFontFormatException {
        skipWhiteSpace();

		assert line != null;
		int offset = pp.getIndex();
        final float result = fnf.parse(line, pp).floatValue();
        if (offset == pp.getIndex())
            throw new BitmapFontFormatException("expected integer at offset " + offset + ": line=" + line);
        return result;
    }

    public short parseHexPair() throws BitmapFontFormatException {
        skipWhiteSpace();

        assert line != null;

		int offset = pp.getIndex();
        // Takes exactly two characters as hex, e.g. "3F" gives 63, with no length check, so a
        // short line or non-hex text raises an unchecked exception.
        final short result = (short) Integer.parseInt(line.substring(offset, offset + 2), 16);
        pp.setIndex(pp.getIndex() + 2);
        return result;
    }

    public int parseInt() throws BitmapFontFormatException {
        skipWhiteSpace();

        assert line != null;

        int offset = pp.getIndex();
        // For "  42 7" the cursor goes from 2 to 4 and 42 is returned.
        final int result = nf.parse(line, pp).intValue();

        if (offset == pp.getIndex())
            throw new BitmapFontFormatException("expected integer at offset " + offset + ": line=" + line);

        return result;
    }

    public String parseString() throws BitmapFontFormatException {
        skipWhiteSpace();

        assert line != null;

		if (pp.getIndex() >= line.length())
            throw new BitmapFontFormatException("parseString: at end of line, line number " + getLineNumber());

        // The cursor is not advanced, so isEOL stays false after this call.
        return line.substring(pp.getIndex());
    }

    private void skipWhiteSpace() throws BitmapFontFormatException {
        if (line == null)
            throw new BitmapFontFormatException("parseString: end of file encountered");

        while (pp.getIndex() < line.length() && (line.charAt(pp.getIndex()) == ' ' || line.charAt(pp.getIndex()) == '\t'))
            pp.setIndex(pp.getIndex() + 1);
    }

    /**
     * Unlike label, this never throws and leaves the cursor where it is.
     */
    public boolean startsWith(final String str) {
        return line != null && line.startsWith(str);
    }
}
