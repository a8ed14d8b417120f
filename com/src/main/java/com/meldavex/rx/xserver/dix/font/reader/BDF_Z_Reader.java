/*
 * Supplies the BDFReader superclass with a character reader over the font stream decoded through
 * ZInputStream, in the same way as the gzip reader.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jetbrains.annotations.NotNull;

public class BDF_Z_Reader extends BDFReader {
    public BDF_Z_Reader(IFontStream fontStream) {
        super(fontStream);
    }

    @NotNull
    @Override
    protected InputStreamReader getReader() throws IOException {
        // Each call builds a new chain over fontStream.getInputStream(), buffered below and given
        // BUF_SIZE (8192).
        ZInputStream is = new ZInputStream(new BufferedInputStream(fontStream.getInputStream()), BUF_SIZE);
        return new InputStreamReader(is);
    }
}
