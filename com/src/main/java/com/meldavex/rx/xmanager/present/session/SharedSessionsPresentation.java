/*
 * Base for a shared-sessions view. Subclasses supply the list selection, a presentation for the
 * selected session, and join, leave and grab-focus commands that each produce a background task.
 * The list and the selected index are read through getSelection, so they always match it.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public abstract class SharedSessionsPresentation {
    public ObservableList<XSessionInstance> getList() {
        return getSelection().getList();
    }

    /**
     * getList and getSelectionIndex both delegate here.
     */
    public abstract ListSelection<XSessionInstance> getSelection();

    public MutableValue<Integer> getSelectionIndex() {
        return getSelection().getSelectedIndex();
    }

    public abstract RunningSessionPresentation getSelectionPresentation();

    public abstract Command<BackgroundTask<Void>> getJoinCommand();

    public abstract Command<BackgroundTask<Void>> getLeaveCommand();

    public abstract Command<BackgroundTask<Void>> getGrabFocusCommand();
}
