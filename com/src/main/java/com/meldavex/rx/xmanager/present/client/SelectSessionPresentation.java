/*
 * Presentation for a prompt that asks the user to choose a session. A combo lists the prompt's
 * session definition references and writes the choice to CHOSEN_SESSION, and a check box writes
 * REMEMBER_CHOICE. The static factory lets the prompt machinery create this presentation from only
 * the executors and the prompt.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.SelectSessionPrompt;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

public class SelectSessionPresentation extends UserPromptPresentation<SelectSessionPrompt> {

    /**
     * One shared factory instance is enough because the factory holds no state and builds a new
     * presentation on each call.
     */
    private static final Factory factory = new Factory();
    
    public static PromptPresentationFactory<SelectSessionPrompt> getFactory() {
        return factory;
    }
    
    private static class Factory implements PromptPresentationFactory<SelectSessionPrompt> {
        public UserPromptPresentation<SelectSessionPrompt> create(TaskExecutors executors, SelectSessionPrompt prompt) {
            return new SelectSessionPresentation(executors, prompt);
        }
    }
    
    private final ComboComponent<ModelReference<SessionDefinition>> defaultSessionCombo;
    private final CheckComponent rememberChoiceCheck;
    
    public SelectSessionPresentation(TaskExecutors executors, SelectSessionPrompt selectSessionPrompt) {
        super(executors, selectSessionPrompt);
        // The choices come from the prompt's session definition reference list, wrapped as an
        // IndirectObservableList.
        ObservableList<ModelReference<SessionDefinition>> sessionDefinitionRefs =
            IndirectObservableList.create(selectSessionPrompt.getSessionDefinitionRefList());
        
        // Here prompt is the field inherited from UserPromptPresentation. Unlike the SSH settings
        // components, this combo and the check box get no editable flag.
        defaultSessionCombo = ComboComponent.create(
            prompt.getMutableProperty(SelectSessionPrompt.CHOSEN_SESSION),
            sessionDefinitionRefs);
        
        rememberChoiceCheck =
            CheckComponent.create(prompt.getMutableProperty(SelectSessionPrompt.REMEMBER_CHOICE));
    }
    
    public ComboComponent<ModelReference<SessionDefinition>> getDefaultSessionCombo() {
        return defaultSessionCombo;
    }
    
    public CheckComponent getRememberChoiceCheckBox() {
        return rememberChoiceCheck;
    }
}
