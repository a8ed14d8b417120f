package com.meldavex.rx.guiutils;

import java.awt.event.KeyEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/**
 * An implementation of AbstractAction which specifies constructors for providing localized properties.
 */
public abstract class LocalizedAbstractAction extends AbstractAction
{
	/**
	 * The extension that is appended to resource keys to denote the short description (tip)
	 */
	public static final String TIP_EXTENSION = ".tip";

	/**
	 * The extension that is appended to identify the mnemonic key string.
	 */
	public static final String MNEMONIC_EXTENSION = ".mnemonic";

	/**
	 * The extension that is appended to identify the index of the mnemonic key in the string
	 */
	public static final String MNEMONIC_INDEX_EXTENSION = ".mnemonic_index";

	/**
	 * Creates and configures the action with the given resource bundle, and looks up the value of the resource with the
	 * given key string
	 * @param bundle The resource bundle to use.  
	 * @param actionKey The name of the resource that indicates which action properties are to be established.
	 */
	public LocalizedAbstractAction(@Nullable ResourceBundle bundle, @Nullable String actionKey)
	{
		this(bundle, actionKey, null);
	}

	/**
	 * Creates and configures the action with the given resource bundle, looks up the value of the resource with the
	 * given key string, and sets the given icon for the action.  Any parameter may be null and will be handled gracefully
	 * as necessary.
	 * @param bundle The resource bundle to use.  
	 * @param actionKey The name of the resource that indicates which action properties are to be established.
	 * @param icon The icon to use on this action.
	 */
	public LocalizedAbstractAction(@Nullable ResourceBundle bundle, @Nullable String actionKey, @Nullable Icon icon)
	{
		// A null bundle or key sets no properties, but the icon is still applied.
		setActionKeyProperties(bundle, actionKey);
			
		if (icon != null)
			putValue(SMALL_ICON, icon);
	}

	/**
	 * Allows descendants to look up properties for other action keys.
	 * @param bundle The resource bundle to use. May be null in which case this is a no-op.
	 * @param actionKey The name of the resource that indicates which action properties are to be established.  May be null
	 * in which case this is a no-op.
	 */
	protected void setActionKeyProperties(ResourceBundle bundle, String actionKey)
	{
		if (bundle != null && actionKey != null)
		{
			// These are cleared first so values from an earlier key do not linger when a
			// descendant reapplies with another key.
			putValue(SHORT_DESCRIPTION, null);
			putValue(MNEMONIC_KEY, null);
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, null);

			// The name resource is required. A missing one throws MissingResourceException out of
			// the constructor, unlike the optional tip and mnemonic below.
			String nameString = bundle.getString(actionKey);
			// Remove any mnemonic characters so we don't have them show up in the tool tips.
			//
			nameString = stripMnemonic(nameString);
			// stripMnemonic may already have set MNEMONIC_KEY and its index from an '&' in the
			// name. The explicit mnemonic resources below replace them.
			putValue(NAME, nameString);
			
			try
			{
				// The tip key is the action key plus ".tip", e.g. "open" gives "open.tip".
				String tip = bundle.getString(actionKey + TIP_EXTENSION);

				putValue(SHORT_DESCRIPTION, tip);
			}
			catch (MissingResourceException ignored)
			{
				// It's ok, the action just might not have a short description
			}

			try
			{
				// The mnemonic resource names a KeyEvent field such as "VK_O".
				String keyDesc = bundle.getString(actionKey + MNEMONIC_EXTENSION);
				int keyCode = keyDescToKeyCode(keyDesc);
				// The key is stored before the index is read, so a missing or non-numeric index
				// leaves the new key set with the index left from the name, or null.
				putValue(MNEMONIC_KEY, keyCode);
				String charIndex = bundle.getString(actionKey + MNEMONIC_INDEX_EXTENSION);
				int position = Integer.parseInt(charIndex);

				putValue(DISPLAYED_MNEMONIC_INDEX_KEY, position);
			}
			catch(MissingResourceException | NoSuchFieldException | IllegalAccessException | NumberFormatException ignored)
			{
				// It's ok -- the action just might not have an explicit mnemonic
			}
		}		
	}
	
	/**
	 * Strips the mnemonic characters(s) identified by the character(s) following a '&amp;' character and sets the value
	 * of the new mnemonic and index.  The '&amp;' characters are always stripped from the name.
	 * @param name The name string from the resource value.
	 * @return The name with the '&amp;' characters stripped from it.
	 */
	private String stripMnemonic(String name)
	{
		// A name without '&' passes through unchanged and leaves the mnemonic values as cleared by
		// the caller.
		if (name.contains("&"))
		{
			MnemonicString mStr = MnemonicString.parse(name);
			putValue(MNEMONIC_KEY, mStr.getMnemonicKey());
			putValue(DISPLAYED_MNEMONIC_INDEX_KEY, mStr.getMnemonicIndex());
			return mStr.getText();
		}
		return name;
	}
	
	private int keyDescToKeyCode(String key)
	throws NoSuchFieldException, IllegalAccessException
	{
		// getInt(null) reads a static field, e.g. "VK_O" gives KeyEvent.VK_O. An unknown name
		// throws NoSuchFieldException, which the caller treats as no mnemonic.
		return KeyEvent.class.getDeclaredField(key).getInt(null);
	}

	/**
	 * Override clone as a covariant return to support cloning subclasses of this class.
	 * {@inheritDoc}
	 */
	@Override
	public LocalizedAbstractAction clone() throws CloneNotSupportedException
	{
		// The covariant return lets subclasses clone without a cast to AbstractAction.
		return (LocalizedAbstractAction)super.clone();
	}
}
