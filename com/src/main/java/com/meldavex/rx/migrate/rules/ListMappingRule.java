/*
 * Builds flag objects from a separated list of names in the source map. Names found in
 * nameToTypeMap give objects built with true, in input order, and remaining default types give
 * objects built with false. execute calls convert first because validate and set read mapValue,
 * which is null until convert runs.
 */
package com.meldavex.rx.migrate.rules;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ListMappingRule<E extends ListMappingRule> implements IRule<E> {

	private static final Logger logger = LogManager.getLogger("MigrationLogger");

	@NotNull
	private final Map<String, String> map;

	@NotNull
	private final String valueSeparator;

	@NotNull
	private final String[] keys;

	@NotNull
	private final String[] defaultMapValue;

	@NotNull
	private final List defaultList;

	@NotNull
	private final Map nameToTypeMap;

	@NotNull
	private final Class typeToConstruct;

	@NotNull
	private final List resultingList;

	private String[] mapValue;
	private String convertingKey;

	public ListMappingRule(@NotNull Map<String, String> map, @NotNull String valueSeparator, @NotNull String[] keys,
						   @NotNull String[] defaultMapValue, @NotNull List defaultList,
						   @NotNull Map nameToTypeMap, @NotNull Class typeToConstruct,
						   @NotNull List resultingList) {
		this.map = map;
		this.valueSeparator = valueSeparator;
		this.keys = keys;
		this.defaultMapValue = defaultMapValue;
		// Copied because set removes named types from it, which would otherwise change the
		// caller's list.
		this.defaultList = new LinkedList(defaultList); // copy
		this.nameToTypeMap = nameToTypeMap;
		this.typeToConstruct = typeToConstruct;
		this.resultingList = resultingList;
	}

	@Override
	public void convert() {
		// With no key present the default names are used and the first key is named in log
		// messages, so keys must hold at least one entry.
		mapValue = defaultMapValue;
		convertingKey = keys[0];
		for(String key : keys) {
			String strings = map.get(key);
			if(null != strings) {
				// split treats the separator as a regular expression; with "," the value "a,b"
				// gives ["a", "b"].
				mapValue = strings.split(valueSeparator);
				convertingKey = key;
				break;
			}
		}
	}

	@Override
	public void validate() throws ValidationException {
		for(String str : mapValue) {
			// Unknown names are only logged; set skips them.
			if(null == nameToTypeMap.get(str)) {
				logger.info("unrecognized name: " + str + " while processing " + convertingKey);
			}
		}
	}

	@Override
	public void set() throws AssignmentException {
		resultingList.clear();
		for(String str : mapValue) {
			Object type = nameToTypeMap.get(str);
			if(null != type) {
				// Removing the type keeps it from being added again with false; a name listed
				// twice still yields two true objects.
				defaultList.remove(type);
				resultingList.add(createObject(type, true));
			}
		}
		for(Object type : defaultList) {
			resultingList.add(createObject(type, false));
		}
	}

	@Override
	public final E execute() throws ValidationException, AssignmentException {
		convert();
		validate();
		set();
		return (E)this;
	}

	private Object createObject(Object type, boolean value) {
		try {
			// The constructor is found by the type's first implemented interface plus primitive
			// boolean; a missing constructor or a failing call becomes an AssignmentException.
			Constructor constructor = typeToConstruct.getConstructor(new Class[]{type.getClass().getInterfaces()[0], boolean.class});
			return constructor.newInstance(type, value);
		} catch(InstantiationException | NoSuchMethodException |
					IllegalAccessException | InvocationTargetException e) {
			throw new AssignmentException(e);
		}
	}
}
