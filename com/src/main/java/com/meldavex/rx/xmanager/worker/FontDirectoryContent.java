/*
 * Holds what was read from one font directory: its FontsDir and FontsAli content, plus a hash for
 * each font file name.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;

import java.util.Collections;
import java.util.Map;

@SuppressWarnings("unused")
public class FontDirectoryContent {
    public final FontsDir fontsDir;
    public final FontsAli fontsAli;

    /**
     Map contains a (filename, hash value) pairs.
     */
    public final Map<String,byte[]> fontHashes;

    public FontDirectoryContent(FontsDir fontsDir, FontsAli fontsAli, Map<String, byte[]> fontHashes) {
        this.fontsDir = fontsDir;
        this.fontsAli = fontsAli;
        // The map is wrapped read-only, but the wrapper is a view. Later changes to the caller's
        // map still show through, and the byte arrays themselves remain mutable.
        this.fontHashes = Collections.unmodifiableMap(fontHashes);
    }

}
