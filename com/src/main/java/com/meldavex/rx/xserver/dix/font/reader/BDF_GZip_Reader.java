/*
 * Supplies the BDFReader superclass with a character reader over a gzip-compressed font stream, so
 * the font text is decompressed as it is read.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

public class BDF_GZip_Reader extends BDFReader {

    public BDF_GZip_Reader(IFontStream fontStream) {
        super(fontStream);
    }

    @NotNull
    @Override
    protected InputStreamReader getReader() throws IOException {
        // The buffer sits below the decompressor, and BUF_SIZE (8192) sets the gzip stream's own
        // buffer size.
        InputStream is = new GZIPInputStream(new BufferedInputStream(fontStream.getInputStream()), BUF_SIZE);
        return new InputStreamReader(is);
    }
}
