package com.meldavex.rx.launcher;

public class DomainControllerAppLauncher extends ChildServiceAppLauncher {
    /**
     * run must come first, so logging and the standard-input shutdown watcher exist before
     * anything else starts.
     */
    public static void main(String[] args) {
        new DomainControllerAppLauncher().run(args);
    }

    public DomainControllerAppLauncher() {
        super(
                "Domain",                                               // The name of the program
                "com.meldavex.rx.service.domain.DomainControllerApp", // Name of the main class in the program.
                "domain",                                               // The name of the "app" for user prefs
                DomainControllerAppLauncher.class);                     // The class of this program.
    }
}
