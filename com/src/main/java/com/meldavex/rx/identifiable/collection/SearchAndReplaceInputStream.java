package com.meldavex.rx.identifiable.collection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class to search and replace a text string in the input stream. This implementation makes no attempt to be
 * high performance; we trade off processing time to achieve a simpler implementation and lesser memory usage. This
 * implementation lets us substitute two different sized byte arrays, i.e. text strings for the search string and the
 * replace string in the stream.
 */
public class SearchAndReplaceInputStream extends FilterInputStream
{
    private final byte[] search;

    private int searchPos;

    private final byte[] replace;

    private int replacePos;

    @NotNull
    private final java.util.LinkedList<FailedMatch> failedMatches = new LinkedList<>();

    public SearchAndReplaceInputStream(InputStream is, byte[] search, byte[] replace)
    {
        super(is);
        this.search = search;
        searchPos = 0;

        this.replace = replace;
        // Starting at replace.length means no replacement bytes are pending before the first full
        // match.
        replacePos = replace.length;
    }

    /** {@inheritDoc}**/
    @Override
    public int read() throws IOException
    {
        int value;
        // loop till we eat all the bytes of the replacement array
        while (true) {
            // Pending replacement bytes are drained first, one per call.
            if (replacePos < replace.length) {
                return replace[replacePos++] & 0xFF;
            }

            value = readNextByte();
            // With search "ab" and replace "X", the input "cabd" reads back as "cXd".
            if (value == (search[searchPos] & 0xFF)) {
                searchPos++;
                if (searchPos == search.length) {
                    // prime stage for new replacement
                    searchPos = 0;
                    replacePos = 0;
                }
            } else {
                // On a partial match, the matched prefix and the mismatching byte are queued and
                // replayed. With search "ab", the input "acb" reads back unchanged.
                if (searchPos > 0) {
                    failedMatches.addLast(new FailedMatch(searchPos, value));
                    searchPos = 0;
                    value = readNextByte();
                }
                return value;
            }
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int readbyte;
        int readcount = 0;
        for (int i = 0; i < len; i++) {
            readbyte = read();
            if (readbyte == -1) {
                return (readcount == 0) ? -1 : readcount;
            } else if (readbyte == 0) {
                b[off++] = 0;
                readcount++;
            } else {
                b[off++] = (byte) readbyte;
                readcount++;
            }
        }
        return readcount;
    }

    private int readNextByte() throws IOException
    {
        // Queued failed matches are replayed before the wrapped stream is read again.
        FailedMatch failedMatch = failedMatches.peek();
        if (failedMatch != null) {
            if (failedMatch.pos < failedMatch.length) {
                return search[failedMatch.pos++] & 0xFF;
            } else {
                failedMatches.removeFirst();
                return failedMatch.value;
            }
        }
        return super.read();
    }

    private static class FailedMatch
    {
        private final int length;

        private final int value;

        private int pos;

        private FailedMatch(int length, int value)
        {
            this.length = length;
            this.value = value;
            pos = 0;
        }
    }
}
