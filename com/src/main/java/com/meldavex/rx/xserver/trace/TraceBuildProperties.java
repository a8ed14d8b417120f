/*
 * Holds the product version as a trace name/value pair named BuildProperties. The value is laid
 * out as major.minor.build, then a space and the build date. The getters parse the parts back out
 * by finding the first two dots and the space after them.
 */
package com.meldavex.rx.xserver.trace;

import com.meldavex.rx.util.BuildProperties;

import org.jetbrains.annotations.NotNull;

/**
 * BuildProperties trace variable represents the RX version information.
 *
 */
public class TraceBuildProperties extends TraceNameValuePair {
    /**
     * Shared instance describing the running product, built from BuildProperties when the class
     * loads.
     */
    @NotNull
    public static final TraceBuildProperties instance = new TraceBuildProperties();

    @NotNull
    public static final String NAME = "BuildProperties";
    private static final int MAJOR_SHIFT = 100;

    private TraceBuildProperties() {
        super(NAME, BuildProperties.getProductMajorVersion() + "." + BuildProperties.getProductMinorVersion() + "." + BuildProperties.getBuildNumber() + " " + BuildProperties.getBuildDate());
    }

    public TraceBuildProperties(final String value) {
        super(NAME, value);
    }

    /**
     * For a value such as "10.2.345 X" the build is "345"; a value with no space after the second
     * dot makes substring throw.
     */
    public String getBuild(){
        int secondDot= indexOfSecondDot();
        int space = getValue().indexOf(' ', secondDot);
        return getValue().substring(secondDot+1, space);
    }

    public int getBuildValue(){
        return Integer.parseInt(getBuild());
    }

    /**
     * Returns the version in an integer value like 802 for 8.2 or 1002 for 10.2
     * @return version value
     */
    public int getVersion(){
        // Example: "10.2.345 X" gives major 10 and minor 2, so 10*100+2 = 1002.
        return getMajorValue()*MAJOR_SHIFT + getMinorValue();
    }

    public int getMinorValue(){
        return Integer.parseInt(getMinor());
    }

    public String getMinor(){
        int firstDot= indexOfFirstDot();
        int secondDot= indexOfSecondDot();
        // Text between the first and second dot, so "10.2.345 X" gives "2".
        return getValue().substring(firstDot+1, secondDot);
    }

    private int indexOfSecondDot(){
        int firstDot= indexOfFirstDot();
        return getValue().indexOf('.', firstDot+1);
    }

    private int indexOfFirstDot() {
        return getValue().indexOf('.');
    }

    public int getMajorValue(){
        return Integer.parseInt(getMajor());
    }

    public String getMajor(){
        int firstDot= indexOfFirstDot();
        return getValue().substring(0, firstDot);
    }

}
