package com.meldavex.rx.launcher;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The launch class for the domain node executable.
 */
public class DomainNodeAppLauncher extends ChildServiceAppLauncher {

    /**
     * Set only when main sees more than two arguments; otherwise it stays null.
     */
    private static String nodeVersionFile;
    public static void main(String[] args) {
        //cleanup and use the new model
        args = restartVersionCheck(args); //re-writes new commandline if a previous version was ready.
        // With args ["x", "d", "v"] the file is "d.version". A stale file is removed before start,
        // and any failure to remove it is ignored.
        if (args.length>2) { //this means some restart version was added to the command line.
            nodeVersionFile = args[1] + ".version"; //we know the domain name in this arrangement
            try {
               new File(nodeVersionFile).delete();
            }catch (Throwable ignored){}
        }
        new DomainNodeAppLauncher().run(args);
    }

//------------------------------------------------------------------------------

    public DomainNodeAppLauncher() {
        super(
            "Domain node",                                              // The name of the program
            "com.meldavex.rx.service.node.DomainNodeApp",             // Name of the main class in the program.
            "node",                                                     // The name of the "app" for user prefs
            DomainNodeAppLauncher.class                                 // The class of this program.
        );
    }

//------------------------------------------------------------------------------

//the default is to relaunch for new versions, but we want to exit to let the service launcher restart us
    @Override
    protected void afterRelaunch(boolean succeeded) throws FatalApplicationException {
        // Stores the target version in the file for the next start, then exits instead of
        // relaunching in-process. If the write fails, the process exits with code 0.
        if (restartVersion != null && nodeVersionFile != null) {
            try {
                Files.writeString(Path.of(nodeVersionFile), restartVersion, StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                System.exit(0);//something bad happened like no file.
            }
        }

        // Thrown whether or not succeeded is true, and super.afterRelaunch is never called.
        throw new FatalApplicationException(3, "Relaunching at version level " + restartVersion + "...");
    }
//------------------------------------------------------------------------------
}
