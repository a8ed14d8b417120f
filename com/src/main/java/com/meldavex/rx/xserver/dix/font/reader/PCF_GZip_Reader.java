/*
 * Decompresses gzip PCF font data before PCFReader parses it, by overriding only getInputStream,
 * so all parsing is inherited.
 */
package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Use gzip (via java.util.zip GZIPInputStream) to decompress PCF fonts.
 */
public class PCF_GZip_Reader extends PCFReader{

    public PCF_GZip_Reader(IFontStream fontStream) {
        super(fontStream);
    }

    @Override
    @NotNull
    protected InputStream getInputStream() throws IOException {
        // The raw stream is buffered and decompression uses an 8192-byte buffer; execute passes
        // this stream to Closer.close.
        return new GZIPInputStream(new BufferedInputStream(fontStream.getInputStream()), 8192);
    }
}
