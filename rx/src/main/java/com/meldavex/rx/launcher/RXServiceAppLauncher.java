/*
 * Entry point for the service application: main picks "rxs" when the first argument is "run" and
 * "rxsconfig" otherwise, including when there are no arguments, then strips -v pairs and runs.
 */
package com.meldavex.rx.launcher;

public class RXServiceAppLauncher extends RXAppLauncher {
    static boolean RXSCONFIG_APP = false;

    public static void main(String[] args) {
        String app;
        if (args.length > 0 && args[0].equals("run")) {
            app = "rxs";
        } else {
            app = "rxsconfig";
            RXSCONFIG_APP = true;
        }
        
        // Done before run, so getDefaultVersion already sees the restart version.
        args = restartVersionCheck(args);
        
        new RXServiceAppLauncher(app).run(args);
    }
    
    public RXServiceAppLauncher(String app) {
        super("com.meldavex.rx.service.RXServiceApp", true, app, RXServiceAppLauncher.class);
    }

    @Override
    protected void afterRelaunch(boolean succeeded) throws FatalApplicationException {
        // For rxsconfig, exit with 0 instead of the version return code.
        if (RXSCONFIG_APP) {
            System.exit(0);
        }
        super.afterRelaunch(succeeded);
    }
    
}
