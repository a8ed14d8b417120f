package com.meldavex.rx.guiutils;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the information that comes from a string value containing mnemonics.  Mnemonic identifiers inside of the
 * text (e.g. "&amp;File") will be stripped from the produced text (e.g. "File") and the key and index of the mnemonic
 * will be identified by return value methods.
 */
public class MnemonicString
{
	/**
	 * Parses the given string and constructs a new instance.
	 * @param text The text in which to search for mnemonics (denoted by the '&amp;' character)
	 * @return A new MnemonicString with any data parsed from the text. 
	 * If no mnemonic was found, zero will be used for the mnemonic and -1 for the index.
	 */
	@NotNull
	public static MnemonicString parse(String text)
	{
		// These defaults mean no mnemonic and are returned when no '&' is followed by a letter.
		int mnemonicKey = 0;
		int mnemonicIndex = -1;
		
		if (text.contains("&"))
		{
			final StringBuilder sb;
			boolean done = false;
			sb = new StringBuilder(text);
			for(int i = 0;i < sb.length();i++)
			{
				// A trailing '&' has no following character and is kept as is.
				if (sb.charAt(i) == '&' && i + 1 < sb.length())
				{
					// Deleting shifts the next character to i, and the loop's i++ then skips it.
					// So "&&" becomes a literal '&', e.g. "Save && Exit" gives "Save & Exit".
					sb.deleteCharAt(i);
					
					// Only a letter can become the mnemonic; "&1" just drops the '&'.
					if (sb.charAt(i) != '&' && Character.isLetter(sb.charAt(i)))
					{
						// The first letter wins, but later '&'s are still removed, e.g. "&A&B"
						// gives "AB" with index 0.
						if (!done)
						{
							final StringBuilder keyDesc = new StringBuilder();
							keyDesc.append("VK_");
							keyDesc.append(sb.charAt(i));
							// A lower-case letter maps to its upper-case field, e.g. 'f' gives
							// "VK_F". A letter with no such field gives key 0 but still records
							// the index.
							mnemonicKey = keyDescToKeyCode(keyDesc.toString().toUpperCase());
							// The index is into the stripped text, because the '&' before it is
							// already deleted.
							mnemonicIndex = i;
							done = true;
						}
					}
				}
			}
			text = sb.toString();
		}
		return new MnemonicString(text, mnemonicKey, mnemonicIndex);
	}
	/**
	 * Gets the key code value for the given {@link KeyEvent} field name
	 * @param key The name of a key code field of {@link KeyEvent} (e.g. "VK_F")
	 * @return The key code, or zero if there is no such field
	 */
	private static int keyDescToKeyCode(String key)
	{
		try
		{
			// getInt(null) reads the static field of that name.
			return KeyEvent.class.getDeclaredField(key).getInt(null);
		}
		catch (NoSuchFieldException | IllegalAccessException e)
		{
			//ignore... this shouldn't occur.
		}
		return 0;//VK_UNKNOWN
	}
	
	/**
	 * All conversions to text should use this member.
	 */
	private final String text;
	/**
	 * The key code for the mnemonic.
	 */
	private final int mnemonicKey;
	/**
	 * The position of the mnemonic in the string
	 */
	private final int mnemonicIndex;
	/**
	 * 
	 * @param text The text of the string
	 * @param mnemonicKey The virtual key code returned by {@link KeyEvent}
	 * @param mnemonicIndex The index of the mnemonic key in the string
	 */
	public MnemonicString(String text, int mnemonicKey, int mnemonicIndex)
	{
		this.text = text;
		this.mnemonicKey = mnemonicKey;
		this.mnemonicIndex = mnemonicIndex;
	}
	
	/**
	 * @return the text
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * @return the mnemonicKey
	 */
	public int getMnemonicKey()
	{
		return mnemonicKey;
	}

	/**
	 * @return the mnemonicIndex
	 */
	public int getMnemonicIndex()
	{
		return mnemonicIndex;
	}

	public void imbue(JLabel label)
	{
		// The text is set before the index because Swing rejects a displayed mnemonic index
		// outside -1 to length-1 of the current text. The defaults of key 0 and index -1 show no
		// mnemonic.
		label.setText(text);
		label.setDisplayedMnemonic(mnemonicKey);
		label.setDisplayedMnemonicIndex(mnemonicIndex);
	}
	public void imbue(JToggleButton button)
	{
		// The text is set before the index because Swing validates the index against the current
		// text length.
		button.setText(text);
		button.setMnemonic(mnemonicKey);
		button.setDisplayedMnemonicIndex(mnemonicIndex);
	}
}
