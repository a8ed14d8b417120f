package com.meldavex.rx.launcher;

/**
 * This class is the main entrypoint for the RX Host Node standalone executable.
 */
public class HostNodeAppLauncher extends ChildServiceAppLauncher {

    public static void main(String[] args) {
        new HostNodeAppLauncher().run(args);
    }

    /**
     * Uses the same user-prefs app name "node" as DomainNodeAppLauncher.
     */
    public HostNodeAppLauncher() {
        super(
            "Host node",                                            // The name of the program
            "com.meldavex.rx.service.node.HostNodeApp",           // Name of the main class in the program.
            "node",                                                 // The name of the "app" for user prefs
            HostNodeAppLauncher.class                               // The class of this program.
        );
    }
}
