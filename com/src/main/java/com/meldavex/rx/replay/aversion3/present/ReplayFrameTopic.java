/*
 * Keeps the replay main frame open or closed as an enabled boolean value changes. A listener on
 * that value opens the frame through the topic's open command when it turns true, and closes the
 * current presentation when it turns false. createPresentation builds each main frame presentation
 * from the model and the commands handed in at construction.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.replay.aversion3.model.ReplayAppModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ReplayFrameTopic extends AbstractDialogComponent<ReplayMainFramePresentation> {

    private class VisibilityListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Casts the new value to Boolean and unboxes it, so the value is expected to carry a
            // non-null Boolean.
            updateVisibility(((Boolean)evt.getNewValue()).booleanValue());
        }
    }
    /**
     * Held in a field so the topic keeps a strong reference to the listener that is registered
     * below through the weak wrapper.
     */
    private final PropertyChangeListener visibilityListener = new VisibilityListener();

    private final ReplayAppModel model;
    private final UserPromptManager userPromptManager;
    private final Command<Void> exitCommand;
    private final FileOpenCommand fileOpenCommand;

    protected ReplayFrameTopic(ReplayAppModel model, UserPromptManager userPromptManager, Command<Void> exitCommand, Value<Boolean> enabled, FileOpenCommand fileOpenCommand) {
        super(enabled);
        this.model = model;
        this.userPromptManager = userPromptManager;
        this.exitCommand = exitCommand;
        this.fileOpenCommand = fileOpenCommand;

        // The listener runs on property change events of the enabled value and drives
        // updateVisibility.
        WeakPropertyChangeListener.add(enabled, visibilityListener);
    }

    @Override
    protected ReplayMainFramePresentation createPresentation() {
        // The topic's own close command is passed in as the frame's close command.
        return new ReplayMainFramePresentation(model.getExecutors(), userPromptManager, BeanHolder.create(model), exitCommand, getCloseCommand(), fileOpenCommand);
    }

    public void updateVisibility(boolean isVisible) {
        if (isVisible) {
            getOpenCommand().execute();
        } else {
            // Closing goes through the current presentation's close command; with no presentation,
            // nothing is done.
            DialogPresentation presentation = getValue();
            if (presentation != null) {
                presentation.getCloseCommand().execute();
            }
        }
    }
}
