package com.meldavex.rx.javatuner.environment.files;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.TuningLoadError;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for Java Properties files.
 *
 * Java Properties, in this context, means the property files that follow the Java properties file format as
 * defined in {@link java.util.Properties}.
 */
public class JavaPropertiesFile {
	protected final PropertyResourceBundle resources;

	/**
	 * @param contents An encoded string consisting of newline delimited name-value pairs,
	 *                 where the name and value are separated by the equal's sign.
	 * @throws RXException thrown when given string could not be parsed as a properties file
	 */
	public JavaPropertiesFile(String contents) throws RXException {
		// A null content is parsed as an empty file, so every lookup then returns null instead of
		// failing.
		if(contents == null) {
			contents = "";
		}
		try {
			StringReader reader = new StringReader(contents);
			resources = new PropertyResourceBundle(reader);
		} catch (IOException e) {
			// Only IOException from parsing is wrapped in RXException.
			throw new RXException(new TuningLoadError(), e);
		}
	}

	/**
	 * Obtain a previous set property.
	 *
	 * @param key The property name
	 * @return The string value for the key, or null if it's not defined.
	 */
	protected final @Nullable String lookupProperty(String key) {
		String result;
		try {
			// A missing key yields null instead of MissingResourceException.
			result = resources.getString(key);
		} catch (MissingResourceException ignore) {
			result = null;
		}

		return result;
	}

	protected String[] getValuesForKeyPrefix(String keyPrefix) {
		List<String> list = new ArrayList<String>();

		// getKeys defines no order, so the values do not come back in file order.
		for(Enumeration<String> e = resources.getKeys(); e.hasMoreElements(); ) {
			String key = e.nextElement();
			if(key.startsWith(keyPrefix)) {
				list.add(resources.getString(key));
			}
		}

		return list.toArray(new String[list.size()]);
	}
}
