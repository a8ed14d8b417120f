/*
 * Finds one named Host block in the SSH scheme file and returns its option lines as a key-to-value
 * map. A missing file raises FileNotFoundException, other read errors are logged and give null,
 * and an absent block also gives null.
 */
package com.meldavex.rx.migrate.reflection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class SchemeReader {

    public static final Logger logger = LogManager.getLogger("MigrationLogger");

    public @Nullable Map<String, String> getSchemeContents(ISchemeFileFinder schemeFileFinder, String schemeName) throws FileNotFoundException {
        File file = schemeFileFinder.getSchemeFile();
        try (
            FileReader input = new FileReader(file);
            BufferedReader bufRead = new BufferedReader(input);
        ) {
            return readScheme(bufRead, schemeName);
        } catch (FileNotFoundException e) {
            // This clause must precede the IOException one, since FileNotFoundException is a
            // subclass; rethrowing lets callers tell a missing file apart from a read failure.
            throw e;
        } catch (IOException e) {
            logger.warn("Could not read SSH scheme in file " + file.getPath(), e);
            return null;
        }
    }

    protected static Map<String, String> readScheme(BufferedReader reader, String scheme) throws IOException {
        Map<String, String> map = new HashMap<>();
        for(String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            // The header must match exactly after trimming, so "Host  name" with two spaces or a
            // different case is skipped.
            if(line.equals("Host " + scheme)) {
                // The block ends at the first line containing "#EndHost" anywhere, or at end of
                // file.
                for(line = reader.readLine(); line != null && !line.contains("#EndHost"); line = reader.readLine()) {
                    // Splits at the first space only: "Ciphers aes128-ctr,aes256-ctr" gives key
                    // "Ciphers" and the rest as value; a blank line stores key "" with null, and a
                    // repeated key keeps its last value.
                    String[] keyVal = line.trim().split(" ", 2);
                    if(keyVal.length < 2) {
                        map.put(keyVal[0], null);
                    } else {
                        map.put(keyVal[0], keyVal[1]);
                    }
                }
                return map;
            }
        }
        return null;
    }
}
