/*
 * Wraps the runtime's own ISO-8859-16 charset under the names the clipboard uses, passing decoding
 * and encoding to it.
 */
package com.meldavex.rx.xserver.dix.clipboard;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;

/**
 * ISO 8859-16 (Latin-10, South-Eastern European); the coding is the Java runtime's.
 */
public class ISO8859_16_Charset extends Charset
{
    /**
     * Charset.forName throws UnsupportedCharsetException if the runtime lacks this charset, so
     * construction fails at once rather than at a later coding call.
     */
    @NotNull
    private final Charset runtimeCharset = Charset.forName("ISO-8859-16");

    public ISO8859_16_Charset()
    {
        super("ISO-8859-16", new String[] { "ISO8859_16", "latin10" });
    }

    @Override
    public boolean contains(Charset cs)
    {
        return cs instanceof ISO8859_16_Charset || runtimeCharset.contains(cs);
    }

    @Override
    public CharsetDecoder newDecoder()
    {
        // Each call returns a fresh runtime decoder, since a decoder keeps state and is not meant
        // to be shared between threads.
        return runtimeCharset.newDecoder();
    }

    /**
     * Unmappable chars are skipped by default.
     */
    @Override
    public CharsetEncoder newEncoder()
    {
        return runtimeCharset.newEncoder().onUnmappableCharacter(CodingErrorAction.IGNORE);
    }
}
