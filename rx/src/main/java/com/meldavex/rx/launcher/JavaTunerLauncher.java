package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyEmptyPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

/**
 * Runs non-single-instance, and gives the child launch an empty third-party path instead of the
 * inherited one.
 */
public class JavaTunerLauncher extends RXAppLauncher {

    public static void main(String[] args) {
        new JavaTunerLauncher().run(args);
    }

    public JavaTunerLauncher() {
        super(
            "com.meldavex.rx.javatuner.app.JavaTuner",        // Name of the main class in the program.
            false,                                              // Whether the program needs to be single-instance.
            "javatuner",                                        // The name of the "app" for user prefs
            JavaTunerLauncher.class                             // The class of this program.
        );
    }

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyEmptyPath(); //this launcher gives the child launch a blank path.
    }

}
