/*
 * Reads four DWORD policy values from the Windows registry once, at construction, and serves the
 * cached results through the GroupPolicySettings getters.
 */
package com.meldavex.rx.util.grouppolicy;

import com.norberen.windowsregistry.RegistryRoot;
import com.norberen.windowsregistry.WindowsRegistry;

import java.io.File;
import java.util.OptionalInt;

public class WindowsGroupPolicy implements GroupPolicySettings {
    /**
     * Built with File.separator, which is a backslash on Windows, matching registry key syntax. It
     * is declared before the setting fields because instance fields initialize in order, and those
     * fields call isSettingEnabled, which reads this path.
     */
    public final String RXPATH = "Software" + File.separator + "Policies" +
            File.separator + "Micro Focus" + File.separator +
            "ReflectionX" + File.separator + "USER_SETTINGS" + File.separator;

    private final boolean fips = isSettingEnabled("FIPS");
    private final boolean exitOnLastClient = isSettingEnabled("Exit RX On Last Client");
    private final boolean isFirstImportDisabled = isSettingEnabled("Disable Import Dialog On First Run");
    private final boolean isRemoteConnectionDisabled = isSettingEnabled("Disallow Remote IP Connections");

    WindowsGroupPolicy() {

    }

    private boolean isSettingEnabled(final String name) {
        OptionalInt maybeValue = WindowsRegistry.getDWordValue(RegistryRoot.HKEY_CURRENT_USER, RXPATH, name);
        // A value present under the current user decides the result even when it is not 4. The
        // machine-wide key is read only when the user key lacks the value.
        if (maybeValue.isPresent()){
            return maybeValue.getAsInt() == 4;
        }
        maybeValue = WindowsRegistry.getDWordValue(RegistryRoot.HKEY_LOCAL_MACHINE, RXPATH, name);
        return maybeValue.isPresent() && maybeValue.getAsInt() == 4;
    }

    @Override
    public boolean isFipsEnabled() {
        return fips;
    }

    @Override
    public boolean isExitOnLastClientEnabled() {
        return exitOnLastClient;
    }

    @Override
    public boolean isFirstImportDisabled() {
        return isFirstImportDisabled;
    }

    @Override
    public boolean isRemoteConnectionDisabled() {
        return isRemoteConnectionDisabled;
    }
}
