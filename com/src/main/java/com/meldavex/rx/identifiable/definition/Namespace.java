/*
 * Holds the schema base names, file names and namespace URIs for two schemas, rx and rx-types,
 * each fixed at a current version. RX also converts between URIs and SchemaVersion values: getURI
 * and getSchemaFileName build strings from a version's toString, and getVersionFromURI reads the
 * three numbers back out. Each nested class keeps its current version as a SchemaVersion built
 * once from VERSION.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.schema.SchemaVersion;

import java.util.Scanner;
import java.util.regex.MatchResult;

import org.jetbrains.annotations.NotNull;

public class Namespace {

    public static class RX {
        private RX() {};
        public static final String BASE_NAME = "rx";
        @NotNull public static final String VERSION = "5.3.0";
        /**
         * Equals FILE without the .xsd suffix, giving "rx-5.3.0".
         */
        public static final String BASE_NAME_VERSION = BASE_NAME+"-"+VERSION;
        public static final String FILE = BASE_NAME+"-"+VERSION+".xsd";
        /**
         * With VERSION 5.3.0 the URI is "urn:com:meldavex:rx-5.3.0".
         */
        public static final String BASE_URI = "urn:com:meldavex:"+BASE_NAME;
        public static final String URI = BASE_URI+"-"+VERSION;

        public static SchemaVersion getCurrentVersion() {
            return version;
        }

        /**
         * findInLine searches the first line without anchoring, so leading text is tolerated.
         * "urn:com:meldavex:rx-5.3.0" gives 5, 3, 0. "urn:com:meldavex:rx-types-4.0.0" fails
         * because "-types" comes before the digits. Digit groups too large for an int throw
         * NumberFormatException, itself an IllegalArgumentException.
         */
        public static SchemaVersion getVersionFromURI(String uri) throws IllegalArgumentException {
            Scanner scanner = new Scanner(uri);
            // BASE_URI goes into the pattern unescaped; its letters and colons have no special
            // meaning in a regex, so it matches only itself.
            if (null == scanner.findInLine(BASE_URI+"-(\\d+)\\.(\\d+)\\.(\\d+)"))
                throw new IllegalArgumentException("Invalid schema URI: "+uri);
            MatchResult match = scanner.match();

            return new SchemaVersion(Integer.parseInt(match.group(1)),
                                     Integer.parseInt(match.group(2)),
                                     Integer.parseInt(match.group(3)));
        }

        public static String getURI(SchemaVersion v) {
            // The suffix comes from SchemaVersion.toString; getVersionFromURI can read it back
            // only when that text is three dot-separated numbers.
            return BASE_URI+"-"+v.toString();
        }

        public static String getSchemaFileName(SchemaVersion v) {
            return BASE_NAME+"-"+v+".xsd";
        }

        /**
         * Declared after the public constants, but VERSION is a compile-time constant, so its
         * value is in place before this initialiser runs.
         */
        private static final SchemaVersion version = new SchemaVersion(VERSION);
    }

    /**
     * Unlike RX, Types has no getURI or URI parsing; its URI is fixed to the current version.
     */
    public static class Types {
        private Types() {};
        public static final String BASE_NAME = "rx-types";
        public static final String VERSION = "4.0.0";
        public static final String FILE = BASE_NAME+"-"+VERSION+".xsd";
        /**
         * The char ':' is appended as a character, giving "urn:com:meldavex:rx-types-4.0.0".
         */
        public static final String URI = "urn:com:meldavex"+':'+BASE_NAME+"-"+VERSION;

        public static SchemaVersion getCurrentVersion() {
            return version;
        }

        public static String getSchemaFileName(SchemaVersion v) {
            return BASE_NAME+"-"+v+".xsd";
        }

        private static final SchemaVersion version = new SchemaVersion(VERSION);
    }

}
