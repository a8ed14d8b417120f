/*
 * Imports a list of transferred settings entries into the repository on a background thread,
 * deciding for each entry whether to skip it, overwrite the existing one or add it as a new copy.
 * run first fetches repository metadata for all entry ids in one query. It then walks the transfer
 * list in order, choosing a resolution per entry from built-in status, absence, readability,
 * remembered "all" answers, the duplicate flags, equality or a user prompt. Accepted entries are
 * collected into one SettingsFile, which is submitted as a single ImportSettingsCommand and
 * awaited. Giving an entry a new identity rewrites references to its old UUID across the whole
 * shared transfer list, so entries processed later point at the renamed copy.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.IdentifiableElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SettingsFileEntryNamed;
import com.meldavex.rx.identifiable.repository.command.ImportSettingsCommand;
import com.meldavex.rx.identifiable.repository.query.IdentifiableQuery;
import com.meldavex.rx.identifiable.repository.query.Metadata;
import com.meldavex.rx.identifiable.repository.query.MetadataQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.transfer.ImportConflictPrompt;
import com.meldavex.rx.xmanager.model.transfer.ImportConflictPrompt.Resolution;
import com.meldavex.rx.xmanager.model.transfer.TransferHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImportSettingsWorker extends BackgroundRunnable implements HiddenTask
{
	/**
	 * Serves both the metadata and element queries and the final import command; each returns a
	 * Future that this worker blocks on.
	 */
	private final AWTBeanEditor editor;
	private final UserPrompter prompter;
	/**
	 * Held as passed in, and its entries are mutated in place by newIdentity while conflicts are
	 * resolved.
	 */
	private final List<TransferHolder> transferList;
	/**
	 * Read once at construction; a missing bundle or key makes ResourceBundle throw
	 * MissingResourceException there, before anything is queued.
	 */
	private final String duplicateSuffix;
	/**
	 * These two flags are only consulted by areDuplicatesRemoved, for session and client settings
	 * respectively.
	 */
	private final boolean delDupClients;
	private final boolean delDupSessions;

	/**
	 * Builds the worker and queues it on the background executor, returning it so the caller can
	 * track the task.
	 */
	public static ImportSettingsWorker execute( final TaskExecutors executors,
	                                            final AWTBeanEditor editor,
	                                            final UserPrompter prompter,
	                                            final List<TransferHolder> pendingTransfers,
	                                            final boolean delDupClients,
	                                            final boolean delDupSessions )
	{
		final ImportSettingsWorker worker = new ImportSettingsWorker( executors, editor, prompter, pendingTransfers, delDupClients, delDupSessions );
		executors.getBackgroundExecutor().execute( worker );
		return worker;
	}

	private ImportSettingsWorker( final TaskExecutors executors,
	                              final AWTBeanEditor editor,
	                              final UserPrompter prompter,
	                              final List<TransferHolder> pendingTransfers,
	                              final boolean delDupClients,
	                              final boolean delDupSessions )
	{
		super( executors );
		this.editor = editor;
		this.prompter = prompter;
		transferList = pendingTransfers;
		this.delDupClients = delDupClients;
		this.delDupSessions = delDupSessions;

		final ResourceBundle resourceBundle = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
		duplicateSuffix = resourceBundle.getString( "LABEL_ImportCopyNameSuffix" );
	}

	@Override
	protected void run() throws RXException, InterruptedException
	{
		try
		{
			// Ids with no repository match get no map entry, so the lookup in
			// resolveImportConflicts yields null, which means no conflict.
			final Map<CategorizedId, Metadata> metaMap = queryImportMetadata();
			final SettingsFile imports = new SettingsFile();

			// Resolution must finish before the command is built, because it assigns new ids and
			// names to entries that end up in imports.
			resolveImportConflicts( metaMap, imports );
			editor.execute( new ImportSettingsCommand( imports ) ).get();
		}
		catch( ExecutionException e )
		{
			// An ExecutionException from the metadata query or the import command is rethrown as
			// an RXException.
			RXException.throwRXException( e );
		}
	}

	private void resolveImportConflicts( Map<CategorizedId, Metadata> metaMap, SettingsFile imports ) throws RXException, InterruptedException
	{
		// A null value means no blanket answer yet. Writable and read-only conflicts are
		// remembered separately, so one answer need not apply to both.
		Resolution allWriteableConflictsResolution = null;
		Resolution allReadableConflictsResolution = null;

		// Remembered answers only affect holders later in the list, so processing order decides
		// which entries still prompt.
		for( TransferHolder holder : transferList )
		{
			final Metadata meta = metaMap.get( holder.getCategorizedId() );
			final Resolution elementResolution = obtainElementResolution( allWriteableConflictsResolution, allReadableConflictsResolution, holder, meta );

			// A SKIP resolution matches no case here, so that entry is simply left out of imports.
			switch( elementResolution )
			{
			case NONE:
				// cannot detect a conflict. safe to import
			case OVERWRITE:
				// overwriting existing element
				holder.getDefinitionElement().addEntry( imports );
				break;

			case OVERWRITE_ALL:
				// overwriting all writable.
				holder.getDefinitionElement().addEntry( imports );
				// Remembered only for writable conflicts, so read-only conflicts after this still
				// prompt.
				allWriteableConflictsResolution = elementResolution;
				break;

			case DUPLICATE_NO_SUFFIX:
				// duplicate without suffix
				duplicateImportItem( holder, imports, false );
				break;

			case DUPLICATE:
				// duplicate with suffix
				duplicateImportItem( holder, imports, true );
				break;

			case DUPLICATE_ALL:
				//  duplicate all with suffix
				duplicateImportItem( holder, imports, true );
				// applies to all read-only conflicts, and to writable ones unless already decided
				allReadableConflictsResolution = elementResolution;
				// Example: after OVERWRITE_ALL was chosen earlier, choosing DUPLICATE_ALL on a
				// read-only entry leaves later writable conflicts being overwritten.
				if( allWriteableConflictsResolution == null )
				{
					allWriteableConflictsResolution = elementResolution;
				}
				break;
			}
		}
	}

	/**
	 * Gives the entry a fresh UUID so it is added beside the existing element instead of replacing
	 * it, then adds it to imports.
	 */
	private void duplicateImportItem( final TransferHolder holder,
	                                  final SettingsFile imports,
	                                  final boolean appendSuffix )
	{
		final SettingsFileEntryNamed element = holder.getDefinitionElement();
		if( appendSuffix )
		{
			// For example, a name "Work" becomes "Work", a space, then the localized suffix.
			newIdentity( element, element.getName() + ' ' + duplicateSuffix );
		}
		else
		{
			newIdentity( element, element.getName() );
		}

		holder.getDefinitionElement().addEntry( imports );
	}

	/**
	 * Checks run in a fixed order and the first match wins. Built-in objects are skipped even when
	 * a blanket answer exists, and an absent id needs no decision.
	 */
	@NotNull
	private Resolution obtainElementResolution( final Resolution allWriteableConflictsResolution,
	                                            final Resolution allReadableConflictsResolution,
	                                            final TransferHolder holder,
	                                            final Metadata meta ) throws RXException, InterruptedException
	{
		final Resolution elementResolution;
		if( holder.getDefinitionElement().getElement().isBuiltInObject() )
		{
			elementResolution = Resolution.SKIP;
		}
		else if( meta == null )
		{
			elementResolution = Resolution.NONE;
		}
		else if( !meta.isReadable() )
		{
			// The existing element cannot be read, so the import gets a new UUID while keeping its
			// name and then proceeds as if there were no conflict.
			newIdentity( holder.getDefinitionElement(), null ); //  reuse name
			elementResolution = Resolution.NONE;
		}
		else if( !meta.isWritable() && allReadableConflictsResolution != null )
		{
			elementResolution = allReadableConflictsResolution;
		}
		else if( meta.isWritable() && allWriteableConflictsResolution != null )
		{
			elementResolution = allWriteableConflictsResolution;
		}
		else if( areDuplicatesRemoved( meta ) )
		{
			elementResolution = Resolution.DUPLICATE_NO_SUFFIX;
		}
		else if( elementsAreSame( holder ) )
		{
			elementResolution = Resolution.SKIP;
		}
		else
		{
			// The prompt shows both names and modification times. The result is read back from it
			// after promptForOk, so it stays at the default unless the user changed it.
			final ImportConflictPrompt prompt = new ImportConflictPrompt();
			prompt.setImportName( holder.getDefinitionElement().getName() );
			prompt.setImportModificationTime( new Date( holder.getDefinitionElement().getLastModified() ) );
			prompt.setExistingName( meta.getName() );
			prompt.setExistingModificationTime( new Date( meta.getLastModified() ) );
			prompt.setExistingWriteable( meta.isWritable() );
			// set the default response
			prompt.setConflictResolution( meta.isWritable() ? Resolution.OVERWRITE : Resolution.DUPLICATE );

			promptForOk( prompter, prompt );
			elementResolution = prompt.getConflictResolution();
		}
		return elementResolution;
	}

	/**
	 * Matches the category name against two fully qualified class names. A missing category or
	 * category package means false.
	 */
	private boolean areDuplicatesRemoved( final Metadata meta )
	{
		if( meta != null
		    && meta.getCategory() != null
		    && meta.getCategory().getPackage() != null )
		{
			final String className = meta.getCategory().getName();
			return delDupSessions && "com.meldavex.rx.identifiable.definition.XSessionSettings".equals( className )
			       ||
			       delDupClients && "com.meldavex.rx.identifiable.definition.XClientSettings".equals( className );
		}
		return false;
	}

	/**
	 * Blocks on a query for the stored element with the same id and compares it using
	 * IdentifiableElement.equals.
	 */
	private boolean elementsAreSame( final TransferHolder holder ) throws RXException, InterruptedException
	{
		try
		{
			final CategorizedId categorizedId = holder.getCategorizedId();
			final Future<IdentifiableElement> result = editor.query( new IdentifiableQuery( categorizedId ) );
			IdentifiableElement repositoryElement = result.get();
			IdentifiableElement inputElement = holder.getDefinitionElement().getElement();
			if( !inputElement.equals( repositoryElement ) )
			{
				return false;
			}
			return true;
		}
		catch( ExecutionException e )
		{
			RXException.throwRXException( e );
			return false;
		}
	}

	/**
	 * Ids are collected in transfer-list order, one per holder, so repeated ids are sent
	 * repeatedly.
	 */
	private Map<CategorizedId, Metadata> queryImportMetadata() throws InterruptedException, ExecutionException
	{
		final ArrayList<CategorizedId> categorizedIds = new ArrayList<CategorizedId>();
		for( TransferHolder holder : transferList )
		{
			categorizedIds.add( holder.getCategorizedId() );
		}
		return editor.query( new MetadataQuery( categorizedIds ) ).get();
	}

	/**
	 * Assigns a random UUID, and renames only when newName is non-null.
	 */
	private void newIdentity( final SettingsFileEntryNamed element, @Nullable String newName )
	{
		final UUID oldUUID = element.getId();
		final UUID newUUID = UUID.randomUUID();
		element.setId( newUUID );
		if( newName != null )
		{
			element.setName( newName );
		}

		// update references to this element in all transfers
		for( TransferHolder holder : transferList )
		{
			final SettingsFileEntryNamed item = holder.getDefinitionElement();
			// Every holder is visited, including the one just renamed, and newName may be null
			// here.
			item.getElement().fixUpReferences( oldUUID, newUUID, newName );
		}
	}
}
