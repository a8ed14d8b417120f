package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.EffectiveValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.ConnectionSettings;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

/**
 * Presentation which represents connection settings.
 */
public abstract class ConnectionSettingsPresentation<Type extends ConnectionSettings> extends AbstractDialogPresentation
{
    /**
     * Highest port number, 2^16 - 1, available to subclasses for port checks.
     */
    protected static final int MAX_PORT = 65535;

    private final Bean<ClientPanePreferences> preferences;
    private final TextField user;
    private final CheckComponent useAlternateXAuthCommand;
    private final MutableValue<String> alternateXAuthCommand;
    private final TextField effectiveXAuthCommand;
    private final Command<Void> restoreDefaultsCommand;
    private final Command<Void> closeCommand;

    /**
     * Creates a new ConnectionSettingsPresentation.
     *
     * @param connectionSettings The connection settings to represent
     * @param editable Indicates whether the settings may be edited
     * @param preferences Prefs used to change between modes.
     * @param defaultXAuthCommand The default xauth command used by this platform
     * @param closeCommand The command that should be run when closing this dialog. (Cancel, Ok or whatever)
     */
    public ConnectionSettingsPresentation(TaskExecutors taskExecutors, Bean<Type> connectionSettings, Value<Boolean> editable,
                                          Bean<ApplicationCommandList> applicationSettings, Bean<ClientPanePreferences> preferences,
                                          Value<Boolean> isXAuthRelevant, Value<String> defaultXAuthCommand, Command<Void> closeCommand)
    {
        // Each dialog gets its own prompt manager, built on the given task executors.
        super(new UserPromptManagerImpl(taskExecutors));

        this.preferences = preferences;
        this.user = TextField.create(connectionSettings.getMutableProperty(ConnectionSettings.USER), null, editable);

        // The alternate xauth controls can only be changed when the settings are editable and
        // xauth applies to this connection.
        Value<Boolean> enableUseAlternateXAuthFields = Expression.and(editable, isXAuthRelevant);
        // This choice is stored in the application settings bean, not the connection settings,
        // like the alternate command below.
        this.useAlternateXAuthCommand = CheckComponent.create(applicationSettings.getMutableProperty(ApplicationCommandList.USE_ALTERNATE_XAUTH_COMMAND), enableUseAlternateXAuthFields);
        this.alternateXAuthCommand = applicationSettings.getMutableProperty(ApplicationCommandList.ALTERNATE_XAUTH_COMMAND);
        // The text shown is the default or the alternate command, chosen by the check box. It is
        // enabled under the same rule as the check box.
        this.effectiveXAuthCommand = TextField.create(new EffectiveValue(defaultXAuthCommand, alternateXAuthCommand, this.useAlternateXAuthCommand),
                                                      Expression.and(isXAuthRelevant, this.useAlternateXAuthCommand),
                                                      enableUseAlternateXAuthFields);

        // Restoring defaults depends only on editability, not on whether xauth is relevant.
        this.restoreDefaultsCommand = new RestoreDefaultsCommand(editable);
        this.closeCommand = closeCommand;
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public TextField getUser()
    {
        return user;
    }

    /**
     * Gets the useAlternateXauthCommand check box.
     *
     * @return the useAlternateXauthCommand check box
     */
    public CheckComponent getUseAlternateXauthCommand()
    {
        return useAlternateXAuthCommand;
    }

    /**
     * Gets the effectiveXauthCommand text field.
     *
     * @return the effectiveXauthCommand text field
     */
    public TextField getEffectiveXAuthCommand()
    {
        return effectiveXAuthCommand;
    }

    public Bean<ClientPanePreferences> getPreferences()
    {
        return preferences;
    }

    /**
     * Gets the restore defaults command.
     *
     * @return the restore defaults command
     */
    public Command<Void> getRestoreDefaultsCommand()
    {
        return restoreDefaultsCommand;
    }

    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }

    /**
     * Sets the connection settings to their default values.
     */
    protected void restoreDefaults()
    {
        // Unticks the check box and clears the alternate command to null. Subclasses that override
        // this should call it so the xauth fields are reset too.
        useAlternateXAuthCommand.setValue(false);
        alternateXAuthCommand.setValue(null);
    }

    private class RestoreDefaultsCommand extends AbstractVoidCommand
    {
        private RestoreDefaultsCommand(Value<Boolean> enabled)
        {
            super(enabled);
        }

        protected void executeImpl()
        {
            restoreDefaults();
        }
    }
}
