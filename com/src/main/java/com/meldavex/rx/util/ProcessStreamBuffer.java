/*
 * Gathers bytes until write is given a newline. The caller then fetches the line with getString,
 * which also empties the buffer for the next line.
 */
package com.meldavex.rx.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects the bytes of a process's output line by line.
 */
public class ProcessStreamBuffer {
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    /**
     * Adds a byte; returns true when it ends a line, which {@link #getString()} then returns.
     */
    public boolean write(byte b) {
        // The newline is never stored. For a "\r\n" ending, the "\r" is stored and later stripped
        // by getString.
        if (b == '\n') {
            return true;
        }
        line.write(b);
        return false;
    }

    /**
     * Returns the collected line, decoded with the platform charset and without its line end, and starts a
     * new one.
     */
    public String getString() {
        // Decoding the whole line at once keeps multibyte characters intact, even though the bytes
        // arrive one at a time.
        String result = new String(line.toByteArray(), Charset.defaultCharset());
        line.reset();
        return result.endsWith("\r") ? result.substring(0, result.length() - 1) : result;
    }
}
