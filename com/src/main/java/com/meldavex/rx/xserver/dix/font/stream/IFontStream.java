package com.meldavex.rx.xserver.dix.font.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * This is the interface required to supply a font (stream and filename);
 * at least one implementation will be available for JAR files and one
 * for normal files.
 *
 */
public interface IFontStream {

    /**
     * Get a stream for the font file.
     *
     * @return an open and valid InputStream
     */
    InputStream getInputStream() throws IOException;

    /**
     * Get the filename of this font.
     *
     * @return the file name
     */
    String getFontFileName();

}
