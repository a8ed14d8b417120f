package com.meldavex.rx.launcher;

public class XManagerDomainsLauncher extends RXGuiAppLauncher {
    public static void main(String[] args) {
        // Set before anything else runs, so later code sees this tool's preferences root.
        PREFERENCES_ROOT = "com/meldavex/rx/ui_prefs/xmanager_domains";
        
        // Determine if the launcher needs to steal the arguments to check the version
        // _or_ by pass the call and just go directly to the program
        args = restartVersionCheck(args);
        new XManagerDomainsLauncher().run(args);        
    }

    public XManagerDomainsLauncher() {
        super("com.meldavex.rx.xmanager.XManagerDomains", "xmanager", XManagerDomainsLauncher.class);
    }

    @Override
    protected void beforeRelaunch(RestartBarrier restartBarrier, String domainVersion) {
        // Saves the version and credentials before the base relaunch steps run.
        saveLastVersionAndCreds(domainVersion);
        super.beforeRelaunch(restartBarrier, domainVersion);
    }

    @Override
    protected void afterRelaunch(boolean success) throws FatalApplicationException {
        try {
            // Wait a few seconds before finishing the relaunch.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
        }

        super.afterRelaunch(success);
    }
}
