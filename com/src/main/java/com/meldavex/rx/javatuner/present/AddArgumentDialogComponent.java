package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.javatuner.model.JavaTunerPreferences;

/**
 * AddArgumentDialogComponent represents a dialog for adding an ad-hoc argument to an argument list.
 */
public class AddArgumentDialogComponent extends AbstractDialogComponent<AddArgumentDialogPresentation> {
    private final UserPromptManager userPromptManager;
    private final Bean<JavaTunerPreferences> preferencesBean;
    private final Value<MutableArrayList<String>> argumentListRef;

    /**
     * Creates an AddArgumentDialogComponent
     *
     * @param userPromptManager the user prompt manager
     * @param preferencesBean   the JavaTuner preferences
     * @param currentArguments  a reference to the current arguments. The dialog adds the new argument to this list
     */
    public AddArgumentDialogComponent(UserPromptManager userPromptManager, Bean<JavaTunerPreferences> preferencesBean, Value<MutableArrayList<String>> currentArguments) {
        super(Expression.TRUE);
        this.userPromptManager = userPromptManager;
        this.preferencesBean = preferencesBean;
        this.argumentListRef = currentArguments;
    }

    @Override
    protected AddArgumentDialogPresentation createPresentation() {

        // The list is read from the reference once, when the presentation is built. The new
        // argument goes into whichever list the reference held at that moment.
        return new AddArgumentDialogPresentation(userPromptManager, preferencesBean, getCloseCommand(),
                this.argumentListRef.getValue());

    }
}
