/*
 * Entry point that launches the RXMigrateApp class with a ThirdPartyEmptyPath as its third-party
 * path source; main passes its arguments to run without calling restartVersionCheck.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyEmptyPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

public class RXMigrateAppLauncher extends RXAppLauncher {
    public static void main(String[] args) {
        new RXMigrateAppLauncher().run(args);
    }
    public RXMigrateAppLauncher() {
        super("com.meldavex.rx.migrate.reflection.RXMigrateApp", false, "migrate", RXMigrateAppLauncher.class);
    }
    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyEmptyPath();
    }
}
