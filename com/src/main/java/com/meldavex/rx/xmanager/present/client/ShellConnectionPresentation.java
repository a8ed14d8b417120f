/*
 * Builds the editing model for a shell-type connection's settings: a password field, an override
 * check box, a never-close check box and an editor for the login command list. The login command
 * list editor does not edit the stored list directly. It works on an EffectiveLoginCommandList,
 * which combines the supplied default list, the bean's stored alternate list and the override
 * check box. Subclasses add protocol fields and extend restoreDefaults, calling this version
 * first.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.EffectiveValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.LoginCommandList;
import com.meldavex.rx.xmanager.model.client.ShellConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class ShellConnectionPresentation<Type extends ShellConnectionSettings> extends ConnectionSettingsPresentation<Type> {

    /**
     * Stored login command list property of the bean. It is passed to EffectiveLoginCommandList as
     * the alternate value and set to null by restoreDefaults.
     */
    private final MutableValue<LoginCommandList> alternateLoginCommandList;
    private final TextField password;
    private final CheckComponent overrideHostType;
    private final LoginCommandListPresentation loginCommandListPresentation;
    private final CheckComponent neverCloseConnection;

    public ShellConnectionPresentation(TaskExecutors executors, Bean<Type> bean, Value<Boolean> editable,
                                       Bean<ApplicationCommandList> appCommandList, Bean<ClientPanePreferences> preferences,
                                       Value<String> defaultXAuthCommand,
                                       Value<LoginCommandList> defaultLoginCommandList,
                                       Command<Void> closeCommand) {
        // Expression.TRUE is passed for one of the superclass's flags, so that flag is constant
        // for every shell connection.
        super(executors, bean, editable, appCommandList, preferences, Expression.TRUE,
                defaultXAuthCommand, closeCommand);

        alternateLoginCommandList = bean.getMutableProperty(ShellConnectionSettings.LOGIN_COMMAND_LIST);

        password = TextField.create(
                bean.getMutableProperty(ShellConnectionSettings.PASSWORD),
                null, editable
        );

        overrideHostType = CheckComponent.create(
                bean.getMutableProperty(ShellConnectionSettings.OVERRIDE_HOST_TYPE),
                editable
        );

        // The editor is bound to this holder rather than to alternateLoginCommandList. It combines
        // the default list, the stored list and the override flag, using copy below when it needs
        // a separate list.
        final Bean<LoginCommandList> effectiveLoginCommandList =  BeanHolder.create(
                LoginCommandList.class,
                new EffectiveLoginCommandList(defaultLoginCommandList, alternateLoginCommandList, overrideHostType)
        );

        // The list can be changed only while the settings are editable and the override box is
        // checked. With override off, the list is shown but cannot be edited.
        loginCommandListPresentation = new LoginCommandListPresentation(effectiveLoginCommandList, Expression.TRUE,
                Expression.TRUE, Expression.and(editable, overrideHostType), preferences);

        neverCloseConnection = CheckComponent.create(
            bean.getMutableProperty(ShellConnectionSettings.NEVER_CLOSE_CONNECTION),
            editable
        );
    }

    public LoginCommandListPresentation getLoginCommandListPresentation() {
        return loginCommandListPresentation;
    }

    public CheckComponent getNeverCloseConnection() {
        return neverCloseConnection;
    }

    public CheckComponent getOverrideHostType() {
        return overrideHostType;
    }

    public TextField getPassword() {
        return password;
    }

    /**
     * Runs the superclass reset first, then clears the override flag and the stored alternate
     * list.
     */
    protected void restoreDefaults() {
        super.restoreDefaults();
        getOverrideHostType().setValue(false);
        alternateLoginCommandList.setValue(null);
    }



    /**
     * Passes the default value, the alternate value and the flag to EffectiveValue, and supplies
     * the copy that EffectiveValue needs for LoginCommandList.
     */
    private static class EffectiveLoginCommandList extends EffectiveValue<LoginCommandList> {

        private EffectiveLoginCommandList(Value<LoginCommandList> defaultValue, MutableValue<LoginCommandList> alternateValue, Value<Boolean> useAlternateValue) {
            super(defaultValue, alternateValue, useAlternateValue);
        }

        @Override
        protected LoginCommandList copy(LoginCommandList source) {
            return new LoginCommandList(source);
        }

    }

}
