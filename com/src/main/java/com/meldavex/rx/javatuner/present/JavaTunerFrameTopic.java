/*
 * A dialog component whose open state follows a boolean value, opening the main tuner frame when
 * the value turns true and closing it when the value turns false. On open it builds a
 * JavaTunerFramePresentation from a fresh bean over the app model, this component's close command,
 * and the model's foreground executor.
 */
package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.javatuner.model.JavaTunerAppModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class JavaTunerFrameTopic extends AbstractDialogComponent<JavaTunerFramePresentation>
{
    private final JavaTunerAppModel model;
    private final UserPromptManager userPromptManager;
    private final Command<Void> exitCommand;
    /**
     * The listener is held in a field because the constructor registers it only weakly. Without this
     * reference it could be collected and visibility would stop following the enabled value.
     */
    private final PropertyChangeListener visibilityListener = new VisibilityListener();

    /**
     * The enabled value is used twice: it is passed to the superclass, and it drives visibility
     * through the weakly registered listener.
     */
    protected JavaTunerFrameTopic(JavaTunerAppModel model,
                                  UserPromptManager userPromptManager,
                                  Command<Void> exitCommand,
                                  Value<Boolean> enabled)
    {
        super(enabled);

        this.model = model;
        this.userPromptManager = userPromptManager;
        this.exitCommand = exitCommand;

        WeakPropertyChangeListener.add(enabled, visibilityListener);
    }

    @Override
    protected JavaTunerFramePresentation createPresentation()
    {
        return new JavaTunerFramePresentation(userPromptManager, BeanHolder.create (model), exitCommand, getCloseCommand(), model.getExecutors().getForegroundExecutor());
    }

    /**
     * True runs the open command. False closes the current presentation only if getValue returns
     * one, so closing when nothing is open does nothing.
     */
    public void updateVisibility (boolean isVisible)
    {
        if (isVisible)
        {
            getOpenCommand().execute();
        }
        else
        {
            DialogPresentation presentation = getValue();
            if (presentation != null)
            {
                presentation.getCloseCommand().execute();
            }
        }
    }

    private class VisibilityListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The new value is unboxed from the enabled value's change event.
            updateVisibility((Boolean)evt.getNewValue());
        }
    }
}
