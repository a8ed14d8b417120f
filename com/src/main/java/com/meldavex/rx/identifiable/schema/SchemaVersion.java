/*
 * Holds a three-part version number that is parsed from and printed as "major.minor.schema", and
 * orders versions numerically part by part.
 */
package com.meldavex.rx.identifiable.schema;

import org.jetbrains.annotations.Nullable;

/**
 * The Version of a schema file in terms of its major/minor/schema numbers.
 *
 */
public class SchemaVersion implements Comparable {
    private final int major;
    private final int minor;
    private final int schema;

    /**
     * Needs exactly three dot-separated parts, so "5.3.0" gives 5, 3 and 0. "5.3" or "5.3." (split
     * drops the trailing empty part) throws IllegalArgumentException, and a non-numeric part
     * throws NumberFormatException.
     */
    public SchemaVersion(final String version) {
        final String[] values = version.split("\\.");
        if (values.length != 3) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        major = Integer.parseInt(values[0]);
        minor = Integer.parseInt(values[1]);
        schema = Integer.parseInt(values[2]);
    }

    public SchemaVersion(final int major, final int minor, final int schema) {
        this.major = major;
        this.minor = minor;
        this.schema = schema;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getSchema() {
        return schema;
    }

    /**
     * Compares major, then minor, then schema, numerically, so 5.3.0 sorts before 5.10.0 because 3
     * < 10. It returns 0 exactly when equals is true, and an argument that isn't a SchemaVersion
     * throws ClassCastException.
     */
    @Override
    public int compareTo(final Object o) {
        final SchemaVersion that = (SchemaVersion) o;
        if (major == that.major) {
            if (minor == that.minor) {
                return (schema == that.schema ? 0 : schema < that.schema ? -1 : 1);
            }
            return minor < that.minor ? -1 : 1;
        }
        return major < that.major ? -1 : 1;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final SchemaVersion that = (SchemaVersion) o;
        return major == that.major && minor == that.minor && schema == that.schema;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + schema;
        return result;
    }

    @Override
    public String toString() {
        // Produces the same form the String constructor parses, so new SchemaVersion(v.toString())
        // equals v.
        return String.valueOf(major) + "." + minor + "." + schema;
    }
}
