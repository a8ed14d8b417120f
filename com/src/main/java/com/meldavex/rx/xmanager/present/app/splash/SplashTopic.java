/*
 * Opens and closes the splash dialog on its own, from a derived visibility value that is true only
 * while the component is enabled and the application state equals STARTING_UP. Each change of that
 * value reaches updateVisibility through a listener. Becoming visible runs the base class's open
 * command. Becoming hidden runs the close command of the current presentation, which
 * createPresentation wires to the base close command.
 */
package com.meldavex.rx.xmanager.present.app.splash;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Splash window topic
 *
 */
public class SplashTopic extends AbstractDialogComponent<SplashPresentation>
{
    private final Value<String> status;

    private final UserPromptManager userPromptManager;

    /**
     * The field keeps a strong reference to the listener for this topic's lifetime, since the
     * registration below goes through WeakPropertyChangeListener.
     */
    private final PropertyChangeListener visibilityListener = new VisibilityListener();
    private final Value<Boolean> visibility;

    public SplashTopic(final Value<String> status,
                       final UserPromptManager userPromptManager,
                       final Value<Boolean> enabled,
                       final Value<BaseApplicationModel.State> appStateValue)
    {
        super(enabled);
        this.status = status;
        this.userPromptManager = userPromptManager;
        // Example: enabled true with state STARTING_UP gives true; any other state, or enabled
        // false, gives false.
        this.visibility = Expression.and(enabled, Expression.equal(appStateValue, Expression.constant(BaseApplicationModel.State.STARTING_UP)));
        WeakPropertyChangeListener.add(visibility, visibilityListener);
    }

    @Override
    protected SplashPresentation createPresentation()
    {
        return new SplashPresentation(userPromptManager, status, getCloseCommand());
    }

    public void updateVisibility(boolean isVisible)
    {
        if (isVisible)
            getOpenCommand().execute();
        else
        {
            final SplashPresentation presentation = getValue();
            // A null value means no presentation is present, so there is nothing to close and the
            // call is skipped.
            if (presentation != null)
                presentation.getCloseCommand().execute();
        }
    }

    private class VisibilityListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            // Only the new value drives the update; the old value is ignored.
            updateVisibility((Boolean)evt.getNewValue());
        }
    }
}
