package com.meldavex.rx.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RXGuiAppLauncherTest {

    private static String sw(CommandLineSwitch s) {
        return s.getSwitch();
    }

    @Test
    void relaunchReplacesGivenLogonSwitchesWithTheCredentials() {
        RXGuiAppLauncher launcher = new RXGuiAppLauncher("x.Main", "Test", RXGuiAppLauncher.class);
        String[] args = { "file.rxs", sw(CommandLineSwitch.USER), "old", sw(CommandLineSwitch.PASSWORD), "secret" };
        PasswordCredentials credentials = new PasswordCredentials("dom", "usr", "pw".toCharArray());

        String[] relaunch = launcher.getRelaunchArgs(args, false, credentials);

        assertArrayEquals(new String[] { "file.rxs", sw(CommandLineSwitch.NO_SPLASH),
                sw(CommandLineSwitch.DOMAIN), "dom", sw(CommandLineSwitch.USER), "usr",
                sw(CommandLineSwitch.PASSWORD), "pw" }, relaunch);
    }

    @Test
    void relaunchExitCodeEncodesAOneDigitMajorVersion() {
        RXGuiAppLauncher launcher = new RXGuiAppLauncher("x.Main", "Test", RXGuiAppLauncher.class);
        RXLauncher.restartVersion = "5.2.3";
        try {
            assertEquals(5 << 24 | 2 << 16 | 3, launcher.getVersionReturnCode());
        } finally {
            RXLauncher.restartVersion = null;
        }
    }
}
