/*
 * Provides the import-definitions dialog. On each creation it builds a fresh ModelRepository and a
 * matching set of serializers, then wraps them with the editor, the import preferences, the close
 * command and two definition removers in an InputTransferPresentation. After the dialog opens, its
 * load-file command is queued on the foreground executor, so a file is requested without a
 * separate user action.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.prefs.DefinitionImportPreferences;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.repository.ModelSerializers;
import com.meldavex.rx.xmanager.present.IDefinitionRemover;

public class ImportDefinitionsDialogComponent extends AbstractDialogComponent<InputTransferPresentation>
{
	private final ApplicationType applicationType;
	private final TaskExecutors executors;
	private final Value<AWTBeanEditor> editor;
	private final Bean<DefinitionImportPreferences> preferences;
	/**
	 * Both removers stay null until setDefinitionRemovers is called. If it is not called before
	 * the dialog opens, the presentation receives nulls.
	 */
	private IDefinitionRemover sessionRemover;
	private IDefinitionRemover clientRemover;

	public ImportDefinitionsDialogComponent( ApplicationType applicationType,
											TaskExecutors executors,
											 Value<AWTBeanEditor> editor,
											 Bean<DefinitionImportPreferences> preferences,
											 Value<Boolean> enabled )
	{
		// Unlike export, no repository is needed here because each presentation creates its own,
		// so only the editor must be non-null.
		super(Expression.and(enabled, Expression.isNotNull(editor)));
		this.applicationType = applicationType;
		this.executors = executors;
		this.editor = editor;
		this.preferences = preferences;
	}

	/**
	 * The client remover comes first and the session remover second, the reverse of the field
	 * order, so callers must pass them in that order.
	 */
	public void setDefinitionRemovers( IDefinitionRemover clientRemover, IDefinitionRemover sessionRemover)
	{
		this.clientRemover = clientRemover;
		this.sessionRemover = sessionRemover;
	}

	@Override
	protected InputTransferPresentation createPresentation()
	{
		// A new, separate repository is created each time the dialog opens, so one import session
		// does not carry state into the next.
		ModelRepository repository = ModelRepository.create();
		// The serializers are tied to this new repository and to the editor's subject and element
		// factories, so whatever is read through them belongs to this presentation's repository.
		ModelSerializers serializers = ModelSerializers.createForSettings(executors, repository, editor.getValue().getSubject(), editor.getValue().getElementFactories());

		return new InputTransferPresentation(
				applicationType,
				executors,
				editor.getValue(),
				repository,
				serializers,
				preferences,
				getCloseCommand(),
				clientRemover,
				sessionRemover);
	}

	/**
	 * The superclass notification runs first, and the load then happens in a later foreground
	 * task, so it starts only after the open event has been handled.
	 */
	@Override
	protected void fireTopicOpened(final InputTransferPresentation value)
	{
		super.fireTopicOpened(value);

		// Execute the load file command once the dialog has opened.
		executors.getForegroundExecutor().invokeLater(new ForegroundRunnable()
		{
			@Override
			protected void run() throws RXException
			{
				value.getLoadFileCommand().execute();
			}
		});
	}
}
