/*
 * An OK/Cancel prompt for choosing one session definition from a repository's reference list,
 * together with a rememberChoice flag that starts true. The constructor takes the list from
 * repository.getRefList and preselects its first entry. If the list is empty, chosenSession stays
 * null until a view sets it. Each setter fires a change through its Property descriptor only when
 * the value actually differs.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

/**
 * Prompt for selecting a session
 *
 */
public class SelectSessionPrompt extends UserPrompt {
    public static final Property<SelectSessionPrompt,ModelReference<SessionDefinition>> CHOSEN_SESSION = Property.get(SelectSessionPrompt.class, ModelReference.class, "chosenSession");
    public static final Property<SelectSessionPrompt,ObservableList<ModelReference<SessionDefinition>>> SESSION_DEFINITION_REF_LIST = Property.get(SelectSessionPrompt.class, ObservableList.class, "sessionDefinitionRefList");
    public static final Property<SelectSessionPrompt,Boolean> REMEMBER_CHOICE = Property.get(SelectSessionPrompt.class, Boolean.class, "rememberChoice");
    //View Properties
    private ModelReference<SessionDefinition> chosenSession;
    /**
     * The prompt keeps the list instance the repository returned instead of building its own, and
     * getSessionDefinitionRefList hands out that same instance.
     */
    private final ObservableList<ModelReference<SessionDefinition>> sessionDefinitionRefList;
    private boolean rememberChoice = true;

    public SelectSessionPrompt(ModelRepository repository) {
        super(new PromptResult[] {PromptResult.OK, PromptResult.CANCEL});
        sessionDefinitionRefList = repository.getRefList(SessionDefinition.class);
        // Preselects the first reference so OK can be accepted without an explicit pick; an empty
        // list leaves no selection.
        if (sessionDefinitionRefList.size() > 0) {
            chosenSession = sessionDefinitionRefList.get(0);
        }
    }

    public final boolean isRememberChoice() {
        return rememberChoice;
    }

    public final void setRememberChoice(boolean rememberChoice) {
        if (this.rememberChoice != rememberChoice) {
            boolean temp = this.rememberChoice;
            this.rememberChoice = rememberChoice;
            firePropertyChange(REMEMBER_CHOICE, temp, this.rememberChoice);
        }
    }

    public final ModelReference<SessionDefinition> getChosenSession() {
        return chosenSession;
    }

    public final void setChosenSession(ModelReference<SessionDefinition> chosenSession) {
        // Compared with AbstractBean.equals rather than by reference, so a different but equal
        // reference fires no event.
        if (! AbstractBean.equals(this.chosenSession, chosenSession)) {
            ModelReference<SessionDefinition> temp = this.chosenSession;
            this.chosenSession = chosenSession;
            firePropertyChange(CHOSEN_SESSION, temp, this.chosenSession);
        }
    }

    public final ObservableList<ModelReference<SessionDefinition>> getSessionDefinitionRefList() {
        return sessionDefinitionRefList;
    }
}
