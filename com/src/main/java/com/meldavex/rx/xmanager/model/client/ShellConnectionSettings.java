/*
 * Exposes the shell-related fields of a ClientDefinition as bindable properties of a settings
 * bean. Each accessor reads or writes straight through to the inherited definition. This class
 * keeps no copies of its own, so several settings objects over one definition see the same values.
 * The constructor ties the definition's change events to this bean's property names, so listeners
 * on the settings hear about changes made on the definition.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

public class ShellConnectionSettings extends ConnectionSettings {

    @SkipPropertyCheck
    public static final Property<ShellConnectionSettings, Boolean> OVERRIDE_HOST_TYPE = Property.get(ShellConnectionSettings.class, Boolean.class, "overrideHostTypeSettings");
    @SkipPropertyCheck
    public static final Property<ShellConnectionSettings, LoginCommandList> LOGIN_COMMAND_LIST = Property.get(ShellConnectionSettings.class, LoginCommandList.class, "loginCommandList");
    @SkipPropertyCheck
    public static final Property<ShellConnectionSettings, Boolean> NEVER_CLOSE_CONNECTION = Property.get(ShellConnectionSettings.class, Boolean.class, "neverCloseConnection");
    @SkipPropertyCheck
    public static final Property<ShellConnectionSettings, String> PASSWORD = Property.get(ShellConnectionSettings.class, String.class, "password");

    public ShellConnectionSettings(ClientDefinition definition) {
        super(definition);
        // Each call pairs a ClientDefinition property name with this bean's property name.
        // OVERRIDE_HOST_TYPE here is named overrideHostTypeSettings so that it matches the
        // isOverrideHostTypeSettings/setOverrideHostTypeSettings pair below.
        forwardClientDefinitionPropertyChange(ClientDefinition.OVERRIDE_HOST_TYPE.getName(), OVERRIDE_HOST_TYPE.getName());
        forwardClientDefinitionPropertyChange(ClientDefinition.LOGIN_COMMAND_LIST.getName(), LOGIN_COMMAND_LIST.getName());
        forwardClientDefinitionPropertyChange(ClientDefinition.NEVER_CLOSE_CONNECTION.getName(), NEVER_CLOSE_CONNECTION.getName());
        forwardClientDefinitionPropertyChange(ClientDefinition.PASSWORD.getName(), PASSWORD.getName());
    }

    public boolean isOverrideHostTypeSettings() {
        return definition.isOverrideHostType();
    }

    public void setOverrideHostTypeSettings(boolean overrideHostTypeSettings) {
        definition.setOverrideHostType(overrideHostTypeSettings);
    }

    /**
     * Returns whatever the definition holds, which may be null when no login command list is set.
     */
    @Nullable
    public LoginCommandList getLoginCommandList() {
        return definition.getLoginCommandList();
    }

    public void setLoginCommandList(LoginCommandList loginCommandList) {
        definition.setLoginCommandList(loginCommandList);
    }

    public boolean isNeverCloseConnection() {
        return definition.isNeverCloseConnection();
    }

    public void setNeverCloseConnection(boolean neverCloseConnection) {
        definition.setNeverCloseConnection(neverCloseConnection);
    }

    public String getPassword() {
        return definition.getPassword();
    }

    public void setPassword(String password) {
        definition.setPassword(password);
    }

}
