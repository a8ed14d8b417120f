/*
 * Binds the host, port, user and type fields of one SOCKS proxy definition to editable components
 * and records whether the user confirmed. The text and port fields write straight into the bean's
 * mutable properties, so edits land in whichever definition the bean holds while the dialog is
 * open. `OkCommand` clears the `canceled` flag and then runs the injected close command. Callers
 * read `isCanceled()` after the dialog returns to decide whether to keep the edits.
 */
package com.meldavex.rx.xmanager.present.proxies;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.SocksProxyType;
import com.meldavex.rx.xmanager.model.prefs.SocksProxyPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class EditSocksProxyPresentation extends AbstractDialogPresentation{

    private final TextField socksHostField;
    private final NumericField socksPortField;
    private final TextField socksUserField;

    private final ComboComponent<SocksProxyType> proxyTypeCombo;
    private final MutableBean<BackgroundTask> createTask;
    private final Bean<SocksProxyPreferences> preferences;
    private final Command<Void> okCommand;
    private final Command<Void> closeCommand;
    /**
     * Starts true and is set false only by `OkCommand`, so closing the dialog any other way
     * reports it as canceled.
     */
    private boolean canceled = true;


    public EditSocksProxyPresentation(@NotNull Bean<SocksProxyDefinition> proxyDefinition, TaskExecutors executors, Command<Void> closeCommand, Bean<SocksProxyPreferences> preferences){
        super(new UserPromptManagerImpl(executors));
        this.preferences = preferences;
        // The text and port fields take `notBusy`, which is true only while this holder has no
        // task, so they accept input only then.
        createTask = MutableBeanHolder.create(BackgroundTask.class);
        final Value<Boolean> notBusy = Expression.isNull(createTask);
        this.socksHostField = TextField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_HOST), notBusy);
        // The port field is capped at 65535, the highest TCP port number.
        this.socksPortField = NumericField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_PORT), 65535, notBusy);
        this.socksUserField = TextField.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_USER), notBusy);
        // The combo offers every `SocksProxyType` constant in declaration order.
        MutableList<SocksProxyType> proxyTypes = new MutableArrayList<>();
        proxyTypes.addAll(Arrays.asList(SocksProxyType.values()));
        this.proxyTypeCombo = ComboComponent.create(proxyDefinition.getMutableProperty(SocksProxyDefinition.SOCKS_TYPE), proxyTypes);
        // OK is enabled only when the form is not busy and the host text is non-empty. For
        // example, an empty or null host keeps OK disabled.
        this.okCommand = new OkCommand(notBusy, socksHostField);
        this.closeCommand = closeCommand;

    }

    /**
     * Callers read this after the open command returns; it is true unless OK was pressed.
     */
    public boolean isCanceled() {
        return canceled;
    }

    public TextField getHost(){
        return socksHostField;
    }

    public NumericField getPort(){
        return socksPortField;
    }

    public TextField getUserName(){
        return socksUserField;
    }

    public ComboComponent<SocksProxyType> getProxyTypeCombo(){
        return proxyTypeCombo;
    }

    public Command<Void> getOkCommand(){
        return okCommand;
    }

    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    public Bean<SocksProxyPreferences> getPreferences(){
        return preferences;
    }

    /**
     * Confirms the dialog. Its enablement combines the busy state with a non-empty host, so the
     * presentation never closes as accepted with a blank host.
     */
    private class OkCommand extends AbstractVoidCommand{

        protected OkCommand(Value<Boolean> enabled, MutableValue<String> hostField) {
            super(Expression.and(enabled, Expression.isNotEmptyString(hostField)));
        }

        @Override
        protected void executeImpl() {
            // The flag is set before closing so that any code run by the close command, or run
            // after it, already sees the dialog as accepted.
            canceled = false;
            closeCommand.execute();
        }
    }

}
