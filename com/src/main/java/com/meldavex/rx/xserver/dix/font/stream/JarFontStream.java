package com.meldavex.rx.xserver.dix.font.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of IFontStream for a font stored as an entry
 * inside a JAR (zip) file.
 *
 */
public class JarFontStream implements IFontStream {

    // The zip file that contains the font we are reading
    private final ZipFile jarFile;
    private final ZipEntry jarEntry;

    public JarFontStream( ZipFile theZipFile, ZipEntry theZipEntry ){
        jarFile = theZipFile;
        jarEntry = theZipEntry;
    }

    /**
     * Get the filename of the font entry.
     *
     * @return the entry name
     */
    @Override
    public String getFontFileName(){
        // The entry name may include directories inside the archive.
        return jarEntry.getName();
    }

    /**
     * Get the input stream for the given entry.
     *
     * @return the stream for the entry
     * @throws IOException
     * @throws IllegalStateException
     */
    @Override
    public InputStream getInputStream()
            throws IOException{
        // Opens a new stream per call, which the caller must close. ZipFile throws
        // IllegalStateException if it has already been closed.
        return jarFile.getInputStream( jarEntry );
    }

    @Override
    @NotNull
    public String toString(){
        // Uses the "archive!entry" form so both the archive and the entry show in logs.
        return "JarFontStream[" + jarFile.getName() + "!" + jarEntry.getName() + "]";
    }

}
