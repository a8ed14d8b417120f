/*
 * Adds two combo boxes to the command list presentation for application command lists. One chooses
 * whether only the last command is used, bound to SINGLE_COMMAND. The other edits the COMMAND text
 * of the list's last entry and offers the commands of the given host applications as choices. Both
 * are active only while the list is enabled and editable. New entries are built from "%prompt%",
 * an empty string and false.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.ApplicationCommandList;
import com.meldavex.rx.xmanager.model.client.CommandSettings;
import com.meldavex.rx.xmanager.model.host.HostApplication;
import com.meldavex.rx.xmanager.model.prefs.ClientPanePreferences;

public class AppCommandListPresentation extends CommandListPresentation<ApplicationCommandList>
{
    private final ObservableList<HostApplication> applications;

    private final ComboComponent<Boolean> useLastCommandOnly;
    private final ComboComponent<String> lastCommand;

    public AppCommandListPresentation(final Bean<ApplicationCommandList> bean,
                                      final Value<Boolean> showInteractiveCommands,
                                      final Value<Boolean> enabled,
                                      final Value<Boolean> editable,
                                      final Bean<ClientPanePreferences> preferences,
                                      final ObservableList<HostApplication> applications)
    {
        super(bean, showInteractiveCommands, enabled, editable, preferences);

        this.applications = applications;

        // Shared by both combos, so either one is active only when enabled and editable are both
        // true.
        final Value<Boolean> enabledAndEditable = Expression.and(enabled, editable);

        // The choice list is exactly TRUE then FALSE, in that order, for the single-command combo.
        final MutableArrayList<Boolean> values = new MutableArrayList<Boolean>();
        values.add(Boolean.TRUE);
        values.add(Boolean.FALSE);
        useLastCommandOnly = ComboComponent.create(bean.<Boolean>getMutableProperty(ApplicationCommandList.SINGLE_COMMAND), values, enabledAndEditable);

        // The bean follows Expression.last of the command list, so the combo edits whichever entry
        // is currently last; CommandSettings.class is given as the bean type.
        final Bean<CommandSettings> lastCommandSettings = BeanHolder.create(CommandSettings.class, Expression.last(getCommandList()));
        lastCommand = ComboComponent.create(lastCommandSettings.<String>getMutableProperty(CommandSettings.COMMAND),
                                                MirroredList.<HostApplication, String>create(this.applications, new CommandFactory()),
                                                enabledAndEditable);
    }

    public ObservableList<HostApplication> getApplications()
    {
        return applications;
    }

    public ComboComponent<Boolean> getUseLastCommandOnly()
    {
        return useLastCommandOnly;
    }

    public ComboComponent<String> getLastCommand()
    {
        return lastCommand;
    }

    @Override
    protected CommandSettings createDefaultCommandSettings()
    {
        // Each call returns a new instance, so no two entries share one settings object.
        return new CommandSettings("%prompt%", "", false);
    }

    private static class CommandFactory implements MirroredElementFactory<HostApplication, String>
    {
        public String create(final HostApplication element)
        {
            // Each host application contributes its getCommand text as one combo choice, in list
            // order.
            return element.getCommand();
        }
    }
}
