/*
 * Presents a font stored in the domain as an IFontStream, keeping only its file name and data
 * hash. The bytes are looked up in the FontDataManager by hash each time getInputStream is called,
 * so nothing is loaded before a stream is requested.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.service.node.data.Data;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An IFontStream that reads from a database font.
 */
class DomainFontStream implements IFontStream {

    private final FontDataManager fontDataManager;
    private final String fontFileName;
    private final byte[] fontDataHash;

    DomainFontStream(FontDataManager fontDataManager, String fontFileName, byte[] fontDataHash) {
        this.fontDataManager = fontDataManager;
        this.fontFileName = fontFileName;
        this.fontDataHash = fontDataHash;
    }

    @Override
    public String getFontFileName() {
        return fontFileName;
    }

    @Override
    @NotNull
    public InputStream getInputStream() throws IOException {
        // Each call fetches the data again; the caller owns and must close the returned stream.
        Data file = fontDataManager.get(fontDataHash);
        @NotNull InputStream inputStream = file.getInputStream();

        return inputStream;
    }
}
