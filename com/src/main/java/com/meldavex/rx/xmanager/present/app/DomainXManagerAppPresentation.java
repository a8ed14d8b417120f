/*
 * Builds the presentation tree for the domain-linked XManager application. create derives
 * observable values from the model's state, connection state, status and connected flag, and
 * shares one UserPromptManager and one ExitCommand among the splash, frame, tray and login topics.
 * createOnForegroundExecutor runs create on the model's foreground thread, blocking a caller on
 * any other thread. Beyond the base class, this class keeps the login topic and narrows getArgs
 * and getFrameTopic to domain types.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.xmanager.XManagerDomainsArgs;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.DomainXManagerModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.present.app.frame.DomainXManagerFramePresentation;
import com.meldavex.rx.xmanager.present.app.frame.DomainXManagerFrameTopic;
import com.meldavex.rx.xmanager.present.app.login.DomainLoginTopic;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayTopic;

public class DomainXManagerAppPresentation extends XManagerAppPresentation<DomainXManagerModel> {

	/**
	 * Calls create directly when the current thread is the foreground thread; otherwise
	 * invokeAndWait hands the work to the foreground executor and returns its result.
	 */
	public static DomainXManagerAppPresentation createOnForegroundExecutor(final DomainXManagerModel model, final XManagerDomainsArgs args, final DomainVersionListener domainVersionListener, final Value<Boolean> trayEnabled) {
		TaskExecutors executors = model.getExecutors();
		if (executors.isForegroundThread()) {
			return create(model, args, domainVersionListener, trayEnabled);
		} else {
			return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<DomainXManagerAppPresentation>() {

				@Override
				protected DomainXManagerAppPresentation call() {
					return create(model, args, domainVersionListener, trayEnabled);
				}
			});
		}
	}

	public static DomainXManagerAppPresentation create(DomainXManagerModel model, XManagerDomainsArgs args, DomainVersionListener domainVersionListener, Value<Boolean> trayEnabled) {
		// Every model property used below is read through this single BeanHolder.
		BeanHolder<DomainXManagerModel> modelBeanHolder = BeanHolder.create(model);

		Value<BaseApplicationModel.State> appState = modelBeanHolder.getProperty(BaseApplicationModel.STATE);
		Value<DomainLinkedAppModel.ConnectionState> domainState = modelBeanHolder.getProperty(DomainLinkedAppModel.CONNECTION_STATE);

		UserPromptManager userPromptManager = new UserPromptManagerImpl(model.getExecutors());
		ExitCommand exitCommand = new ExitCommand(model, userPromptManager);

		// Splash and frame visibility are fixed once from the command-line flags. Unlike the local
		// variant, the frame is not tied to the RUNNING state.
		Value<Boolean> showSplash = Expression.constant(args.isNoSplash() == false);
		SplashTopic splashTopic = new SplashTopic(modelBeanHolder.getProperty(DomainXManagerModel.STATUS), userPromptManager, showSplash, appState);

		Value<Boolean> showFrame = Expression.constant(args.isNoUI() == false);
		DomainXManagerFrameTopic frameTopic = new DomainXManagerFrameTopic(model, userPromptManager, exitCommand, showFrame, args.isTrayOnly(), args.isExecuteOnly());
		// The tray reuses the frame topic's open command and the shared exit command, so the frame
		// topic must be built first.
		XManagerTrayTopic trayTopic = new XManagerTrayTopic(model, frameTopic.getOpenCommand(), exitCommand, trayEnabled, domainState);

		// Login visibility is the negation of the model's CONNECTED_TO_DOMAIN property.
		Value<Boolean> showLogin = Expression.not(modelBeanHolder.getProperty(DomainXManagerModel.CONNECTED_TO_DOMAIN));
		DomainLoginTopic<?> loginTopic = new DomainLoginTopic<XManagerDomainModel>(model, userPromptManager, domainVersionListener, exitCommand, showLogin, appState, domainState, args);

		return new DomainXManagerAppPresentation(model, args, userPromptManager, splashTopic, frameTopic, trayTopic, loginTopic);
	}

	private final DomainLoginTopic<?> loginTopic;

	private DomainXManagerAppPresentation(DomainXManagerModel model, XManagerDomainsArgs args, UserPromptManager userPromptManager, SplashTopic splashTopic, DomainXManagerFrameTopic frameTopic, XManagerTrayTopic trayTopic, DomainLoginTopic<?> loginTopic) {
		super(model, args, userPromptManager, splashTopic, frameTopic, trayTopic);
		this.loginTopic = loginTopic;
	}

	@Override
	public XManagerDomainsArgs getArgs() {
        // The cast holds only if the base class returns the args given to the constructor, which
        // are always XManagerDomainsArgs here.
        return (XManagerDomainsArgs)super.getArgs();
    }

	public DomainLoginTopic<?> getLoginTopic() {
		return loginTopic;
	}

	@SuppressWarnings("unchecked")
	@Override
	public XManagerFrameTopic<DomainXManagerFramePresentation> getFrameTopic() {
		// The unchecked cast assumes the DomainXManagerFrameTopic given to the constructor has
		// DomainXManagerFramePresentation as its type argument.
		return (XManagerFrameTopic<DomainXManagerFramePresentation>) super.getFrameTopic();
	}

}
