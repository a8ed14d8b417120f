/*
 * Dialog component for managing font collections. It keeps the executors, collections model,
 * preferences and enabled value it was built with. When a presentation is requested, it hands
 * them, together with its close command, to a new FontDialogPresentation.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;

/**
 * Dialog component for the font collections.
 */
public class FontCollectionsDialogComponent
    extends AbstractDialogComponent<FontDialogPresentation> {
    private final TaskExecutors executors;
    private final Bean<FontCollectionsModel> fontCollectionsModel;
    private final Bean<FontPreferences> preferences;
    /**
     * Kept alongside the value given to super so that it can also be passed to the presentation.
     */
    private final Value<Boolean> enabled;


    public FontCollectionsDialogComponent(
        final TaskExecutors executors,
        final Bean<FontCollectionsModel> fontCollectionsModel,
        final Bean<FontPreferences> preferences,
        final Value<Boolean> enabled) {
        super(enabled);

        this.executors = executors;
        this.fontCollectionsModel = fontCollectionsModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }


    /**
     * Each call builds a new presentation that shares the same model and preferences beans.
     */
    protected FontDialogPresentation createPresentation() {
        return new FontDialogPresentation(executors, getCloseCommand(), fontCollectionsModel, preferences, enabled);
    }
}
