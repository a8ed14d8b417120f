/*
 * Builds and holds the admin application's top-level presentation: a splash topic, a main frame
 * topic and a domain login topic. All of them share one prompt manager and one exit command.
 * create derives the app and connection state values from the model and hands them to the topics,
 * and createOnForegroundExecutor runs that construction on the foreground thread. Once built, the
 * presentation watches the model's connection state and shows a message prompt when the domain
 * connection is lost.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.domain.DomainConnectionLostError;
import com.meldavex.rx.xadmin.XAdminArgs;
import com.meldavex.rx.xadmin.model.XAdminDomainModel;
import com.meldavex.rx.xadmin.model.XAdminModel;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.present.app.BaseApplicationPresentation;
import com.meldavex.rx.xmanager.present.app.ExitCommand;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginTopic;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class XAdminAppPresentation extends BaseApplicationPresentation<XAdminModel> {

    public static XAdminAppPresentation createOnForegroundExecutor(final XAdminModel model,
                                                                   final XAdminArgs args,
                                                                   final DomainVersionListener domainVersionListener) {
        final TaskExecutors executors = model.getExecutors();

        // Builds directly when already on the foreground thread. Otherwise the caller blocks in
        // invokeAndWait until create has run on the foreground executor, then gets its result.
        if (executors.isForegroundThread()) {
            return create(model, args, domainVersionListener);
        } else {
            return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<XAdminAppPresentation>() {
                @Override
                protected XAdminAppPresentation call() {
                    return create(model, args, domainVersionListener);
                }
            });
        }
    }

    public static XAdminAppPresentation create(final XAdminModel model,
                                               final XAdminArgs args,
                                               final DomainVersionListener domainVersionListener) {
        // One bean holder supplies every property value below, so all topics observe the same
        // model instance.
        final BeanHolder<XAdminModel> modelBeanHolder = BeanHolder.create(model);

        final Value<BaseApplicationModel.State> appState =
                modelBeanHolder.getProperty(BaseApplicationModel.STATE);

        final Value<DomainLinkedAppModel.ConnectionState> domainState =
                modelBeanHolder.getProperty(DomainLinkedAppModel.CONNECTION_STATE);

        // A single prompt manager is shared by the exit command, every topic and the presentation
        // itself.
        final UserPromptManager userPromptManager = new UserPromptManagerImpl(model.getExecutors());

        final ExitCommand exitCommand = new ExitCommand(model, userPromptManager);

        // The splash shows unless the no-splash argument is set; it follows the model's status and
        // the app state.
        final SplashTopic splashTopic = new SplashTopic(
                modelBeanHolder.getProperty(XAdminModel.STATUS),
                userPromptManager, Expression.constant(!args.isNoSplash()), appState);

        // The frame topic is enabled unconditionally and also receives the connection state.
        final XAdminFrameTopic frameTopic = new XAdminFrameTopic(model, userPromptManager, exitCommand,
                Expression.TRUE, domainState);

        // Active only while the model isn't connected to the domain; for example, it turns
        // inactive once CONNECTED_TO_DOMAIN becomes true.
        final DomainLoginTopic<?> loginTopic = new DomainLoginTopic<XAdminDomainModel>(model, userPromptManager,
                domainVersionListener, exitCommand,
                Expression.not(modelBeanHolder.getProperty(DomainXManagerModel.CONNECTED_TO_DOMAIN)),
                appState, domainState, args);

        return new XAdminAppPresentation(model, userPromptManager, splashTopic, frameTopic, loginTopic);
    }

    private final SplashTopic splashTopic;
    private final XAdminFrameTopic frameTopic;
    private final DomainLoginTopic<?> loginTopic;

    /**
     * Held in a field because it is registered through WeakPropertyChangeListener; the field keeps
     * it reachable for as long as this presentation is.
     */
    private final PropertyChangeListener connectionStateListener = new ConnectionStateListener();

    private XAdminAppPresentation(final XAdminModel model,
                                  final UserPromptManager userPromptManager,
                                  final SplashTopic splashTopic,
                                  final XAdminFrameTopic frameTopic,
                                  final DomainLoginTopic<?> loginTopic) {
        super(model, userPromptManager);

        this.splashTopic = splashTopic;
        this.frameTopic = frameTopic;
        this.loginTopic = loginTopic;

        // Subscribes to the connection state property only.
        WeakPropertyChangeListener.add(model, DomainLinkedAppModel.CONNECTION_STATE.getName(), connectionStateListener);
    }

    public SplashTopic getSplashTopic() {
        return splashTopic;
    }

    public XAdminFrameTopic getFrameTopic() {
        return frameTopic;
    }

    public DomainLoginTopic<?> getLoginTopic() {
        return loginTopic;
    }

    private class ConnectionStateListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // Prompts only when the new value is CONNECTION_LOST; every other new value is
            // ignored.
            if (evt.getNewValue() == DomainLinkedAppModel.ConnectionState.CONNECTION_LOST) {
                getUserPromptManager().prompt(new MessagePrompt(new DomainConnectionLostError()));
            }
        }
    }
}
