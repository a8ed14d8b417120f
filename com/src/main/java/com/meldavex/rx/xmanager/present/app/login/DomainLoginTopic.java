/*
 * Decides when the domain login dialog is shown. The visibility expression is true only when the
 * topic is enabled, the application state is RUNNING and the connection state is DISCONNECTED or
 * CONNECTING. A listener opens the dialog when it becomes true and closes it when it becomes
 * false. On the first open, any domain, user and password set in args are copied into the dialog's
 * fields, and the connect command runs at once if all three are set. Each presentation is built
 * with this topic's close command and the caller's exit command.
 */
package com.meldavex.rx.xmanager.present.app.login;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.xmanager.DomainArgs;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.domain.PrimaryDomainModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DomainLoginTopic<DomainModelType extends PrimaryDomainModel>
        extends AbstractDialogComponent<DomainLoginDialogPresentation> {
    private final DomainLinkedAppModel<DomainModelType> model;
    private final UserPromptManager            userPromptManager;
    private final DomainVersionListener        domainVersionListener;
    private final Command<Void>                exitCommand;

    /**
     * True until the dialog first opens; args are applied only once, so later reopenings keep
     * whatever the user typed.
     */
    private       boolean                      applyArgs = true;
    private final DomainArgs                   args;

    private final PropertyChangeListener       visibilityListener;
    private final Value<Boolean>               visibility;


    public DomainLoginTopic(final DomainLinkedAppModel<DomainModelType> model,
                            final UserPromptManager userPromptManager,
                            final DomainVersionListener domainVersionListener,
                            final Command<Void> exitCommand,
                            final Value<Boolean> enabled,
                            final Value<BaseApplicationModel.State> appStateValue,
                            final Value<DomainLinkedAppModel.ConnectionState> connectionStateValue,
                            final DomainArgs args) {
        super(enabled);
        this.visibilityListener = new VisibilityListener();
        this.model = model;
        this.domainVersionListener = domainVersionListener;
        this.userPromptManager = userPromptManager;
        this.exitCommand  = exitCommand;
        this.args = args;

        this.visibility =
                Expression.and(
                  enabled,
                  Expression.equal(appStateValue, Expression.constant(BaseApplicationModel.State.RUNNING)),
                  Expression.in(connectionStateValue, DomainLinkedAppModel.ConnectionState.DISCONNECTED,
                                                      DomainLinkedAppModel.ConnectionState.CONNECTING));
        // Registers the listener so every change of the combined visibility calls
        // updateVisibility.
        WeakPropertyChangeListener.add(visibility, visibilityListener);
    }

    public void updateVisibility(final boolean isVisible) {
        if (isVisible) {
            // Running the open command shows the dialog and returns its presentation, whose fields
            // the args fill in below.
            final DomainLoginDialogPresentation presentation = getOpenCommand().execute();
            if (applyArgs) {
                applyArgs = false;

                if (args.isDomainSet()) {
                    presentation.getDomainCombo().setValue(args.getDomain());
                }
                if (args.isUserSet()) {
                    presentation.getUserField().setValue(args.getUser());
                }
                if (args.isPasswordSet()) {
                    presentation.getPasswordField().setValue(args.getPassword());
                }
                // Connection starts automatically only when domain, user and password were all
                // supplied; with any of them missing, the user completes the dialog.
                if (args.isDomainSet() && args.isUserSet() && args.isPasswordSet()) {
                    presentation.getConnectCommand().execute();
                }
            }
        } else {
            // When hidden, the dialog is closed only if a presentation exists; before the first
            // open there is nothing to close.
            final DomainLoginDialogPresentation presentation = getValue();
            if (presentation != null) {
                presentation.getCloseCommand().execute();
            }
        }    
    }
    
    @Override
    protected DomainLoginDialogPresentation createPresentation() {
        // The model is wrapped in a BeanHolder, which provides the Bean the presentation reads
        // preferences from.
        return new DomainLoginDialogPresentation(model.getApplicationType(),
            userPromptManager,
            domainVersionListener,
            BeanHolder.create(model),
            getCloseCommand(),
            exitCommand);
    }

    private class VisibilityListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            updateVisibility((Boolean)evt.getNewValue());
        }
    }
}
