package com.meldavex.rx.migrate.reflection.rules;

import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.RequiredStringRule;
import com.meldavex.rx.migrate.util.Migrator;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This rule generates the value for the setName(String value) method of a session migrated
 * from an .rxc or .rxs file: the file name with the suffix stripped, passed to
 * Migrator.generateMigratedSessionName.
 */
public class SessionMigratedFromRXFileNameRule<E extends SessionMigratedFromRXFileNameRule> extends RequiredStringRule<E> {

	public SessionMigratedFromRXFileNameRule(@NotNull Map<String, String> map, @NotNull Object element) {
		super(map, "FileName", element, "setName");
	}

	@Override
	public void setProperty() throws AssignmentException {
		// A null FileName value means setName is never called for this session.
		if(null != value) {
			// Both suffixes are stripped in turn, so .rxc and .rxs files give the base name before
			// it is passed to generateMigratedSessionName.
			value = Migrator.stripSuffix(value, ".rxc");
			value = Migrator.stripSuffix(value, ".rxs");
			value = Migrator.generateMigratedSessionName(value);
			super.setProperty();
		}
	}

}
