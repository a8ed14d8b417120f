/*
 * Entry point that starts the XManager application class through RXGuiAppLauncher as "xmanager",
 * overriding getDefaultVersion to return null.
 */
package com.meldavex.rx.launcher;

public class XManagerLauncher extends RXGuiAppLauncher {
    public static final String APP_NAME = "xmanager";

    public static void main(String[] args) {
        new XManagerLauncher().run(args);
    }

    public XManagerLauncher() {
        super("com.meldavex.rx.xmanager.XManager", APP_NAME, XManagerLauncher.class);
    }

    @Override
    protected String getDefaultVersion() {
        return null;
    }
}
