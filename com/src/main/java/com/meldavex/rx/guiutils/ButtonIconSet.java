package com.meldavex.rx.guiutils;

import javax.swing.Action;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A set of icons that can be used to imbue toolbar buttons.  Instances of this class can be used to imbue an {@link
 * Action} with icons.
 */
public class ButtonIconSet
{
	/**
	 * The icon used to indicate a "normal" button state
	 */
	public static final String SMALL_ICON = "SmallIcon";

	/**
	 * The icon used to indicate a "pressed" button state
	 */
	@NotNull
	public static final String SMALL_ICON_PRESSED = "smallIconPressed";

	/**
	 * The icon used to indicate a "disabled" button state
	 */
	public static final String SMALL_ICON_DISABLED = "smallIconDisabled";

	/**
	 * The icon used to indicate a "rollover" button state
	 */
	public static final String SMALL_ICON_ROLLOVER = "smallIconRollover";

	/**
	 * The normal icon.  Appears when the button is enabled, not pressed, and not having the cursor over it.
	 */
	private final Icon normalIcon;

	/**
	 * The pressed icon.  Appears when the button is enabled and is pressed.
	 */
	private final Icon pressedIcon;

	/**
	 * The disabled icon.  Appears when the button is disabled.
	 */
	private final Icon disabledIcon;

	/**
	 * The rollover icon.  Appears when the button is enabled, not pressed, and the cursor is over it.
	 */
	private final Icon rolloverIcon;

	/**
	 * Constructs a new <code>ButtonIconSet</code> with the given parameters.  Any of the parameters may be null and will
	 * be handled gracefully as necessary.
	 * @param normalIcon The normal icon.  Appears when the button is enabled, not pressed, and not having the cursor over
	 * it.
	 * @param disabledIcon The disabled icon.  Appears when the button is disabled.
	 * @param rolloverIcon The rollover icon.  Appears when the button is enabled, not pressed, and the cursor is over it.
	 * @param pressedIcon The pressed icon.  Appears when the button is enabled and is pressed.
	 */
	public ButtonIconSet(Icon normalIcon, Icon disabledIcon, Icon rolloverIcon, Icon pressedIcon)
	{
		// Any icon may be null; imbueAction skips null icons.
		this.disabledIcon = disabledIcon;
		this.normalIcon = normalIcon;
		this.pressedIcon = pressedIcon;
		this.rolloverIcon = rolloverIcon;
	}

	/**
	 * @return the disabledIcon
	 */
	public Icon getDisabledIcon()
	{
		return disabledIcon;
	}

	/**
	 * @return the normalIcon
	 */
	public Icon getNormalIcon()
	{
		return normalIcon;
	}

	/**
	 * @return the pressedIcon
	 */
	public Icon getPressedIcon()
	{
		return pressedIcon;
	}

	/**
	 * @return the rolloverIcon
	 */
	public Icon getRolloverIcon()
	{
		return rolloverIcon;
	}

	/**
	 * Imbue the given action with the icons in this set.
	 * @param action The action to modify
	 * @return The same Action instance passed in.
	 */
	public Action imbueAction(Action action)
	{
		// Only SMALL_ICON matches a standard Swing Action key. The pressed, disabled and rollover
		// keys are custom ones. A null icon is skipped rather than stored, so any value the action
		// already holds under that key stays.
		if (normalIcon != null)
			action.putValue(SMALL_ICON, normalIcon);
		if (pressedIcon != null)
			action.putValue(SMALL_ICON_PRESSED, pressedIcon);
		if (disabledIcon != null)
			action.putValue(SMALL_ICON_DISABLED, disabledIcon);
		if (rolloverIcon != null)
			action.putValue(SMALL_ICON_ROLLOVER, rolloverIcon);
		// The same instance is returned so the call can be chained, as in AboutAction's
		// constructor.
		return action;
	}
}
