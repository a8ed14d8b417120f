/*
 * Builds the presentation tree for the standalone XManager application, which has no login topic.
 * create reads state, connection state and status from the model through one BeanHolder, and
 * shares a UserPromptManager and an ExitCommand among the splash, frame and tray topics.
 * createOnForegroundExecutor runs create on the model's foreground thread, blocking a caller on
 * any other thread.
 */
package com.meldavex.rx.xmanager.present.app;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.XManagerArgs;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;
import com.meldavex.rx.xmanager.model.app.DomainLinkedAppModel;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.present.app.frame.LocalXManagerFramePresentation;
import com.meldavex.rx.xmanager.present.app.frame.LocalXManagerFrameTopic;
import com.meldavex.rx.xmanager.present.app.splash.SplashTopic;
import com.meldavex.rx.xmanager.present.app.tray.XManagerTrayTopic;

public class LocalXManagerAppPresentation extends XManagerAppPresentation<LocalXManagerModel> {

	/**
	 * Same threading rule as the domain variant: a direct call on the foreground thread,
	 * invokeAndWait otherwise.
	 */
	public static LocalXManagerAppPresentation createOnForegroundExecutor(final LocalXManagerModel model, final XManagerArgs args, final Value<Boolean> trayEnabled) {
		TaskExecutors executors = model.getExecutors();
		if (executors.isForegroundThread()) {
			return create(model, args, trayEnabled);
		} else {
			return executors.getForegroundExecutor().invokeAndWait(new InfallibleForegroundCallable<LocalXManagerAppPresentation>() {
				
				@Override
				protected LocalXManagerAppPresentation call() {
					return create(model, args, trayEnabled);
				}
			});
		}
		
	}
	
	public static LocalXManagerAppPresentation create(LocalXManagerModel model, XManagerArgs args, Value<Boolean> trayEnabled) {
		BeanHolder<LocalXManagerModel> modelBeanHolder = BeanHolder.create(model);

		Value<BaseApplicationModel.State> appState = modelBeanHolder.getProperty(BaseApplicationModel.STATE);
		Value<DomainLinkedAppModel.ConnectionState> domainState = modelBeanHolder.getProperty(DomainLinkedAppModel.CONNECTION_STATE);

		UserPromptManager userPromptManager = new UserPromptManagerImpl(model.getExecutors());
		ExitCommand exitCommand = new ExitCommand(model, userPromptManager);

		Value<Boolean> showSplash = Expression.constant(args.isNoSplash() == false);
		SplashTopic splashTopic = new SplashTopic(modelBeanHolder.getProperty(LocalXManagerModel.STATUS), userPromptManager, showSplash, appState);

		// The frame shows only while the app state is RUNNING and the noUI flag is off. With noUI
		// false it stays hidden until STATE reaches RUNNING; with noUI true it never shows.
		Value<Boolean> showFrame = Expression.and(Expression.equal(appState, Expression.constant(BaseApplicationModel.State.RUNNING)), Expression.constant(args.isNoUI() == false));
		LocalXManagerFrameTopic frameTopic = new LocalXManagerFrameTopic(model, userPromptManager, exitCommand, showFrame, args.isTrayOnly(), args.isExecuteOnly());
		// The tray is wired to the frame topic's open command, so the frame topic is created
		// first.
		XManagerTrayTopic trayTopic = new XManagerTrayTopic(model, frameTopic.getOpenCommand(), exitCommand, trayEnabled, domainState);

		return new LocalXManagerAppPresentation(model, args, userPromptManager, splashTopic, frameTopic, trayTopic);
	}
		
	private LocalXManagerAppPresentation(LocalXManagerModel model, XManagerArgs args, UserPromptManager userPromptManager, SplashTopic splashTopic, LocalXManagerFrameTopic frameTopic, XManagerTrayTopic trayTopic) {
		super(model, args, userPromptManager, splashTopic, frameTopic, trayTopic);
	}

	@Override
	public XManagerArgs getArgs() {
        // The cast is valid as long as the base class returns the XManagerArgs passed to its
        // constructor.
        return (XManagerArgs)super.getArgs();
    }

	@SuppressWarnings("unchecked")
	@Override
	public XManagerFrameTopic<LocalXManagerFramePresentation> getFrameTopic() {
		// The unchecked cast assumes the LocalXManagerFrameTopic given to the constructor is typed
		// with LocalXManagerFramePresentation.
		return (XManagerFrameTopic<LocalXManagerFramePresentation>) super.getFrameTopic();
	}

}
