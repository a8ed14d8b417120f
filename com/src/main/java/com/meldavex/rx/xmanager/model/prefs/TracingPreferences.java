/*
 * Keeps the trace dialog bounds, a trace directory and a trace file name as bound bean properties.
 * Each setter fires a change event through its Property constant only when the value really
 * changes. load and save pass the whole bean to PreferencesSupport against a Preferences node,
 * overriding or persisting the constructor's defaults.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class TracingPreferences extends AbstractBean implements Persistable {

	// //////////////////////////////////////////////////////////////////////
	// Properties
	private Rectangle traceDialogRect;
	/**
	 * Directory and file name are kept apart, so changing one leaves the other as it was.
	 */
	private String traceDirectory;
	private String traceFileName;

	/**
	 * Each name string matches its field name exactly, so renaming one requires renaming the
	 * other.
	 */
	public static final Property<TracingPreferences, Rectangle> TRACE_DIALOG_RECT =
			Property.get(TracingPreferences.class, Rectangle.class, "traceDialogRect");
	public static final Property<TracingPreferences, String> TRACE_DIRECTORY =
			Property.get(TracingPreferences.class, String.class, "traceDirectory");
	public static final Property<TracingPreferences, String> TRACE_FILENAME =
			Property.get(TracingPreferences.class, String.class, "traceFileName");

	// //////////////////////////////////////////////////////////////////////
	// Constructor
	
	public TracingPreferences()
	{
		traceDialogRect = new Rectangle(0, 0, 0, 0);
		// The default directory comes from FileChooserUtil at construction time, before any load.
		traceDirectory = FileChooserUtil.getDefaultSaveFolder();
		// Default file name, kept until loaded or set.
		traceFileName = "trace.trc";
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Getters/Setters

	public final Rectangle getTraceDialogRect() {
		// Returns the stored Rectangle itself, so in-place edits bypass change events.
		return traceDialogRect;
	}

	public final void setTraceDialogRect(Rectangle traceDialogRect) {
		// Unchanged values are skipped via the bean's equals, so setting an equal rectangle
		// notifies no one.
		if (!equals(this.traceDialogRect, traceDialogRect)) {
			Rectangle temp = this.traceDialogRect;
			this.traceDialogRect = traceDialogRect;
			firePropertyChange(TRACE_DIALOG_RECT, temp, this.traceDialogRect);
		}
	}
	
	public final String getTraceDirectory() {
		return traceDirectory;
	}
	
	public final void setTraceDirectory(String traceDirectory) {
		// String values are compared the same way, so an equal directory string fires nothing.
		if (!equals(this.traceDirectory, traceDirectory)) {
			String temp = this.traceDirectory;
			this.traceDirectory = traceDirectory;
			firePropertyChange(TRACE_DIRECTORY, temp, this.traceDirectory);
		}
	}
	
	public final String getTraceFileName() {
		return traceFileName;
	}
	
	public final void setTraceFileName(String traceFileName) {
		// The old name is kept in temp so the event can carry it alongside the new one.
		if (!equals(this.traceFileName, traceFileName)) {
			String temp = this.traceFileName;
			this.traceFileName = traceFileName;
			firePropertyChange(TRACE_FILENAME, temp, this.traceFileName);
		}
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Persistable implementation
	@Override
	public void load(Preferences node) {
		// Reads every property of this bean from the node, replacing the defaults.
		PreferencesSupport ps = new PreferencesSupport(node);
      ps.readAllProperties(this);
	}

	@Override
	public void save(Preferences node) {
		// Writes every property of this bean to the node.
		PreferencesSupport ps = new PreferencesSupport(node);
      ps.writeAllProperties(this);
	}
}
