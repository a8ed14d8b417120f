package com.meldavex.rx.launcher;

/**
 * This class is the main entrypoint for the RX Rumba Importer for Excel
 * executable.
 */
public class ImporterAppLauncher extends RXAppLauncher {

    public static void main(String[] args) {
        new ImporterAppLauncher().run(args);
    }

    /**
     * Extends RXAppLauncher directly, so there is no standard-input shutdown watcher. Several
     * copies may run at once.
     */
    public ImporterAppLauncher() {
        super(
            "com.meldavex.rx.importer.ImporterApp",           // Name of the main class in the program.
            false,                                              // Whether the program needs to be single-instance.
            "importer",                                         // The name of the "app" for user prefs
            ImporterAppLauncher.class                           // The class of this program.
        );
    }
}
