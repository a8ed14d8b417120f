/*
 * Loads the five sizes of the JavaTuner utility icon once, when the class is first used, and
 * collects their images into a list for window icons.
 */
package com.meldavex.rx.javatuner.view;

import com.meldavex.rx.guiutils.IconManager;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Holds the icons of the JavaTuner utility as public static final fields, loaded when the class initializes.
 */
public class JavaTunerIcons
{
    /**
     * The private constructor stops the class from being instantiated; it has only static members.
     */
    private JavaTunerIcons() { }

    /**
     * Declared before the icon fields, which are loaded through it.
     */
    private static final IconManager iconMgr = new IconManager("/com/meldavex/rx/javatuner/icons");

    /**
     * Static fields initialize from top to bottom, so these calls run after iconMgr has been set.
     */
    public static final ImageIcon utilityIcon16  = iconMgr.getImageIcon("java_tuner_16.png");
    public static final ImageIcon utilityIcon32  = iconMgr.getImageIcon("java_tuner_32.png");
    public static final ImageIcon utilityIcon48  = iconMgr.getImageIcon("java_tuner_48.png");
    public static final ImageIcon utilityIcon128 = iconMgr.getImageIcon("java_tuner_128.png");
    /**
     * The list below is built from these icons, so they must all be declared above it. Copying
     * into an ArrayList makes the list resizable, unlike the fixed-size view that Arrays.asList
     * returns.
     */
    public static final ImageIcon utilityIcon256 = iconMgr.getImageIcon("java_tuner_256.png");

    /**
     * The window icons of the utility, in ascending size.
     */
    public static final List<Image> utilityImageList = new ArrayList<Image>(Arrays.asList(utilityIcon16.getImage(),
                                                                                          utilityIcon32.getImage(),
                                                                                          utilityIcon48.getImage(),
                                                                                          utilityIcon128.getImage(),
                                                                                          utilityIcon256.getImage()));
}
