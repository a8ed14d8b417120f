/*
 * Builds the form model for generating a user key: a name, an algorithm, a key length, an
 * empty-passphrase switch and two passphrase entries, plus a generate command and a guarded close
 * command. A single generateTask bean ties them together: the command stores its running task
 * there, and while it is non-null every input and the close command are disabled. Listeners keep
 * the length and passphrases in line with the chosen algorithm and the checkbox. dispose wipes
 * both passphrase holders.
 */
package com.meldavex.rx.xmanager.present.keys.generate;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.NumericField;
import com.meldavex.rx.bind.presentation.component.PasswordField;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.PasswordHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.rx.xmanager.model.prefs.UserKeyPreferences;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

public class GenerateUserKeyPresentation extends AbstractDialogPresentation {
    /**
     * Upper bound handed to the length field; the defaults are 2048 for RSA and 1024 for DSA,
     * reapplied whenever the algorithm changes.
     */
    private static final int MAX_KEY_LENGTH = 9999;
    private static final int DEFAULT_RSA_KEY_LENGTH = 2048;
    private static final int DEFAULT_DSA_KEY_LENGTH = 1024;

    private final Bean<UserKeyPreferences> preferences;
    private final MutableBean<BackgroundTask> generateTask;
    private final TextField nameField;
    private final ComboComponent<KeyAlgorithm> algorithmCombo;
    private final NumericField lengthField;
    private final CheckComponent emptyPassphraseCheckBox;
    private final PasswordHolder passphrase1;
    private final PasswordField passphrase1Field;
    private final PasswordHolder passphrase2;
    private final PasswordField passphrase2Field;
    private final Command<BackgroundTask<Void>> generateCommand;
    private final Command<Void> closeCommand;


    public GenerateUserKeyPresentation(TaskExecutors executors, Command<Void> closeCommand,
                                       KeyStoreActions userKeyActions, Bean<UserKeyPreferences> preferences) {
        super(new UserPromptManagerImpl(executors));
        this.preferences = preferences;

        // Shared with GenerateUserKeyCommand, which sets it to the running task and resets it to
        // null; notBusy is true only while it holds null.
        generateTask = MutableBeanHolder.create(BackgroundTask.class);
        Value<Boolean> notBusy = Expression.isNull(generateTask);

        MutableList<KeyAlgorithm> algorithms = new MutableArrayList<KeyAlgorithm>();
        // Every KeyAlgorithm constant is offered, with RSA preselected below to match the initial
        // length of 2048.
        algorithms.addAll(Arrays.asList( KeyAlgorithm.values() ));

        nameField = TextField.create(ValueHolder.create(""), notBusy);
        algorithmCombo = ComboComponent.create(ValueHolder.create(KeyAlgorithm.RSA), algorithms, notBusy);
        lengthField = NumericField.create(ValueHolder.create(DEFAULT_RSA_KEY_LENGTH), MAX_KEY_LENGTH, notBusy);
        emptyPassphraseCheckBox = CheckComponent.create(ValueHolder.create(false), notBusy);

        passphrase1 = PasswordHolder.create();
        // Passphrase entry is enabled only when no task is running and the empty-passphrase box is
        // unticked.
        passphrase1Field = PasswordField.create(passphrase1, Expression.and(
                notBusy,
                Expression.not(emptyPassphraseCheckBox)
        ));

        passphrase2 = PasswordHolder.create();
        passphrase2Field = PasswordField.create(passphrase2, Expression.and(
                notBusy,
                Expression.not(emptyPassphraseCheckBox)
        ));

        // The components themselves serve as the values the command reads, so it sees whatever is
        // entered at execution time; the passphrase fields, not their holders, are passed.
        generateCommand = new GenerateUserKeyCommand(
                nameField,
                algorithmCombo,
                lengthField,
                emptyPassphraseCheckBox,
                passphrase1Field,
                passphrase2Field,
                userKeyActions,
                generateTask,
                closeCommand,
                getUserPromptManager()
        );
        // Closing is blocked while generateTask is set, so the dialog cannot be dismissed
        // mid-generation; the generate command was given the undecorated close command, so its own
        // close on success is not subject to this guard.
        this.closeCommand = new VoidCommandDecorator(closeCommand, Expression.isNull(generateTask));

        algorithmCombo.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any algorithm change overwrites the length, discarding a value the user typed:
                // DSA gets 1024, every other algorithm 2048.
                if (KeyAlgorithm.DSA.equals(evt.getNewValue())) {
                    lengthField.setValue(DEFAULT_DSA_KEY_LENGTH);
                } else {
                    lengthField.setValue(DEFAULT_RSA_KEY_LENGTH);
                }
            }
        });

        emptyPassphraseCheckBox.addValueChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Ticking the box overwrites both entries with
                // SensitiveCharSequence.EMPTY_PASSWORD; unticking leaves them unchanged.
                if (Boolean.TRUE.equals(evt.getNewValue())) {
                    passphrase1Field.setValue(SensitiveCharSequence.EMPTY_PASSWORD);
                    passphrase2Field.setValue(SensitiveCharSequence.EMPTY_PASSWORD);
                }
            }
        });
    }

    /**
     * Exposed for the view; nothing in this class reads the preferences.
     */
    public Bean<UserKeyPreferences> getPreferences() {
        return preferences;
    }

    public TextField getNameField() {
        return nameField;
    }

    public ComboComponent<KeyAlgorithm> getAlgorithmCombo() {
        return algorithmCombo;
    }

    public NumericField getLengthField() {
        return lengthField;
    }

    public CheckComponent getEmptyPassphraseCheckBox() {
        return emptyPassphraseCheckBox;
    }

    public PasswordField getPassphrase1Field() {
        return passphrase1Field;
    }

    public PasswordField getPassphrase2Field() {
        return passphrase2Field;
    }

    public Value<BackgroundTask> getGenerateTask() {
        return generateTask;
    }

    public Command<BackgroundTask<Void>> getGenerateCommand() {
        return generateCommand;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    @Override
    public void dispose() {
        // Wipes the two passphrase holders; the other fields keep their values.
        passphrase1.clear();
        passphrase2.clear();
    }
}
