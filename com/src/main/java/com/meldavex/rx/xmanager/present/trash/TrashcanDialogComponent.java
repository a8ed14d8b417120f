/*
 * Builds the trashcan dialog: the constructor stores the executors, the trash model bean, the
 * preferences bean and the enabled flag. createPresentation then passes all of them to a new
 * TrashcanPresentation, together with the close command that the base class supplies. The same
 * enabled value goes both to the base dialog component and to the presentation, so both follow one
 * flag.
 */
package com.meldavex.rx.xmanager.present.trash;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.trash.TrashcanModel;

/**
 * Shows the trashcan dialog.
 */
public class TrashcanDialogComponent extends AbstractDialogComponent<TrashcanPresentation> {

    private final TaskExecutors executors;
    private final Bean<TrashcanModel> trashcanModel;
    private final Bean<? extends BasicPreferences> preferences;
    private final Value<Boolean> enabled;

    /**
     * Constructor.
     *
     * @param executors tasks
     * @param trashcanModel the trash can
     * @param preferences current preferences
     * @param enabled when to enable
     */
    public TrashcanDialogComponent(
        final TaskExecutors executors,
        final Bean<TrashcanModel> trashcanModel,
        final Bean<? extends BasicPreferences> preferences,
        final Value<Boolean> enabled) {

        super(enabled);
        this.executors = executors;
        this.trashcanModel = trashcanModel;
        this.preferences = preferences;
        this.enabled = enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TrashcanPresentation createPresentation() {
        // getCloseCommand comes from AbstractDialogComponent, so whatever closing behaviour the
        // base component provides is what the presentation's close command runs.
        return new TrashcanPresentation(executors, getCloseCommand(), trashcanModel, preferences, enabled);
    }
}
