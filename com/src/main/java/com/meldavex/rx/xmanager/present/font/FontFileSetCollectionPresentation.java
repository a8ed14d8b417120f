/*
 * Builds the editing panel for a font-file-set collection, one whose type is DATABASE: text fields
 * bound to the shown definition's name, catalog name and alternate paths, a font count label, a
 * progress bar, and a command that asks for a directory and loads its fonts in the background. The
 * running worker for the shown collection is found by looking up the collection's id in the
 * model's map of load workers, so the progress bar and the command's enabled state follow
 * whichever collection is shown. When a load succeeds, its result replaces the fonts and aliases
 * of the definition the load was started for, which may no longer be the shown one.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.indirect.IndirectObservableMap;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.NumericLabel;
import com.meldavex.rx.bind.presentation.component.ProgressComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.font.FontAliasModel;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.font.FontDirectoryChooserPrompt;
import com.meldavex.rx.xmanager.model.font.FontModel;
import com.meldavex.rx.xmanager.model.font.LoadFontWorker;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;
import com.meldavex.rx.xmanager.worker.FontDirectoryContent;
import com.meldavex.rx.xserver.dix.font.fpe.FontsAli;
import com.meldavex.rx.xserver.dix.font.fpe.FontsDir;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FontFileSetCollectionPresentation {
	private final TextField collectionNameField;
	private final TextField catalogNameField;
	private final TextField alternatePathsField;
	private final NumericLabel fontCountLabel;
	private final Bean<LoadFontWorker> loadFontsWorker;
	private final ProgressComponent loadFontsProgressBar;
	private final Command<BackgroundTask<FontDirectoryContent>> loadFontsCommand;
	
	public FontFileSetCollectionPresentation(final UserPromptManager userPromptManager, final Bean<FontCollectionDefinition> bean, 
			final Bean<FontCollectionsModel> fontCollections, final Bean<FontPreferences> preferences,
			final Value<Boolean> enabled) {
		// The id tracks the bean, so it changes whenever the shown definition changes, and the
		// worker lookup below changes with it.
		Value<UUID> id = bean.getProperty(FontCollectionDefinition.ID); 
		
		// Exposes the model's collection-id-to-worker map as an observable map, so the lookup
		// below is re-evaluated when workers are added or removed.
		ObservableMap<UUID, LoadFontWorker> loadFontWorkers = IndirectObservableMap.create(
				fontCollections.getProperty(FontCollectionsModel.LOAD_FONT_WORKERS), 
				"FontFileSetCollectionPresentation.loadFontWorkers");
		// Holds the worker stored under the shown collection's id. It is null while no load runs
		// for that collection, and FontPresentation reads that null as "not busy" to enable its
		// add and delete commands.
		loadFontsWorker = BeanHolder.create(LoadFontWorker.class, 
				Expression.value(loadFontWorkers, id));
		
		// Fields take edits only when the definition is not read-only. The caller's enabled flag
		// is separate and is true only while a DATABASE collection is selected.
		Value<Boolean> editable = Expression.not(bean.getProperty(FontCollectionDefinition.READONLY));
		collectionNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.NAME), enabled, editable);
		catalogNameField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.CATALOG_NAME), enabled, editable);
		alternatePathsField = TextField.create(bean.getMutableProperty(FontCollectionDefinition.VIRTUAL_LOCATIONS), enabled, editable);
		// The count label gets no editable flag, so it only follows the enabled state.
		fontCountLabel = NumericLabel.create(bean.getMutableProperty(FontCollectionDefinition.FONT_COUNT), enabled);
		// The bar's range of 0 to 100 matches the worker's percent-complete property. While no
		// worker exists, the bar's source bean is empty.
		loadFontsProgressBar = ProgressComponent.create(loadFontsWorker.getProperty(LoadFontWorker.PERCENT_COMPLETE), 0, 100);
		// Passing editable as well as enabled keeps read-only collections from being reloaded.
		loadFontsCommand = new LoadFontsCommand(userPromptManager, fontCollections, bean, loadFontsWorker, preferences, Expression.and(enabled, editable));
		// Registers how to present the directory chooser, so the prompt raised in executeImpl can
		// be shown through this manager.
		userPromptManager.addFactory(FontDirectoryChooserPrompt.class, FontDirectoryChooserPresentation.getFactory());
	}

	public TextField getCollectionNameField() {
		return collectionNameField;
	}

	public TextField getCatalogNameField() {
		return catalogNameField;
	}

	public TextField getAlternatePathsField() {
		return alternatePathsField;
	}

	public NumericLabel getFontCountLabel() {
		return fontCountLabel;
	}
	
	public Command<BackgroundTask<FontDirectoryContent>> getLoadFontsCommand() {
		return loadFontsCommand;
	}
	
	public Bean<LoadFontWorker> getLoadFontsWorker() {
		return loadFontsWorker;
	}

	public ProgressComponent getLoadFontsProgressBar() {
		return loadFontsProgressBar;
	}

	/**
	 * Asks for a font directory, starts a background load for the collection shown at that moment,
	 * and writes the loaded fonts and aliases back into that collection when the load succeeds.
	 */
	private static class LoadFontsCommand extends BackgroundTaskCommand<FontDirectoryContent> {
		private final UserPrompter userPrompter;
		private final Value<FontCollectionsModel> model;
		
		private final Value<FontCollectionDefinition> fontCollection;
		private final Bean<FontPreferences> preferences;
		// Loads of other collections may run meanwhile, so each load keeps the collection it was
		// started for.
		private final Map<BackgroundTask<FontDirectoryContent>, FontCollectionDefinition> loadingCollections = new HashMap<>();
		
		private LoadFontsCommand(final UserPrompter userPrompter, final Value<FontCollectionsModel> model, 
				final Bean<FontCollectionDefinition> fontCollection, Bean<LoadFontWorker> loadFontsWorker,
				final Bean<FontPreferences> preferences,final Value<Boolean> enabled) {
			// The command is enabled only when all of these hold: the caller allows it, a model
			// exists, the collection is of DATABASE type, no load is already running for it, and
			// preferences exist.
			super(Expression.and(
					enabled,
					Expression.isNotNull(model), 
					Expression.equal(fontCollection.getProperty(FontCollectionDefinition.TYPE), 
							Expression.constant(FontCollectionType.DATABASE)),
					Expression.isNull(loadFontsWorker),
					Expression.isNotNull(preferences)));
			
			this.fontCollection = fontCollection;
			this.model = model;
			this.preferences = preferences;
			this.userPrompter = userPrompter;
		}
		
		
		@Override
		protected LoadFontWorker executeImpl() {
			// The prompt starts in the last chosen directory. A null or empty saved path leaves
			// the prompt's default in place.
			FontDirectoryChooserPrompt prompt = new FontDirectoryChooserPrompt();
			FontPreferences prefs = preferences.getValue();
			String existingPath = prefs.getFontDirectory();
			if (existingPath != null && !existingPath.isEmpty()) {
				prompt.setFile(new File(existingPath));
			}
			userPrompter.prompt(prompt);
			// On cancel no task is started and the saved directory is left unchanged.
			if (prompt.getResult() != PromptResult.OK) {
				return null;
			}
			// The choice is saved before the load starts, so the next prompt opens there even if
			// this load fails.
			prefs.setFontDirectory(prompt.getFile().getAbsolutePath());
			// The definition is captured now because the selection may change while the load runs.
			FontCollectionDefinition loadingCollection = fontCollection.getValue();
			// The model starts the load under this collection's id for the chosen directory and
			// returns the worker.
			LoadFontWorker worker = model.getValue().loadFontDirectory(loadingCollection.getId(), prompt.getFile());
			// Keyed by worker, so succeeded can map the finished task back to the definition
			// captured above.
			loadingCollections.put(worker, loadingCollection);
			return worker;
		}
		
		@Override
		protected void succeeded(FontDirectoryContent result) {
			// The load reported here is the only listed one that has succeeded; done unlists each.
			FontCollectionDefinition def = null;
			for (Map.Entry<BackgroundTask<FontDirectoryContent>, FontCollectionDefinition> e : loadingCollections.entrySet()) {
				if (e.getKey().getState() == TaskState.SUCCEEDED) {
					def = e.getValue();
				}
			}
			// replace any previously loaded fonts and aliases with the new directory's content
			def.getFonts().clear();
			// Each fonts.dir entry becomes one FontModel that carries the entry's file name and
			// XLFD names, plus the hash stored under that same file name in the result.
			for (FontsDir.Entry e : result.fontsDir.getEntries()) {
				FontModel font = new FontModel();
				font.setName(e.getFileName());
				font.getXlfds().addAll(e.getXlfds());
				font.setFontHash(result.fontHashes.get(e.getFileName()));
				def.getFonts().add(font);
			}
			// Aliases are rebuilt the same way from the fonts.alias entries, as alias name to font
			// name pairs.
			def.getAliases().clear();
			for (FontsAli.Entry e : result.fontsAli.getEntries()) {
				FontAliasModel alias = new FontAliasModel();
				alias.setAlias(e.getAlias());
				alias.setName(e.getFontName());
				def.getAliases().add(alias);
			}
			// Copies the fonts.alias file-name-aliases flag into the definition.
			def.setFileNameAliases(result.fontsAli.isFileNameAliases());
		}
		
		@Override
		protected void failed(RXError error) {
			// A failed load only shows the error and leaves the definition's fonts and aliases as
			// they were.
			userPrompter.prompt(new MessagePrompt(error));
		}

		@Override
		protected void done(BackgroundTask<FontDirectoryContent> worker) {
			// Removing the finished task here keeps the map from growing and keeps succeeded from
			// seeing tasks from earlier runs.
			loadingCollections.remove(worker);
		}
	}
}
