/*
 * Builds the launch-item selection dialog. The constructor stores the source list, destination
 * list and preferences, and createPresentation later passes them, with the dialog's close command,
 * to a new SelectLaunchItemsPresentation. That presentation's OK command copies each selected
 * source reference into the destination list, then runs the close command.
 */
package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.component.AbstractDialogComponent;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.prefs.LaunchGroupPanePreferences;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

/**
 * Dialog component for selecting the launch items.
 */
public class SelectLaunchItemsDialogComponent extends AbstractDialogComponent<SelectLaunchItemsPresentation> {

	/**
	 * Create a new instance.
	 *
	 * @param sourceList The source list.
	 * @param destinationList The destination list.
	 * @param preferences The launch group pane preferences.
	 * @param enabled The enabled state.
	 */
	public SelectLaunchItemsDialogComponent(final ObservableList<ModelReference<AbstractIdentifiableModel>> sourceList,
	                                        final MutableList<ModelReference<AbstractIdentifiableModel>> destinationList,
	                                        final Bean<LaunchGroupPanePreferences> preferences,
	                                        final Value<Boolean> enabled) {
		// The enabled value goes to the base dialog component; the other arguments are kept so
		// that each createPresentation call can pass them on.
		super(enabled);
		this.sourceList = sourceList;
		this.destinationList = destinationList;
		this.preferences = preferences;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override protected SelectLaunchItemsPresentation createPresentation() {
		// The destination list is handed over as the same reference, so items chosen in the dialog
		// land directly in the caller's list.
		return new SelectLaunchItemsPresentation(getCloseCommand(), sourceList, destinationList, preferences);
	}

	private final ObservableList<ModelReference<AbstractIdentifiableModel>> sourceList;
	private final MutableList<ModelReference<AbstractIdentifiableModel>> destinationList;
	private final Bean<LaunchGroupPanePreferences> preferences;
}
