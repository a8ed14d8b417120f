/*
 * getInstance turns a version string into three ints, and compareTo orders them field by field.
 * equals and hashCode agree with compareTo, so two versions parsed from different strings, such as
 * "1.8.0" and "8", are equal. JAVA_6 is the constant 6.0.0. Strings that cannot be parsed fail
 * with IllegalArgumentException, never NumberFormatException.
 */
package com.meldavex.rx.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Java runtime version, ordered by feature release, then minor, then update. Both the old form
 * ("1.6.0_45") and the new form ("11.0.2", "17") are read.
 */
public final class JavaVersion implements Comparable<JavaVersion> {
    public static final JavaVersion JAVA_6 = new JavaVersion(6, 0, 0);

    private final int feature;
    private final int minor;
    private final int update;

    /**
     * @throws IllegalArgumentException if the string is not a version
     */
    public static JavaVersion getInstance(String version) throws IllegalArgumentException {
        if (version == null) {
            throw new IllegalArgumentException("No version");
        }
        // Anything after the numbers ("-ea", "+12") is ignored. "1.8.0_292" splits into 1, 8, 0, 292.
        String[] parts = version.trim().split("[-+ ]", 2)[0].split("[._]");
        // An empty or blank string splits into one empty part, whose parse fails and is reported
        // as an invalid version.
        try {
            int first = Integer.parseInt(parts[0]);
            // The leading "1" of the old form is skipped only when more parts follow. "1.6.0_45"
            // gives feature 6, "11.0.2" gives feature 11, and a bare "1" stays feature 1.
            int offset = (first == 1 && parts.length > 1) ? 1 : 0;
            int feature = Integer.parseInt(parts[offset]);
            int minor = parts.length > offset + 1 ? Integer.parseInt(parts[offset + 1]) : 0;
            int update = parts.length > offset + 2 ? Integer.parseInt(parts[parts.length - 1]) : 0;
            return new JavaVersion(feature, minor, update);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid Java version: " + version, e);
        }
    }

    private JavaVersion(int feature, int minor, int update) {
        this.feature = feature;
        this.minor = minor;
        this.update = update;
    }

    @Override
    public int compareTo(@NotNull JavaVersion o) {
        if (feature != o.feature) {
            return Integer.compare(feature, o.feature);
        }
        if (minor != o.minor) {
            return Integer.compare(minor, o.minor);
        }
        return Integer.compare(update, o.update);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof JavaVersion && compareTo((JavaVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        return (feature * 31 + minor) * 31 + update;
    }

    @Override
    public String toString() {
        // Always prints the new form, so a version parsed from "1.8.0_292" prints as "8.0.292".
        return feature + "." + minor + "." + update;
    }
}
