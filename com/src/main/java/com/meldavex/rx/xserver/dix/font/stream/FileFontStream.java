package com.meldavex.rx.xserver.dix.font.stream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * This is a FileFontStream that provides an InputStream and filename
 * from a file.
 *
 */
public class FileFontStream implements IFontStream {

    private final File fontFile;

    public FileFontStream( File theFile ){
        fontFile = theFile;
    }

    /**
     * Get the filename for this font.
     *
     * @return the filename
     */
    @Override
    public String getFontFileName(){
        // Only the last path component, not the directory.
        return fontFile.getName();
    }

    /**
     * Get the stream that provides the font file.
     *
     * @return a file - not null
     * @throws IOException if the file cannot be opened
     */
    @Override
    @NotNull
    public InputStream getInputStream()
            throws IOException{
        // Opens a new stream on every call, which the caller must close. Throws
        // FileNotFoundException if the file is missing or cannot be read.
        return new FileInputStream( fontFile );
    }

    @Override
    @NotNull
    public String toString(){
        return "FileFontStream[" + fontFile + "]";
    }

}
