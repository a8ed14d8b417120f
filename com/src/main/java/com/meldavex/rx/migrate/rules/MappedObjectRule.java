/*
 * String rule that translates the converted value through translationMap into an object of type E
 * and passes it by reflection to the element's setter taking eClass.
 */
package com.meldavex.rx.migrate.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappedObjectRule<E,F extends MappedObjectRule> extends SimpleStringRule<F> {

	@NotNull
	protected final Map<String, E> translationMap;

	protected E mappedObject;
	protected final Class eClass;

	public MappedObjectRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element,
							@Nullable String elementProperty, @NotNull Map<String, E> translationMap,
							@NotNull Class eClass) {
		super(map, key, element, elementProperty);

		this.translationMap = translationMap;
		this.eClass = eClass;
	}

	@Override
	public void convert() {
		super.convert();
		// A value with no map entry sets mappedObject to null, and a null value leaves it as it
		// was.
		if(null != value)
			mappedObject = translationMap.get(value);
	}

	@Override
	public void setProperty() throws AssignmentException {
		try {
			assert element != null;
			// getMethod finds only public methods whose parameter type is exactly eClass.
			Method method = element.getClass().getMethod(elementMethodName, eClass);
			method.invoke(element, mappedObject);
		} catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new AssignmentException(e);
		}
	}

}
