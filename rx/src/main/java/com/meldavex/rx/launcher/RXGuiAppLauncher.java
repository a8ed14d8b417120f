/*
 * Launches the GUI application as a non-service RXAppLauncher. During a relaunch it shows a dialog
 * whose cancel action cancels the restart barrier, and disposes that dialog afterwards. It
 * rebuilds the command line for the relaunched process, filtering its own switches and adding the
 * credentials. It also keeps the last used version and logon details in user Preferences under
 * PREFERENCES_ROOT. At startup the saved last user and domain are moved to the regular keys before
 * the default version is chosen.
 */
package com.meldavex.rx.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JDialog;

/**
 * The launcher for the GUI RX application.
 * This class determines the version of the rx design time to load
 */
public class RXGuiAppLauncher extends RXAppLauncher {

    /**
     * Null by default, which turns off every Preferences read and write in this class, so it must
     * be set before getDefaultVersion or saveLastVersionAndCreds run.
     */
    protected static String PREFERENCES_ROOT = null;
    private static final String PREFERENCES_LOGON = "logonPreferences";
    private static final String PREF_LAST_DOMAIN = "lastDomainUrl";
    private static final String PREF_LAST_USER = "lastUserName";
    private static final String PREF_DOMAIN = "domainUrl";
    private static final String PREF_USER = "userName";
    private static final String LAST_VERSION = "lastVersion";
    /**
     * Carries the dialog from beforeRelaunch to afterRelaunch; getAndSet(null) ensures a dialog is
     * disposed at most once.
     */
    private final AtomicReference<RelaunchDialog> relaunchDialogRef = new AtomicReference<RelaunchDialog>();

    public RXGuiAppLauncher(String mainClassName, String appName, Class appLauncherClass) {
        super(mainClassName, false, appName, appLauncherClass);
    }

    @Override
    protected void beforeRelaunch(final RestartBarrier restartBarrier, final String domainVersion) {
        RelaunchDialog relaunchDialog = RelaunchDialog.showDialog(restartBarrier.getCurrentVersion(), domainVersion,
                new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        restartBarrier.cancel();
                    }
                });
        relaunchDialogRef.set(relaunchDialog);
    }

    @Override
    protected void afterRelaunch(boolean succeeded) throws FatalApplicationException {
        super.afterRelaunch(succeeded);
        final JDialog relaunchDialog = relaunchDialogRef.getAndSet(null);
        if (relaunchDialog != null) {
            relaunchDialog.dispose();
        }
    }

    @Override
    protected String[] getRelaunchArgs(final String[] args, final boolean neverConnected,
                                       final DomainCredentials credentials) {
        // Arguments that are not CommandLineSwitch values are copied as they are. A recognised
        // switch is kept or dropped by includeSwitchOnRelaunch, and its value argument, if it
        // takes one, goes with it. For example, with password credentials, a domain switch and its
        // value are dropped and re-added from the credentials at the end.
        final List<String> relaunchArgs = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            final CommandLineSwitch cls = CommandLineSwitch.get(args[i]);
            if (cls == null) {
                relaunchArgs.add(args[i]);
            } else {   // one of ours
                final boolean include = includeSwitchOnRelaunch(cls, neverConnected, credentials);
                if (include) {
                    relaunchArgs.add(args[i]);
                }
                if (cls.hasValue()) {    // consume/add the "value" to the switch
                    // The value is skipped even when the switch is dropped, so it never lands in
                    // the result as a stray plain argument. The bounds check covers a value switch
                    // given as the last argument.
                    i++;
                    if (include && i < args.length) {
                        relaunchArgs.add(args[i]);
                    }
                }
            }
        }
        // always suppress Splash when relaunching
        relaunchArgs.add(CommandLineSwitch.NO_SPLASH.getSwitch());
        // These replace the domain, user and password switches that includeSwitchOnRelaunch
        // filtered out of the original arguments.
        if (credentials instanceof PasswordCredentials) { // add domain, user, password
            PasswordCredentials userCredentials = (PasswordCredentials) credentials;
            relaunchArgs.add(CommandLineSwitch.DOMAIN.getSwitch());
            relaunchArgs.add(userCredentials.getDomain());
            relaunchArgs.add(CommandLineSwitch.USER.getSwitch());
            relaunchArgs.add(userCredentials.getUser());
            relaunchArgs.add(CommandLineSwitch.PASSWORD.getSwitch());
            relaunchArgs.add(new String(userCredentials.getPassword()));
        }
        return relaunchArgs.toArray(new String[relaunchArgs.size()]);
    }

    private static boolean includeSwitchOnRelaunch(final CommandLineSwitch cls, final boolean neverConnected,
                                                   final DomainCredentials credentials) {
        // The order of tests matters. Action switches depend only on neverConnected. NO_SPLASH is
        // always dropped here because getRelaunchArgs appends it once, which avoids a duplicate.
        // Domain, user and password are dropped only when password credentials will be appended.
        if (cls.isAction()) { // actions only if never connected
            return neverConnected;
        } else if (cls.equals(CommandLineSwitch.NO_SPLASH)) {
            return false;
        } else if ((credentials instanceof PasswordCredentials) &&
                (cls.equals(CommandLineSwitch.DOMAIN) || cls.equals(CommandLineSwitch.USER)
                        || cls.equals(CommandLineSwitch.PASSWORD)) ){
            return false;
        } else { // include any other Switches
            return true;
        }
    }

    /**
     * Inside the logon node, copies lastUserName to userName and lastDomainUrl to domainUrl,
     * removing the last* keys. It flushes only when something was moved, and a flush failure is
     * only logged.
     */
    private void moveAndRemoveLastUserAndDomain(){
        if (PREFERENCES_ROOT != null){
            Preferences preferences = Preferences.userRoot().node(PREFERENCES_ROOT).node(PREFERENCES_LOGON);
            boolean flush = false;
            String value = preferences.get(PREF_LAST_USER, null);
            if (value != null){
                preferences.put(PREF_USER, value);
                preferences.remove(PREF_LAST_USER);
                flush = true;
            }
            value = preferences.get(PREF_LAST_DOMAIN, null);
            if (value != null){
                preferences.put(PREF_DOMAIN, value);
                preferences.remove(PREF_LAST_DOMAIN);
                flush = true;
            }
            try {
                if (flush) { preferences.flush(); }
            } catch (BackingStoreException e) {
                getAppLogger().warn("Failed to copy and delete last user and domain preference", e);
            }
        }
    }

    /**
     * Stores the version under the root node first; a BackingStoreException there skips the
     * credential write. The user and domain from retryCreds are stored under the last* keys unless
     * null or empty. retryCreds is then cleared, so they are written only once.
     */
    protected void saveLastVersionAndCreds(final String lastVersion){
        try {
            if (PREFERENCES_ROOT != null) {
                Preferences preferences = Preferences.userRoot().node(PREFERENCES_ROOT);
                preferences.put(LAST_VERSION, lastVersion);
                preferences.flush();

                if (retryCreds != null){
                    preferences = Preferences.userRoot().node(PREFERENCES_ROOT).node(PREFERENCES_LOGON);
                    String value = retryCreds.getUser();
                    if (value != null && value.length() > 0){
                        preferences.put(PREF_LAST_USER, value);
                    }
                    getAppLogger().info("Wrote preference: {}", value);
                    value = retryCreds.getDomain();
                    if (value != null && value.length() > 0){
                        preferences.put(PREF_LAST_DOMAIN, value);
                    }
                    preferences.flush();
                    getAppLogger().info("Wrote preference: {}", value);
                    retryCreds = null;
                }
            }
        } catch (BackingStoreException e) {
            getAppLogger().warn("Failed to persist the last version preference", e);
        }

    }

    @Override
    protected String getDefaultVersion() {
        // first move any last user and domain over to the non-last preferences
        moveAndRemoveLastUserAndDomain();
        // may still get default restart version
        String restartVersion = super.getDefaultVersion();
        // The superclass result wins when it is not null. Otherwise the lastVersion preference is
        // used, or null when no preferences root is set or nothing was saved.
        if (restartVersion != null) {
            return restartVersion;
        } else {
            // check for last logged-in version preference
            if (PREFERENCES_ROOT == null) {
                return null;
            }
            Preferences preferences = Preferences.userRoot().node(PREFERENCES_ROOT);
            return preferences.get(LAST_VERSION, null);
        }
    }
}
