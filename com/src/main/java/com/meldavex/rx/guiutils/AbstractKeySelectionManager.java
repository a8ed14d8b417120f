package com.meldavex.rx.guiutils;

import java.util.Locale;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

/**
 * A key selection manager that selects the next item in a combo box, after the current selection and wrapping around to
 * the start, whose string representation begins with the typed key.
 */
public abstract class AbstractKeySelectionManager implements JComboBox.KeySelectionManager
{
	/**
	 * {@inheritDoc}
	 */
	public int selectionForKey(char typedKey, @NotNull ComboBoxModel aModel)
	{
		// -1 means nothing is selected, so the forward scan starts at index 0 and the wrap-around
		// scan runs zero times.
		int currentSelectionIndex = -1;
		
		final Object selectedItem = aModel.getSelectedItem();

		// First find the current selection
		if (selectedItem != null)
		{
			for (int index = 0, count = aModel.getSize(); index < count; index++)
			{
				if (selectedItem.equals(aModel.getElementAt(index)))
				{
					currentSelectionIndex = index;
					break;
				}
			}
		}

		// The typed key is lower-cased with the same default locale as the element strings below,
		// so matching ignores case.
		typedKey = ("" + typedKey).toLowerCase(Locale.getDefault()).charAt(0);

		// Now look for the next index that matches the typed key, starting at the index right after the current
		// selection
		for (int index = currentSelectionIndex + 1, count = aModel.getSize(); index < count; index++)
		{
			Object elem = aModel.getElementAt(index);

			// Null elements, null strings and empty strings are skipped and can never be chosen.
			if (elem != null && elementToString(elem) != null)
			{
				String str = elementToString(elem).toLowerCase(Locale.getDefault());
				if (str.length() > 0 && str.charAt(0) == typedKey)
				{
					return index;
				}
			}
		}

		// The wrap-around pass stops before the current selection. If the selected item is the
		// only match, the result is -1.
		for (int index = 0; index < currentSelectionIndex; index++)
		{
			Object elem = aModel.getElementAt(index);

			if (elem != null && elementToString(elem) != null)
			{
				String str = elementToString(elem).toLowerCase(Locale.getDefault());
				if (str.length() > 0 && str.charAt(0) == typedKey)
				{
					return index;
				}
			}
		}
		// -1 tells the combo box that no item matches the key.
		return -1;
	}

	/**
	 * Returns a string suitable for checking character key matches to select items.
	 * @param obj An object from the combo box.
	 * @return A string representation of obj
	 */
	public abstract String elementToString(Object obj);
}
