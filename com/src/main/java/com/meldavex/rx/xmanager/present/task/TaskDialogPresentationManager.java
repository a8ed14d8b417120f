/*
 * Registry from background task classes to dialog presentation factories. addFactory registers a
 * factory, and isSupported and create both look it up by the task's runtime class. create throws
 * IllegalStateException exactly where isSupported returns false, so callers check first, as
 * TaskDialogComponent does.
 */
package com.meldavex.rx.xmanager.present.task;

import com.meldavex.rx.bind.model.map.ClassHashMap;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.task.BackgroundTask;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskDialogPresentationManager {

	private final static Logger logger = LogManager.getLogger();
	/**
	 * The raw factory type lets one map hold factories for different task types; addFactory's
	 * generic signature is what keeps each factory compatible with its key class.
	 */
	private final Map<Class<? extends BackgroundTask>,TaskDialogPresentationFactory> factories = new ClassHashMap<>();

	public <TaskType extends BackgroundTask> boolean isSupported(TaskType task) {
		return factories.get(task.getClass()) != null;
	}

	public <TaskType extends BackgroundTask> void addFactory(Class<TaskType> taskType, TaskDialogPresentationFactory<? super TaskType> factory) {
		// Replacing an entry is allowed; the warning is logged only when a different factory
		// displaces it, so registering the same instance again is silent.
		TaskDialogPresentationFactory oldFactory = factories.put(taskType, factory);
		if (oldFactory != null && oldFactory != factory)
			logger.warn("Changed task presentation factory from " + oldFactory + " to " + factory + " for " + taskType);
	}

	public TaskDialogPresentation create(BackgroundTask task, Command<Void> closeCommand) throws IllegalStateException {
		TaskDialogPresentationFactory<BackgroundTask> factory = factories.get(task.getClass());
		if (factory != null)
			return factory.create(task, closeCommand);
		throw new IllegalStateException("No presentation for task: " + task);
	}
}
