package com.meldavex.rx.launcher;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is just a wrapper for some common things that we'll need.
 * This could be combined with other duplicates of this type of class.
 *
 */
public class FileUtils {

    /**
     * Read a text file entirely in to a String.
     *
     * @param filePath the UNC file path
     *
     * @return the text file contents.
     *
     * @throws IOException if an error occurred.
     *
     * @see FileUtils#readTextFile(String, Charset)
     */
    @NotNull
    public static String readTextFile(@NotNull String filePath) throws IOException {
     // Bytes that are not valid UTF-8 become replacement characters rather than raising an error.
     return readTextFile(filePath, Charset.forName("UTF-8"));
    }

    /**
     * Read a text file entirely in to a String.
     *
     * @param filePath the UNC file path
     *
     * @param charset The character set to use when reading the file.
     *
     * @return the text file contents.
     *
     * @throws IOException if an error occurred.
     *
     * @see #readTextFile(String)
     */
    @NotNull
    public static String readTextFile(@NotNull String filePath, @NotNull Charset charset) throws IOException {
        // Reads the whole file into memory at once.
        byte[] encoded = Files.readAllBytes(Paths.get(filePath));
        return new String(encoded, charset);
    }

//------------------------------------------------------------------------------
//in this case close always eats our exceptions, so no need to catch the throws.

    public static void close(@Nullable Closeable obj) {
        try {
            // Accepts null. IOException from close is swallowed, but runtime exceptions still
            // propagate.
            if (obj != null) obj.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Strips enclosing quotes from around a string. If the string must be quoted ',
     * then it should be double quoted "'some' text" - and you'll receive a 'valid'
     * unix string.
     *
     * @param text The input text string.
     *
     * @return the input with the quotes removed.
     */
    @NotNull
    public static String stripEnclosingQuotes(@NotNull String text) {
        // Needs at least three characters: "\"\"" stays unchanged and "\"a\"" gives "a". Only one
        // outer pair of double quotes is removed.
        if (text.length() >=3 && text.charAt(0) == '\"' && text.charAt(text.length()-1) == '\"') {
            text = text.substring(1, text.length()-1);
        }
        return text;
    }

//------------------------------------------------------------------------------

    private FileUtils() {
    }
}
