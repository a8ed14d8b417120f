/*
 * Feeds PCFReader with data decoded through a ZInputStream, overriding only where input bytes come
 * from, so all parsing is inherited.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads compressed PCF fonts through a ZInputStream.
 */
public class PCF_Z_Reader extends PCFReader{

    public PCF_Z_Reader(IFontStream fontStream) {
        super(fontStream);
    }

    @Override
    @NotNull
    protected InputStream getInputStream() throws IOException {
        // The raw font stream is buffered before the ZInputStream reads it.
        return new ZInputStream(new BufferedInputStream(fontStream.getInputStream()), 8192);
    }
}
