package com.meldavex.rx.buildtools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a version number for RXA in the form of major.minor.build
 */
public class RXABuildVersion implements Comparable<RXABuildVersion> {

    // Regex that can parse a version string in the form major.minor.build and get the three relevant numbers
    private static final Pattern VERSION = Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)([ ]?)([-]?)([ ]?)(.*)?");
    private static final int MAJOR_INDEX = 1;
    private static final int MINOR_INDEX = 2;
    private static final int BUILD_INDEX = 3;
    private static final int MILESTONE_INDEX = 7;

    // Individual components of a RXA version
    private final int major;
    private final int minor;
    private final int build;
    private final @NotNull String milestone;

    // Parses a version string and returns the corresponding instance
    public static RXABuildVersion getInstance(String version) {

        // Match the version format.
        Matcher matcher  = VERSION.matcher(version);
        // find, not matches, is used, so leading text is allowed: "v1.2.3" parses as 1.2.3.
        if (!matcher.find()) {
            throw new IllegalArgumentException("Invalid RXA version: " + version);
        }

        try {
            // A digit run beyond the int range, such as "99999999999", throws
            // NumberFormatException, which is rethrown below as IllegalArgumentException.
            int major = Integer.parseInt(matcher.group(MAJOR_INDEX));
            int minor = Integer.parseInt(matcher.group(MINOR_INDEX));
            int build = Integer.parseInt(matcher.group(BUILD_INDEX));
            StringBuilder milestoneBuilder = new StringBuilder();
            // Groups 4 to 7 (the optional space, hyphen, space and the rest) are joined so that
            // the separators are kept. Each of these groups always takes part in a match, possibly
            // as an empty string, so "null" is never appended. "2.1.40 - beta" gives the milestone
            // " - beta".
            for (int group = MILESTONE_INDEX - 3; group <= MILESTONE_INDEX; group++) {
                milestoneBuilder.append(matcher.group(group));
            }

            String milestone = milestoneBuilder.toString();
            return new RXABuildVersion(major, minor, build, milestone);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid RXA version: " + version, e);
        }
    }

    /**
     * Returns the build version object that corresponds to a given branch and build parts of a given
     * major and minor revision
     *
     * @param major is the major build number
     * @param minor is the minor build number
     * @param build is the build version in "bldXXmilestone"
     * @return the version
     */
    public static RXABuildVersion getInstance( int major, int minor, String build ) {
        if (!build.startsWith("bld"))
            throw new IllegalArgumentException("Build node does not start with 'bld': '" + build + "'");
        // For example, (3, 2, "bld105beta") parses "3.2.105beta", giving build 105 and milestone
        // "beta".
        return getInstance(major + "." + minor + "." + build.substring(3));
    }

    public RXABuildVersion(int major, int minor) {
        // Build 0 makes toString print only "major.minor".
        this(major, minor, 0, "");
    }

    public RXABuildVersion(int major, int minor, int build, @NotNull String milestone) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.milestone = milestone;
    }

    public int getBuild() {
        return build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public @NotNull String getMilestone() {
        return milestone;
    }

    public String getBldFolder() {
        // This is the reverse of getInstance(int, int, String): build 105 with milestone "beta"
        // gives "bld105beta".
        return  "bld" + build + milestone;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(major);
        buffer.append('.');
        buffer.append(minor);
        // A build of 0 or less omits both the build and the milestone: (3, 2, 0, "x") prints
        // "3.2".
        if (build > 0) {
            buffer.append('.');
            buffer.append(build);
            buffer.append(milestone);
        }
        return buffer.toString();
    }

    /**
     * Compares this version to another and returns 0 of they are the same, -1 if this version
     * is lower, and 1 if this version is higher.
     * @param version is the other version
     * @return the rating
     */
    public int compareTo(@NotNull RXABuildVersion version) {
        if (major > version.major)
            return 1;
        if (major < version.major)
            return -1;
        if (minor > version.minor)
            return 1;
        if (minor < version.minor)
            return -1;
        if (build > version.build)
            return 1;
        if (build < version.build)
            return -1;

        // The milestone is not compared
        return 0;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        RXABuildVersion that = (RXABuildVersion) obj;
        // equals includes the milestone, but compareTo does not, so 3.2.105beta and 3.2.105
        // compare as 0 yet are not equal.
        return build == that.build && major == that.major && minor == that.minor && milestone.equals(that.milestone);
    }

    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + build;
        // The milestone is part of the hash, matching equals.
        result = 31 * result + milestone.hashCode();
        return result;
    }
}
