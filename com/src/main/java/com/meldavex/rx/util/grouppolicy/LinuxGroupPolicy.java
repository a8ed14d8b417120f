/*
 * Serves as the settings object that the interface's initializer picks when os.name does not
 * contain Windows; it holds no state and answers each of the four queries with a constant.
 */
package com.meldavex.rx.util.grouppolicy;

public class LinuxGroupPolicy implements GroupPolicySettings {


    /**
     * No policy source is read here; every setting reports false.
     */
    LinuxGroupPolicy() {

    }

    @Override
    public boolean isFipsEnabled() {
        return false;
    }

    @Override
    public boolean isExitOnLastClientEnabled() {
        return false;
    }

    @Override
    public boolean isFirstImportDisabled() {
        return false;
    }

    @Override
    public boolean isRemoteConnectionDisabled() {
        return false;
    }
}
