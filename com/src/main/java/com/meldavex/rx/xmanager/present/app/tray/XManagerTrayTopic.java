/*
 * Shows and hides the tray dialog from the connection state, through a derived visibility value
 * that is true only while the component is enabled and the connection state equals CONNECTED. Each
 * change to that value is delivered by a listener to updateVisibility. Becoming visible runs the
 * base open command, and becoming hidden runs the close command of the current presentation.
 * createPresentation builds that presentation from the model's application type plus the
 * frame-opening, close and exit commands.
 */
package com.meldavex.rx.xmanager.present.app.tray;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.XManagerModel;
import com.meldavex.rx.xmanager.present.app.frame.XManagerFramePresentation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class XManagerTrayTopic extends AbstractDialogComponent<XManagerTrayPresentation>
{
    private final XManagerModel model;
    private final Command<? extends XManagerFramePresentation> openFrameCommand;
    private final Command<Void> exitCommand;

    /**
     * Kept in a field so the topic holds a strong reference to the listener it registers through
     * WeakPropertyChangeListener.
     */
    private final PropertyChangeListener visibilityListener = new VisibilityListener();
    private final Value<Boolean> visibility;

    public XManagerTrayTopic(final XManagerModel model,
                             final Command<? extends XManagerFramePresentation> openFrameCommand,
                             final Command<Void> exitCommand,
                             final Value<Boolean> enabled,
                             final Value<DomainLinkedAppModel.ConnectionState> connectionStateValue)
    {
        super(enabled);
        this.model = model;
        this.openFrameCommand = openFrameCommand;
        this.exitCommand = exitCommand;
        // Example: enabled true with CONNECTED gives true; a switch to any other state makes the
        // value false, and the listener then closes the tray.
        this.visibility = Expression.and(enabled, Expression.equal(connectionStateValue, Expression.constant(DomainLinkedAppModel.ConnectionState.CONNECTED)));
        WeakPropertyChangeListener.add(visibility, visibilityListener);
    }

    @Override
    protected XManagerTrayPresentation createPresentation()
    {
        // The application type is read from the model each time a presentation is built, not
        // cached in this topic.
        return new XManagerTrayPresentation(model.getApplicationType(), openFrameCommand, getCloseCommand(), exitCommand);
    }

    public void updateVisibility(boolean isVisible)
    {
        if (isVisible)
            getOpenCommand().execute();
        else
        {
            final XManagerTrayPresentation presentation = getValue();
            // A null value means no presentation has been created, so closing is skipped.
            if (presentation != null)
                presentation.getCloseCommand().execute();
        }
    }

    private class VisibilityListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            updateVisibility((Boolean)evt.getNewValue());
        }
    }
}
