/*
 * Opens and closes the X-Admin frame as a dialog component that follows a visibility expression,
 * which is true only while the topic is enabled and the domain state is CONNECTED. A weakly
 * registered listener passes each change of that expression to updateVisibility, which then runs
 * the open command or the current presentation's close command. createPresentation builds the
 * XAdminFramePresentation with this component's close command, so closing the frame goes back
 * through this topic.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.present.app.ExitCommand;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The topic for X-Admin frame
 */
public class XAdminFrameTopic extends AbstractDialogComponent<XAdminFramePresentation> {

    private final XAdminModel model;
    private final UserPromptManager userPromptManager;
    private final ExitCommand exitCommand;
    /**
     * Kept in a field so the listener stays reachable for as long as the topic exists, since it is
     * registered through WeakPropertyChangeListener.
     */
    private final PropertyChangeListener visibilityListener = new VisibilityListener();
    private final Value<Boolean> visibility;

    /**
     * Creates new X-Admin frame topic
     * @param model X-Admin model
     * @param userPromptManager prompt manager
     * @param exitCommand exit command
     * @param enabled enabled expression
     * @param domainStateValue the domain connection state
     */
    public XAdminFrameTopic(XAdminModel model, UserPromptManager userPromptManager, ExitCommand exitCommand,
                            Value<Boolean> enabled, Value<DomainLinkedAppModel.ConnectionState> domainStateValue) {
        super(enabled);
        this.model = model;
        this.userPromptManager = userPromptManager;
        this.exitCommand = exitCommand;
        // For example, with enabled true and the state changing to CONNECTION_LOST, visibility
        // turns false and the frame is closed.
        visibility = Expression.and(enabled, Expression.equal(domainStateValue, Expression.constant(DomainLinkedAppModel.ConnectionState.CONNECTED)));
        WeakPropertyChangeListener.add(visibility, visibilityListener);
    }

    /**
     * Updates the visibility state
     * @param isVisible the visibility state
     */
    public void updateVisibility(boolean isVisible) {
        if (isVisible) {
            getOpenCommand().execute();
        } else {
            // getValue is null when no presentation exists yet, and in that case nothing needs
            // closing.
            DialogPresentation presentation = getValue();
            if (presentation != null) {
                presentation.getCloseCommand().execute();
            }
        }
    }

    @Override
    protected XAdminFramePresentation createPresentation() {
        // Each new presentation wraps the model in a fresh BeanHolder and receives this
        // component's close command.
        return new XAdminFramePresentation(model.getExecutors(), userPromptManager, BeanHolder.create(model), getCloseCommand(), exitCommand);
    }

    /**
     * Listens on the visibility and opens or closes the frame accordingly
     */
    private class VisibilityListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateVisibility((Boolean) evt.getNewValue());
        }
    }

}
