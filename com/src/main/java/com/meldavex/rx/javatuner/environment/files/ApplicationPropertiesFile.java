package com.meldavex.rx.javatuner.environment.files;

import com.meldavex.rx.javatuner.environment.InstalledApplication;
import com.meldavex.rx.messages.RXException;

import org.jetbrains.annotations.Nullable;

public class ApplicationPropertiesFile extends JavaPropertiesFile {

	/**
	 * @param contents An encoded string consisting of newline delimited name-value pairs,
	 *                 where the name and value are separated by the equal's sign.
	 * @throws RXException thrown when given string could not be parsed as a properties file
	 */
	public ApplicationPropertiesFile(String contents) throws RXException {
		super(contents);
	}

	/**
	 * Obtain a property value for the given application
	 *
	 * @param application
	 * @param propertyName The property name
	 * @return The value, or null if it's not defined.
	 */
	public @Nullable String getProperty(InstalledApplication application, String propertyName) {
		return lookupProperty(getKey(application, propertyName));
	}

	/**
	 * Keys have the form "<constant name>.<property>", so (JavaTuner, "x") gives "JavaTuner.x".
	 */
	public static String getKey(InstalledApplication application, String propertyName) {
		return getKeyPrefix(application) + propertyName;
	}

	protected static String getKeyPrefix(InstalledApplication application) {
		return application.toString() + ".";
	}

	/**
	 * The trailing dot keeps "XManager." from matching "XManagerForDomains." keys. Only values are
	 * returned, in key enumeration order.
	 */
	public String[] getValues(InstalledApplication application) {
		return getValuesForKeyPrefix(getKeyPrefix(application));
	}
}
