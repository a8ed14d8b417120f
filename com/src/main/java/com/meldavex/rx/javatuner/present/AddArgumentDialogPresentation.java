/*
 * Holds the state of a dialog that appends one JVM argument to a caller-supplied list. A text
 * field is bound to a string holder, and a listener checks each change of its value and sets an
 * okEnabled flag. The OK command is enabled by that flag, and when run it adds the text to the
 * list and then runs the close command. The constructor calls the listener once by hand at its
 * end, so the OK state matches the initial text before the user types anything.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Presentation of the dialog that adds a single JVM argument to an argument list.
 */
public class AddArgumentDialogPresentation extends AbstractDialogPresentation {

    protected final Bean<JavaTunerPreferences> preferences;

    protected final Command<Void> closeCommand;

    protected final Command<Void> okCommand;

    private final TextField argumentTextField;

    private final PropertyChangeListener argumentListener;

    protected AddArgumentDialogPresentation(UserPromptManager userPromptManager, Bean<JavaTunerPreferences> preferences,
                                            Command<Void> closeCommand, MutableList<String> argumentList) {
        super(userPromptManager);
        this.preferences = preferences;
        this.closeCommand = closeCommand;

        // The text starts empty, so the initial hand-fired event leaves OK disabled.
        MutableValue<String> argumentText = ValueHolder.create("");
        this.argumentTextField = TextField.create(argumentText);

        final MutableValue<Boolean> okEnabled = ValueHolder.create(false);
        this.argumentListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String argument = (String) evt.getNewValue();
                boolean enabled;
                // An argument is accepted only if it has at least two characters, starts with '-'
                // and contains no whitespace. For example "-Xmx2g" enables OK, while "-" is too
                // short, "Xmx2g" lacks the dash, "-D a=b" has a space, and null disables it.
                if (argument != null && argument.length() >= 2) {
                    if (argument.charAt(0) != '-') {
                        enabled = false;
                    } else if (argument.matches(".*\\s.*")) {
                        // Empty spaces are not allowed
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                } else {
                    enabled = false;
                }
                okEnabled.setValue(enabled);
            }
        };
        // The listener is registered before the OK command is built, and both share okEnabled.
        this.argumentTextField.addValueChangeListener(argumentListener);
        // The command's enabled state is the okEnabled holder, so it follows every text change.
        this.okCommand = new AbstractVoidCommand(okEnabled) {
            @Override
            protected void executeImpl() {
                // The list is the caller's own list, so the new argument appears there. It is
                // added before the close command runs, so it is stored before the dialog goes
                // away.
                argumentList.add(argumentTextField.getValue());
                closeCommand.execute();
            }
        };

        //
        // Set-up is done, so fire the event
        //

        this.argumentListener.propertyChange(new PropertyChangeEvent(this, "value", null,
                this.argumentTextField.getValue()));
    }

    public TextField getArgumentTextField() {
        return this.argumentTextField;
    }

    @Override
    public final Command<?> getCloseCommand() {
        return this.closeCommand;
    }

    public Command<Void> getOkCommand() {
        return this.okCommand;
    }

    public Bean<JavaTunerPreferences> getPreferencesBean() {
        return this.preferences;
    }
}
