/*
 * Exposes four boolean policy switches through one shared instance, chosen once when the interface
 * initializes: the Windows implementation when os.name contains "Windows", otherwise the Linux
 * one.
 */
package com.meldavex.rx.util.grouppolicy;

public interface GroupPolicySettings {
    GroupPolicySettings instance = initInstance();

    private static GroupPolicySettings initInstance() {
        if (System.getProperty("os.name").contains("Windows")) {
            return new WindowsGroupPolicy();
        } else {
            return new LinuxGroupPolicy();
        }
    }

    boolean isFipsEnabled();

    boolean isExitOnLastClientEnabled();

    boolean isFirstImportDisabled();

    boolean isRemoteConnectionDisabled();
}
