package com.meldavex.rx.javatuner.environment.files;

import com.meldavex.rx.messages.RXException;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * ALP Properties file.
 *
 * The JVM options are split into the argument array returned by getArgs().
 */
public class ALPPropertiesFile {
	public final static String VM_OPTIONS_KEY = "alp.java.command.options"; // jvm options
	public final static String MAIN_CLASS_KEY = "alp.main.class";
	public final static String CLASS_PATH_KEY = "alp.class.path";

	private final JavaPropertiesFile rawProperties;
	private final String[] args;

	/**
	 * Builds an ALPPropertiesFile by parsing the given contents of an ALP fill
	 *
	 * @param contents The properties file with key, equal-sign value pairs
	 * @return an instance of this class
	 * @throws RXException thrown when given string could not be parsed as a properties file
	 */
	public static ALPPropertiesFile build(String contents) throws RXException {
		JavaPropertiesFile javaPropertiesFile = new JavaPropertiesFile(contents);

		// A missing key becomes "". "".split(" ") yields one empty element, so args is never an
		// empty array.
		String alpArguments = javaPropertiesFile.lookupProperty(VM_OPTIONS_KEY);
		if (alpArguments == null) {
			alpArguments = "";
		}

		// Splits on single spaces only. "-Xms64m  -Xmx512m" gives ["-Xms64m", "", "-Xmx512m"], and
		// tabs are not separators.
		return new ALPPropertiesFile(javaPropertiesFile, alpArguments.split(" "));
	}

	/**
	 * The array is stored as given, so later changes by the caller show through.
	 */
	public ALPPropertiesFile(JavaPropertiesFile rawProperties, String[] args) {
		this.rawProperties = rawProperties;
		this.args = args;
	}

	/**
	 * Convenience method for obtaining a single argument.
	 *
	 * @param prefix
	 * @param suffix If this string is non-empty, it will be used to filter the result
	 * @return The first jvm argument with the matching prefix, or the empty string if there isn't a match
	 */
	public @NotNull String getProperty(String prefix, String suffix) {
		String result = "";
		for (String arg : args) {
			// The first match wins, and an empty suffix turns off the suffix check. Prefix "-Xmx"
			// with suffix "" returns "-Xmx512m".
			if(arg.startsWith(prefix) && (suffix.isEmpty() || arg.endsWith(suffix))) {
				result = arg;
				break;
			}
		}

		return result;
	}

	public String[] getArgs() {
		// A copy is returned so callers cannot alter the stored arguments.
		return Arrays.copyOf(args, args.length);
	}

	/**
	 * Obtain a property with the particular key.  This is the raw ALP property and not fully parsed to separate
	 * the VM options into the JVM arguments array.
	 *
	 * @param key
	 * @return The property if the key was found, else null
	 */
	public String getRawProperty(String key) {
		return rawProperties.lookupProperty(key);
	}
}
