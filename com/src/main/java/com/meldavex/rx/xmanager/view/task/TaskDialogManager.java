/*
 * Creates and disposes task dialogs by passing each request to a WindowFactory looked up from the
 * presentation's runtime class. Factories must be registered with addFactory before create or
 * dispose is called for that class; an unregistered class throws IllegalArgumentException.
 */
package com.meldavex.rx.xmanager.view.task;

import com.meldavex.rx.bind.model.map.ClassHashMap;
import com.meldavex.rx.bind.view.dialog.WindowFactory;
import com.meldavex.rx.xmanager.present.task.TaskDialogPresentation;

import java.awt.Window;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to manage task dialogs for various types of presentations. Use {@link #addFactory} to register a
 * {@link WindowFactory} for a given {@link TaskDialogPresentation} type.
 */
public class TaskDialogManager implements WindowFactory<TaskDialogPresentation>
{
	private static final Logger logger = LogManager.getLogger();

	public <PresentationType extends TaskDialogPresentation> void addFactory(
			Class<PresentationType> presentationType, WindowFactory<? super PresentationType> factory)
	{
		// A later registration for the same class replaces the earlier one. A warning is logged
		// only when a different factory is replaced; registering the same instance again is
		// silent.
		WindowFactory oldFactory = factories.put(presentationType, factory);
		if (oldFactory != null && oldFactory != factory)
		{
			logger.warn("Changed task presentation factory from " + oldFactory + " to " + factory + " for " + presentationType);
		}
	}

	@Override
	public Window create(Window parent, TaskDialogPresentation presentation)
	{
		// The lookup uses getClass() of the presentation, not its declared type.
		WindowFactory factory = factories.get(presentation.getClass());
		if (factory == null)
		{
			throw new IllegalArgumentException("Unsupported task presentation: " + presentation);
		}

		return factory.create(parent, presentation);
	}

	@Override
	public void dispose(Window window, TaskDialogPresentation presentation)
	{
		// Uses the same lookup as create, so a window must be disposed with a presentation of the
		// same class it was created with.
		WindowFactory factory = factories.get(presentation.getClass());
		if (factory == null)
		{
			throw new IllegalArgumentException("Unsupported task presentation: " + presentation);
		}

		factory.dispose(window, presentation);
	}

	/**
	 * Holds raw WindowFactory values, so create and dispose can pass a TaskDialogPresentation to a
	 * factory registered for a narrower type.
	 */
	private final Map<Class<? extends TaskDialogPresentation>, WindowFactory> factories = new ClassHashMap<>();

}
