package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyEmptyPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

/**
 * Starts the application starter, which launches an installed program with its tuned settings.
 */
public class RXAppStarterLauncher extends RXAppLauncher {

    public static void main(String[] args) {
        new RXAppStarterLauncher().run(args);
    }

    public RXAppStarterLauncher() {
        super(
            "com.meldavex.rx.javatuner.appstarter.RXAppStarter", // Name of the main class in the program.
            false,                                                // Whether the program needs to be single-instance.
            "appstarter",                                         // The name of the "app" for user prefs
            RXAppStarterLauncher.class                            // The class of this program.
        );
    }

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyEmptyPath();
    }

}
