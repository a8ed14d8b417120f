/*
 * Reads a settings file into a SettingsFile on a background thread by handing it to
 * SettingsFileReader.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.xml.SettingsFileReader;
import com.meldavex.rx.messages.RXException;

import java.io.File;

public class LoadSettingsFileWorker extends BackgroundCallable<SettingsFile> implements HiddenTask
{
	private final File file;

	public static LoadSettingsFileWorker execute( final TaskExecutors executors, final File file )
	{
		final LoadSettingsFileWorker worker = new LoadSettingsFileWorker( executors, file );
		executors.getBackgroundExecutor().execute( worker );
		return worker;
	}

	/**
	 * Unlike the static execute, constructing the worker directly does not queue it on the
	 * background executor.
	 */
	public LoadSettingsFileWorker( final TaskExecutors executors, final File file )
	{
		super( executors );
		this.file = file;
	}

	@Override
	protected SettingsFile call() throws RXException
	{
		final SettingsFileReader rdr = new SettingsFileReader();
		// A fresh reader is created for each run, and its RXException propagates to the task
		// unchanged.
		return rdr.readFromFile( file );
	}
}
