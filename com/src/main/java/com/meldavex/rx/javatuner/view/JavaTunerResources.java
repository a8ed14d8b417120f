/*
 * Holds the JavaTuner resource bundle, loaded once at class initialization for shared lookups.
 */
package com.meldavex.rx.javatuner.view;

import java.util.ResourceBundle;

public class JavaTunerResources {
    public static final ResourceBundle resources = java.util.ResourceBundle.getBundle("com.meldavex.rx.javatuner.view.JavaTuner");

    private JavaTunerResources() {
    }
}
