/*
 * Holds the state of a panel for choosing one X keysym, either by picking it in a filtered combo
 * box or by pressing a key while the test field has focus, and publishes the result through the
 * xKeySym holder. The combo lists every XKeySym value, filtered by a category combo and a text
 * field through a filter value that is rebuilt whenever either input changes. addKeyEvent sets the
 * detected keysym. Listeners keep the two sources exclusive: setting one clears the other, and
 * xKeySym takes whichever was set last. List listeners drop the combo selection once filtering
 * removes it from the list.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.presentation.component.ComboComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.keymaps.VirtualKeyAndLocation;

import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;

public class ChooseXKeySymPanelPresentation {

	private final RXMsg actionMessage;
	private final ComboComponent<KeySymCategoryFilter> keySymCategoryFilterCombo;
	private final TextField textFilterField;
	private final ValueHolder<XKeySym> detectedXKeySym;
	private final ComboComponent<XKeySym> xKeySymCombo;
	private final TextField testKeyField;

	private final ValueHolder<XKeySym> xKeySym;

	public ChooseXKeySymPanelPresentation(XKeySym initialValue, RXMsg actionMessage) {
		this.actionMessage = actionMessage;
		// Output of the panel, seeded with the initial keysym and exposed through getXKeySym.
		xKeySym = ValueHolder.create(initialValue);
		testKeyField = TextField.create(ValueHolder.create(""));
		detectedXKeySym = ValueHolder.create(XKeySym.class);
		keySymCategoryFilterCombo = ComboComponent.create(ValueHolder.create(new KeySymCategoryFilter(null)), KeySymCategoryFilter.getKeySymCategoryFilters());
		textFilterField = TextField.create(ValueHolder.create(String.class));
		// The combo's list is a filtered view of all XKeySym values, and KeySymFilterValue
		// supplies the filter from the category combo and the text field.
		xKeySymCombo = ComboComponent.create(ValueHolder.create(XKeySym.class), BasicFilteredList.create(new MutableArrayList<XKeySym>(
				XKeySym.values(), "ChooseXKeySymPanelPresentation.XKeySym values"), new KeySymFilterValue(keySymCategoryFilterCombo,
				textFilterField)));
		// The initial selection is set before any listener is attached, so it neither clears the
		// detected keysym nor writes xKeySym, which already holds initialValue.
		xKeySymCombo.setValue(initialValue);
		xKeySymCombo.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getNewValue() != null && !xKeySymCombo.getList().contains(xKeySymCombo.getValue())) {
					xKeySymCombo.setValue(null); // Value removed from list
				}
			}
		});
		detectedXKeySym.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Clearing the combo fires its own listener with a null new value, which sets
				// xKeySym to null. The setValue after this block then restores the detected
				// keysym, so that assignment must come last.
				if(evt.getNewValue() != null) { // Must clear the other field
					xKeySymCombo.setValue(null);
				}
				xKeySym.setValue(detectedXKeySym.getValue());
				// Shows the detected keysym's localized name in the test field, or an empty string
				// once the detection is cleared.
				testKeyField.setValue(detectedXKeySym.getValue() == null ? "" : detectedXKeySym.getValue().localizedName);
			}
		});
		xKeySymCombo.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Clearing the detected key fires its listener, which sets xKeySym to null and
				// empties the test field. The setValue below then restores the combo value, so this order
				// must stay.
				if(evt.getNewValue() != null) { // Must clear the other field
					detectedXKeySym.setValue(null);
					testKeyField.setValue("");
				}
				xKeySym.setValue(xKeySymCombo.getValue());
			}
		});
		// Any change to the filtered list, such as typing in the text filter, re-checks that the
		// current selection is still listed.
		xKeySymCombo.getList().addListListener(new ListListener<XKeySym>() {
			@Override
			public void added(int index, XKeySym elementAdded) {
				testSelectedValue();
			}

			@Override
			public void replaced(int index, XKeySym elementAdded, XKeySym elementRemoved) {
				testSelectedValue();
			}

			@Override
			public void replaced(List<XKeySym> elementsAdded, List<XKeySym> elementsRemoved) {
				testSelectedValue();
			}

			@Override
			public void moved(int oldIndex, int newIndex) {
				testSelectedValue();
			}

			@Override
			public void removed(int index, XKeySym elementRemoved) {
				testSelectedValue();
			}

			private void testSelectedValue() {
				if(xKeySymCombo.getValue() != null && !xKeySymCombo.getList().contains(xKeySymCombo.getValue())) {
					xKeySymCombo.setValue(null); // Value removed from list
				}
			}
		});
	}

	public RXMsg getActionMessage() {
		return actionMessage;
	}

	public ComboComponent<KeySymCategoryFilter> getKeySymCategoryFilterCombo() {
		return keySymCategoryFilterCombo;
	}

	public TextField getTestKeyField() {
		return testKeyField;
	}

	public TextField getTextFilterField() {
		return textFilterField;
	}

	public ValueHolder<XKeySym> getXKeySym() {
		return xKeySym;
	}

	public ComboComponent<XKeySym> getXKeySymCombo() {
		return xKeySymCombo;
	}

	/**
	 * KEY_TYPED looks the keysym up by character, and KEY_PRESSED looks it up by virtual key and
	 * key location. A null lookup leaves the previous detection in place, and other event IDs are
	 * ignored.
	 */
	public void addKeyEvent(KeyEvent keyEvent) {
		switch(keyEvent.getID()) {
		case KeyEvent.KEY_TYPED:
			XKeySym keySym = XKeySym.getByChar(keyEvent.getKeyChar());
			if(keySym != null) {
				detectedXKeySym.setValue(keySym);
			}
			break;
		case KeyEvent.KEY_PRESSED:
			VirtualKeyAndLocation virtualKeyAndLocation = new VirtualKeyAndLocation(keyEvent);
			keySym = XKeySym.get(virtualKeyAndLocation);
			if(keySym != null) {
				detectedXKeySym.setValue(keySym);
			}
			break;
		}
	}

	/**
	 * A Value whose content is the current KeySymFilter, rebuilt from both inputs on every change.
	 * The field holds a strong reference to the listener, which is registered on the inputs only
	 * weakly.
	 */
	private static class KeySymFilterValue extends AbstractValue<Filter<XKeySym>> {
		private final PropertyChangeListener listener;
		/**
		 * Stays null until either input first fires a change, so getValue returns null before
		 * then.
		 */
		private KeySymFilter currentFilter;

		private KeySymFilterValue(final Value<KeySymCategoryFilter> keySymCategoryFilterValue, final Value<String> textFilterValue) {
			listener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					setValue(new KeySymFilter(keySymCategoryFilterValue.getValue(), textFilterValue.getValue()));
				}
			};
			WeakPropertyChangeListener.add(keySymCategoryFilterValue, listener);
			WeakPropertyChangeListener.add(textFilterValue, listener);
		}

		@Override
		public KeySymFilter getValue() {
			return currentFilter;
		}

		private void setValue(KeySymFilter newFilter) {
			// Equal filters fire nothing. For example, typing "A" and then replacing it with "a"
			// yields the same lower-cased text "a", so no change event follows.
			if(!AbstractBean.equals(currentFilter, newFilter)) {
				KeySymFilter old = currentFilter;
				currentFilter = newFilter;
				fireValueChange(old, currentFilter);
			}
		}
	}

	/**
	 * An immutable pair of category and text. The text is lower-cased once, in the US locale, so
	 * that equals and accept compare case-insensitively.
	 */
	private static class KeySymFilter implements Filter<XKeySym> {
		private final KeySymCategoryFilter keySymCategoryFilter;
		private final String textFilter;

		private KeySymFilter(KeySymCategoryFilter keySymCategoryFilter, String textFilter) {
			this.keySymCategoryFilter = keySymCategoryFilter;
			this.textFilter = (textFilter != null) ? textFilter.toLowerCase(Locale.US) : null;
		}

		@Override
		public boolean accept(XKeySym value) {
			// A keysym passes when the category filter value is null or matches its category, and
			// when the text is null, empty, or contained in its lower-cased localized name. For
			// example, the text "ret" matches a name containing "Ret".
			return (keySymCategoryFilter.getFilterValue() == null || value.category == keySymCategoryFilter.getFilterValue())
					&& (textFilter == null || textFilter.length() == 0 || value.localizedName.toLowerCase(Locale.US).contains(textFilter));
		}

		@Override
		public boolean equals(Object o) {
			if(this == o) {
				return true;
			}
			if(o == null || getClass() != o.getClass()) {
				return false;
			}

			KeySymFilter that = (KeySymFilter)o;

			// equals and hashCode cover both fields and handle null, which lets
			// KeySymFilterValue.setValue suppress duplicate filters.
			return (keySymCategoryFilter != null ? keySymCategoryFilter.equals(that.keySymCategoryFilter) : that.keySymCategoryFilter == null)
					&& (textFilter != null ? textFilter.equals(that.textFilter) : that.textFilter == null);
		}

		@Override
		public int hashCode() {
			int result = keySymCategoryFilter != null ? keySymCategoryFilter.hashCode() : 0;
			result = 31 * result + (textFilter != null ? textFilter.hashCode() : 0);
			return result;
		}
	}
}
