/*
 * Keeps one directory string as an observable bean property and persists it through the
 * Persistable load and save methods, each of which wraps the given Preferences node in a fresh
 * PreferencesSupport. The setter fires BUILD_FONTS_DIR_DIRECTORY only when AbstractBean.equals
 * reports a difference.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.util.prefs.Preferences;

public class BuildFontsDirPreferences extends AbstractBean implements Persistable
{

	public static final Property<BuildFontsDirPreferences, String> BUILD_FONTS_DIR_DIRECTORY = Property.get(BuildFontsDirPreferences.class, String.class, "buildFontsDirDirectory");

	/**
	 * Evaluated once per instance at construction, so the default is whatever
	 * FileChooserUtil.getDefaultSaveFolder returns at that moment.
	 */
	private String buildFontsDirDirectory = FileChooserUtil.getDefaultSaveFolder();

	public final String getBuildFontsDirDirectory ()
	{
		return buildFontsDirDirectory;
	}

	public final void setBuildFontsDirDirectory (final String buildFontsDirDirectory)
	{
		if (!AbstractBean.equals (this.buildFontsDirDirectory, buildFontsDirDirectory))
		{
			final String temp = this.buildFontsDirDirectory;
			this.buildFontsDirDirectory = buildFontsDirDirectory;
			firePropertyChange (BUILD_FONTS_DIR_DIRECTORY, temp, this.buildFontsDirDirectory);
		}
	}

	@Override
	public void load (final Preferences node)
	{
		PreferencesSupport ps = new PreferencesSupport (node);
		ps.readAllProperties (this);
	}

	@Override
	public void save (final Preferences node)
	{
		PreferencesSupport ps = new PreferencesSupport (node);
		ps.writeAllProperties (this);
	}
}
