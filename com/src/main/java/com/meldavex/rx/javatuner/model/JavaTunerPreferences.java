package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.model.prefs.HelpPreferences;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Top-level Java Tuner preferences. All other preferences in the model are carried through here. This is the
 * same object that must call <code>load()</code> and <code>save()</code> during start-up and shutdown respectively.
 */
public class JavaTunerPreferences extends AbstractBean {

	public static final Property<JavaTunerPreferences, Rectangle> FRAME_RECTANGLE
			= Property.get(JavaTunerPreferences.class, Rectangle.class, "frameRectangle");
	public static final Property<JavaTunerPreferences, Rectangle> ADD_ARGUMENT_RECTANGLE
			= Property.get(JavaTunerPreferences.class, Rectangle.class, "addArgumentRectangle");
	public static final Property<JavaTunerPreferences, HelpPreferences> HELP_PREFERENCES
			= Property.get(JavaTunerPreferences.class, HelpPreferences.class, "helpPreferences");

	/**
	 * May be null. It is passed unchanged to PreferencesSupport on every load and save.
	 */
	@Nullable
	private final Preferences basePreferences;

	//	And here are the actual properties, some of which are stored as preferences.
	@NotNull
	private Rectangle frameRectangle;
	@NotNull
	private Rectangle addArgumentRectangle;
	@NotNull
	private final HelpPreferences helpPreferences;

	/**
	 * Creating a preferences object is a one-time operation. This creates the in-memory tree of preferences objects, but
	 * none of the values from persisted state are recalled here.
	 *
	 * @param basePreferences Node to store all data in this object graph under.
	 * @param initialFrameRectangle Rectangle to use for frame sizing before loading, as we require a value for this be
	 * provided before constructing the Frame for it.
	 */
	public JavaTunerPreferences(@Nullable Preferences basePreferences, @NotNull Rectangle initialFrameRectangle) {
		this.basePreferences = basePreferences;
		// This value is used until load() replaces it with a stored one, so the frame can be sized
		// before any preferences are read.
		this.frameRectangle = initialFrameRectangle;
		// Zero-sized placeholder until load() supplies the stored dialog bounds.
		this.addArgumentRectangle = new Rectangle(0, 0, 0, 0);
		this.helpPreferences = new HelpPreferences();
	}

	/**
	 * Frame rectangle, i.e. size and location of the primary window in this application.
	 * @return Window frame size and location
	 */
	@NotNull
	public final Rectangle getFrameRectangle() {
		return frameRectangle;
	}

	public final void setFrameRectangle(@NotNull Rectangle frameRectangle) {
		// No event is fired when the new rectangle equals the current one. The old value is
		// captured before assignment so that listeners receive both the old and the new rectangle.
		if (!equals(this.frameRectangle, frameRectangle)) {
			Rectangle old = this.frameRectangle;
			this.frameRectangle = frameRectangle;
			firePropertyChange(FRAME_RECTANGLE, old, this.frameRectangle);
		}
	}

	/**
	 * Size and location of a the dialog box for adding a new argument to an argument list.
	 * @return Dialog frame size and location
	 */
	@NotNull
	public final Rectangle getAddArgumentRectangle() {
		return addArgumentRectangle;
	}

	public final void setAddArgumentRectangle(@NotNull Rectangle addArgumentRectangle) {
		if (!equals(this.addArgumentRectangle, addArgumentRectangle)) {
			Rectangle old = this.addArgumentRectangle;
			this.addArgumentRectangle = addArgumentRectangle;
			firePropertyChange(ADD_ARGUMENT_RECTANGLE, old, this.addArgumentRectangle);
		}
	}

	public final @NotNull HelpPreferences getHelpPreferences() {
		return helpPreferences;
	}

	/**
	 * Load necessary property settings from the specified preferences nodes and child nodes
	 */
	public final void load() {
		// Reads persisted values into this bean, replacing the construction-time values. Call once
		// at start-up, after construction.
		PreferencesSupport ps = new PreferencesSupport(basePreferences);
		ps.readAllProperties(this);
	}

	/**
	 * Write all the preferences to the save destination.
	 */
	public final void save() {
		// Writes the current property values under basePreferences for the next start-up.
		PreferencesSupport ps = new PreferencesSupport(basePreferences);
		ps.writeAllProperties(this);
	}
}
