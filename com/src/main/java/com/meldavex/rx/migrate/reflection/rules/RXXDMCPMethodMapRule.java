/*
 * Turns a numeric XDMCP method code from the source map into an XDMCPType and hands it to the
 * element's setter through MappedObjectRule. create builds a fresh code table on each call,
 * mapping "1", "2" and "3" to DIRECT, INDIRECT and BROADCAST.
 */
package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.migrate.rules.MappedObjectRule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RXXDMCPMethodMapRule<E extends RXXDMCPMethodMapRule> extends MappedObjectRule<XDMCPType,E> {

	public static RXXDMCPMethodMapRule<RXXDMCPMethodMapRule> create(@NotNull Map<String, String> map, @NotNull String key,
																	@NotNull Object element, @NotNull String elementProperty) {
		return new RXXDMCPMethodMapRule<RXXDMCPMethodMapRule>(map, key, element, elementProperty, getMethodMap());
	}

	@NotNull
	private static Map<String, XDMCPType> getMethodMap() {
		Map<String, XDMCPType> methodMap = new HashMap<String, XDMCPType>();
		methodMap.put("1", XDMCPType.DIRECT);
		methodMap.put("2", XDMCPType.INDIRECT);
		methodMap.put("3", XDMCPType.BROADCAST);
		return methodMap;
	}

	private RXXDMCPMethodMapRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element,
								 @NotNull String elementProperty, @NotNull Map<String, XDMCPType> translationMap) {

		super(map, key, element, elementProperty, translationMap, XDMCPType.class);

	}

	public XDMCPType getXDMCPType() {
		return mappedObject;
	}

	@Override
	public void validate() throws ValidationException {
		super.validate();
		// mappedObject stays null when the value is absent or is not one of the three codes, for
		// example "4", so such input fails validation here.
		if(null == mappedObject)
			throw new ValidationException("unsupported XDMCP method: " + value);
	}

}
