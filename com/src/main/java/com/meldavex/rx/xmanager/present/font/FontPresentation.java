/*
 * Drives the font collections editor: a selectable list over the model's collections, a bean that
 * follows the selected definition, and one sub-presentation for each collection type. All three
 * sub-presentations share the same selected-definition bean, so changing the selection rebinds
 * every one of them, and each is enabled only while the selected type matches its kind: DIRECTORY,
 * DATABASE or SERVER. Commands add server or file-set collections, delete, and reorder the list.
 * Adding and deleting are blocked while a font load runs for the selected collection, which is
 * read from the file-set presentation's worker bean.
 */
package com.meldavex.rx.xmanager.present.font;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.ListComponent;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.ListMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.ListMoveUpCommand;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.xmanager.bind.presentation.BeanListNewCommand;
import com.meldavex.rx.xmanager.bind.presentation.BeanListTrashCommand;
import com.meldavex.rx.xmanager.model.factory.FontCollectionDefinitionFactory;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.font.FontCollectionsModel;
import com.meldavex.rx.xmanager.model.prefs.FontPreferences;
import com.meldavex.rx.xmanager.present.NameFactory;

import java.util.ResourceBundle;

public class FontPresentation {
	private final UserPromptManager userPromptManager;
	private final Bean<FontPreferences> preferences;
	private final ListSelection<FontCollectionDefinition> selection;
	private final ListComponent<FontCollectionDefinition> fontCollectionList;
	private final Value<FontCollectionType> selectedType;
	private final Value<String> selectedName;
	private final BuiltInFontCollectionPresentation builtInFontCollectionPresentation;
	private final FontFileSetCollectionPresentation fontFileSetCollectionPresentation;
	private final FontServerCollectionPresentation fontServerCollectionPresentation;
	private final Command<Void> addCommand;
	private final Command<FontCollectionDefinition> addFontServerCommand;
	private final Command<FontCollectionDefinition> addFontFileSetCommand;
	private final Command<Void> deleteCommand;
	private final Command<Void> upCommand;
	private final Command<Void> downCommand;
	
	@SuppressWarnings("unchecked")
	public FontPresentation(final UserPromptManager userPromptManager, Bean<FontCollectionsModel> bean, 
			final Bean<FontPreferences> preferences, final Value<Boolean> enabled) {
		this.userPromptManager = userPromptManager;
		this.preferences = preferences;
		Value<MutableList<FontCollectionDefinition>> list = 
			bean.getProperty(FontCollectionsModel.FONT_COLLECTION_LIST);
		selection = BasicListSelection.create(list, true);
		fontCollectionList = ListComponent.create(selection, enabled);
		// A read-only view of the selected definition feeds the type, the name and the
		// sub-presentations. The mutable holder built further down wraps the same selection for
		// the commands that write the selected item.
		Bean<FontCollectionDefinition> selectedDefinition = BeanHolder.create(FontCollectionDefinition.class, selection);
		selectedType = selectedDefinition.<FontCollectionType>getProperty(FontCollectionDefinition.TYPE);
		selectedName = selectedDefinition.<String>getProperty(FontCollectionDefinition.NAME);
		// The built-in presentation is enabled only for DIRECTORY collections.
		builtInFontCollectionPresentation = new BuiltInFontCollectionPresentation(
				selectedDefinition, Expression.<FontCollectionType>equal(selectedType, 
						Expression.<FontCollectionType>constant(FontCollectionType.DIRECTORY)));
		// The file-set presentation also receives the whole model, because it reads the model's
		// load workers and starts loads through it.
		fontFileSetCollectionPresentation = new FontFileSetCollectionPresentation(userPromptManager, 
				selectedDefinition, bean, preferences, Expression.<FontCollectionType>equal(selectedType, 
						Expression.<FontCollectionType>constant(FontCollectionType.DATABASE)));
		fontServerCollectionPresentation = new FontServerCollectionPresentation(
				selectedDefinition, Expression.<FontCollectionType>equal(selectedType, 
						Expression.<FontCollectionType>constant(FontCollectionType.SERVER)));
		// The new-collection commands create blank definitions through this factory before setting
		// their fields.
		Value<FontCollectionDefinitionFactory> factory = bean.getProperty(FontCollectionsModel.FONT_COLLECTION_FACTORY);
		// The new and trash commands need to write the selected item, which the read-only bean
		// above cannot do.
		MutableBean<FontCollectionDefinition> selectedItem = MutableBeanHolder.create(FontCollectionDefinition.class, selection);
		MutableValue<Integer> selectedIndex = selection.getSelectedIndex();
		Value<Boolean> editable = 
			Expression.not(selectedItem.getProperty(FontCollectionDefinition.READONLY));
		// True only while no font load is running for the selected collection.
		Value<Boolean> notBusy = Expression.isNull(fontFileSetCollectionPresentation.getLoadFontsWorker());
		addCommand = new AddCollectionCommand(Expression.and(enabled, notBusy));
		addFontServerCommand = new AddFontServerCommand(factory, list, selectedItem, Expression.and(enabled, notBusy));
		addFontFileSetCommand = new AddFontBundleCommand(factory, list, selectedItem, Expression.and(enabled, notBusy));
		// Deleting also requires the selected collection to be editable, so read-only collections
		// cannot be removed.
		deleteCommand = BeanListTrashCommand.create(list, selectedItem, selectedIndex, Expression.and(enabled, editable, notBusy));
		// Reordering is gated only by enabled, so it stays available during a load and for
		// read-only entries.
		upCommand = new ListMoveUpCommand(list, selectedIndex, enabled);
		downCommand = new ListMoveDownCommand(list, selectedIndex, enabled);
	}
	
	protected UserPromptManager getUserPromptManager() {
		return userPromptManager;
	}
	
	public ListComponent<FontCollectionDefinition> getFontCollectionList() {
		return fontCollectionList;
	}

	public ObservableList<FontCollectionDefinition> getList() {
		return selection.getList();
	}
	
	public MutableValue<Integer> getSelectionIndex() {
		return selection.getSelectedIndex();
	}
	
	public ListSelection<FontCollectionDefinition> getSelection() {
		return selection;
	}
	
	public Value<FontCollectionType> getSelectedType() {
		return selectedType;
	}
	
	public Value<String> getSelectedName() {
		return selectedName;
	}
	
	public BuiltInFontCollectionPresentation getBuiltInFontCollectionPresentation() {
		return builtInFontCollectionPresentation;
	}
	
	public FontFileSetCollectionPresentation getFontFileSetCollectionPresentation() {
		return fontFileSetCollectionPresentation;
	}
	
	public FontServerCollectionPresentation getFontServerCollectionPresentation() {
		return fontServerCollectionPresentation;
	}
	
	public Bean<FontPreferences> getPreferences() {
		return preferences;
	}

	public Command<FontCollectionDefinition> getAddFontFileSetCommand() {
		return addFontFileSetCommand;
	}

	public Command<FontCollectionDefinition> getAddFontServerCommand() {
		return addFontServerCommand;
	}

	public Command<Void> getAddCommand() {
		return addCommand;
	}
	
	public Command<Void> getDeleteCommand() {
		return deleteCommand;
	}
	
	public Command<Void> getDownCommand() {
		return downCommand;
	}

	public Command<Void> getUpCommand() {
		return upCommand;
	}

	// Placeholder command: executing it does nothing.
	private static class AddCollectionCommand extends AbstractVoidCommand {
		private AddCollectionCommand(Value<Boolean> enabled) {
			super(enabled);
		}
		
		@Override
		protected void executeImpl() {
		}
	}
	
	/**
	 * Creates a font-server collection with a localized default name that is unique within the
	 * current list.
	 */
	private static class AddFontServerCommand extends BeanListNewCommand<FontCollectionDefinition> {
		private <ListType extends MutableList<FontCollectionDefinition>> AddFontServerCommand(
				Value<FontCollectionDefinitionFactory> factory, Value<ListType> list, 
				MutableValue<FontCollectionDefinition> selectedItem, Value<Boolean> enabled) {
			super(factory, list, selectedItem, enabled);
		}
		
		@Override
		public FontCollectionDefinition create() {
			// The base definition comes from the factory. The fields below set the name, the
			// SERVER type and an empty location, so the server address field starts blank rather
			// than null.
			FontCollectionDefinition bean = super.create();
			String name = NameFactory.uniqueNameFromBasename(getList(), 
					ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").
					getString("FontCollectionsDLG_VALUE_NewFontServerTitle"), 0);
			bean.setName(name);
			bean.setType(FontCollectionType.SERVER);
			bean.setLocation("");
			return bean;
		}
	}
	
	/**
	 * Creates a font-file-set collection. Its fonts are filled in later by the load command in
	 * FontFileSetCollectionPresentation.
	 */
	private static class AddFontBundleCommand extends BeanListNewCommand<FontCollectionDefinition> {
		private <ListType extends MutableList<FontCollectionDefinition>> AddFontBundleCommand(
				Value<FontCollectionDefinitionFactory> factory, Value<ListType> list, 
				MutableValue<FontCollectionDefinition> selectedItem, Value<Boolean> enabled) {
			super(factory, list, selectedItem, enabled);
		}
		
		@Override
		public FontCollectionDefinition create() {
			FontCollectionDefinition bean = super.create();
			String name = NameFactory.uniqueNameFromBasename(getList(), 
					ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").
					getString("FontCollectionsDLG_VALUE_NewFontFileBundleTitle"), 0);
			bean.setName(name);
			// DATABASE is the type that enables the file-set presentation and its load command.
			// Unlike a server collection, the location stays null.
			bean.setType(FontCollectionType.DATABASE);
			bean.setLocation(null);
			return bean;
		}
	}
}
