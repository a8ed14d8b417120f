/*
 * Entry point that starts the ReplayV3 application class through RXAppLauncher under the name
 * "replay", supplying a ThirdPartyEmptyPath as its third-party path.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyEmptyPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

public class ReplayV3Launcher extends RXAppLauncher {
    public static void main(String[] args) {
        new ReplayV3Launcher().run(args);
    }

    public ReplayV3Launcher() {
        super("com.meldavex.rx.replay.aversion3.app.ReplayV3", false, "replay", ReplayV3Launcher.class);
    }

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyEmptyPath();
    }
}
