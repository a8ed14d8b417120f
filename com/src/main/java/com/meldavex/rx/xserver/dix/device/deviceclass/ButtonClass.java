package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardStateListenerNoOp;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Tracks the button state of a pointer device */
public class ButtonClass extends InputDeviceClass
{
	/**
	 * Only logical buttons 1 to 5 enter state and reach the listener. Higher logical numbers still
	 * count as physically down.
	 */
	public static final int LOGICAL_BUTTONS = 5;

	/** The set of currently depressed logical buttons */
	@NotNull
	protected final Set<ModifierKeyOrButton> state;
	/** The set of currently depressed physical buttons */
	@NotNull
	protected final BitSet down = new BitSet(256 /*start at 1*/);

	private final int numButtons;
	private int buttonsDown;

	/** An array of physical button (index) -> logical button (value) mappings */
	@NotNull
	private final int[] map = new int[256 /*start at 1*/];

	@OmitFromEqualsAndHashCode
	@NotNull
	private final Set<Event> motionNotifyCurrentFilter;

	/** A state change listener, notified when the logical button state changes */
	@NotNull
	private IXKeyboardStateListener stateListener;

	public ButtonClass(int numButtons, int[] map)
	{
		super(DeviceClass.BUTTON_CLASS);
		this.numButtons = numButtons;

		// copy in map entries -- valid buttons start at 1

		System.arraycopy(map, 1, this.map, 1, numButtons);

		buttonsDown = 0;
		state = EnumSet.noneOf(ModifierKeyOrButton.class);
		motionNotifyCurrentFilter = EnumSet.noneOf(Event.class);

		motionNotifyCurrentFilter.addAll(EventCode.MotionNotify.getFilter());

		stateListener = XKeyboardStateListenerNoOp.INSTANCE;
	}

	public int getButtonsDown()
	{
		return buttonsDown;
	}

	@NotNull
	public int[] getLogicalMap()
	{
		// Returns a 0-based copy without the unused slot. For example, numButtons 3 returns
		// map[1], map[2], map[3].
		int[] logicalMap = Arrays.copyOfRange(map, 1, numButtons+1);
		return logicalMap;
	}

	public int getNumButtons()
	{
		return numButtons;
	}

	@NotNull
	public Set<Event> getMotionNotifyCurrentFilter()
	{
		return motionNotifyCurrentFilter;
	}

	public void setStateListener(@NotNull IXKeyboardStateListener stateListener)
	{
		this.stateListener = stateListener;
	}

	/**
	 * Return composite state of keys as indicated by incoming state and internal state of device.
	 *
	 * @param modifierKeySet the state supplied by the caller
	 * @return a copy of the supplied state combined with the internal tracking state of the logical buttons
	 */
	public Set<ModifierKeyOrButton> getCompositeState(Set<ModifierKeyOrButton> modifierKeySet)
	{
		Set<ModifierKeyOrButton> result = Enumerations.copyOf(modifierKeySet, ModifierKeyOrButton.class);
		result.addAll(state);

		return result;
	}

	public boolean isNoLogicalButtonDown()
	{
		return state.isEmpty();
	}

	/**
	 * Setting a button down on pointers may change the global event filter for motion events. See protected method for
	 * details.
	 *
	 * @param physicalButton ID for the physical button - that is, the X number as provided by X protocol
	 * @return the logical button mapped to the physical button.
	 */
	public int setButtonDown(int physicalButton)
	{
		int logicalButton = map[physicalButton];

		// A repeated press of a button already down changes nothing. So buttonsDown counts
		// distinct physical buttons.
		if (!isButtonDown(physicalButton))
		{
			buttonsDown++;
			down.set(physicalButton);

			// Logical button 0 marks a disabled button. It counts as physically down but changes
			// neither state nor the motion filter.
			if (logicalButton != 0)
			{
				if (logicalButton <= LOGICAL_BUTTONS)
				{
					state.add(getEnumForLogicalButton(logicalButton));
					stateListener.buttonsChanged(state);
				}

				updateGlobalMotionFilter();
			}
		}

		return logicalButton;
	}

	@Nullable
	protected static ModifierKeyOrButton getEnumForLogicalButton(int logicalButton)
	{
		// Assumes consecutive ordinals starting at Button1. For example, logical 3 gives Button1 +
		// 2, which is Button3.
		return Enumerations.verifyEnum(ModifierKeyOrButton.class, ModifierKeyOrButton.Button1.ordinal() + logicalButton - 1);
	}

	/**
	 * Rebuilds the global motion filter from the base motion filter plus the motion events of each depressed logical
	 * button, and ButtonMotion if any button is down.
	 */
	protected void updateGlobalMotionFilter()
	{
		motionNotifyCurrentFilter.clear();
		motionNotifyCurrentFilter.addAll(EventCode.MotionNotify.getFilter());

		for (ModifierKeyOrButton eButton : ModifierKeyOrButton.AllButtonsSet)
		{
			if (state.contains(eButton))
			{
				// Button1Motion plus the button's offset from Button1. For example, Button2 gives
				// Button2Motion, which relies on both enums being ordered alike.
				motionNotifyCurrentFilter.add(getEventForModifierButton(eButton));
			}
		}

		// ButtonMotion follows the physical count, not state, so buttons mapped above 5 still
		// enable it.
		if (buttonsDown != 0)
		{
			motionNotifyCurrentFilter.add(Event.ButtonMotion);
		}
	}

	@Nullable
	protected static Event getEventForModifierButton(ModifierKeyOrButton button)
	{
		return Enumerations.verifyEnum(Event.class, Event.Button1Motion.ordinal() + (button.ordinal() - ModifierKeyOrButton.Button1.ordinal()));
	}

	/**
	 * Move just a single button to the up state. If the button is a logical button the global motion filter may have
	 * to be updated. See protected method for details.
	 *
	 * @param physicalButton identifier of the physical button the user wishes to set up
	 * @return the mapped button we are removing
	 */
	public int setButtonUp(int physicalButton)
	{
		int logicalButton = map[physicalButton];

		if (isButtonDown(physicalButton))
		{
			buttonsDown--;
			down.clear(physicalButton);

			if (logicalButton != 0)
			{
				if (logicalButton <= LOGICAL_BUTTONS)
				{
					state.remove(getEnumForLogicalButton(logicalButton));
					stateListener.buttonsChanged(state);
				}

				updateGlobalMotionFilter();
			}
		}

		return logicalButton;
	}

	/**
	 * Set map for the pointer. Fails if the map has the wrong length or would change the mapping of a button that is
	 * currently down.
	 *
	 * @param newMap the <b>X</b> number of the physical button index 0=> first button, 1=> second button physically present, etc.
	 * @return true: map was valid and applied
	 */
	public boolean didSetMap(int[] newMap)
	{
		boolean result = true;

		// newMap is 0-based with no unused slot, and its length must equal numButtons exactly.
		if (newMap.length != numButtons)
		{
			result = false;
		}
		else /* new map must agree with mappings of current logical buttons */
		{
			for (int i = 1; i <= numButtons; i++)
			{
				// newMap[i - 1] is the mapping for physical button i. A button that is down may
				// keep its mapping but not change it.
				if ((map[i] != newMap[i - 1]) && isButtonDown(i))
				{
					result = false;
					break;
				}
			}
		}

		if (result)
		{
			// All or nothing: the map is written only after every entry has passed the check.
			System.arraycopy(newMap, 0, map, 1, numButtons);
		}

		return result;
	}

	public boolean isButtonDown(int physicalButton)
	{
		return down.get(physicalButton);
	}


	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || getClass() != obj.getClass())
		{
			return false;
		}
		if (!super.equals(obj))
		{
			return false;
		}

		ButtonClass that = (ButtonClass) obj;

		return buttonsDown == that.buttonsDown
			&& numButtons == that.numButtons
			&& down.equals(that.down)
			&& state.equals(that.state)
			&& stateListener.equals(that.stateListener)
			&& Arrays.equals(map, that.map);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + state.hashCode();
		result = 31 * result + down.hashCode();
		result = 31 * result + numButtons;
		result = 31 * result + buttonsDown;
		result = 31 * result + Arrays.hashCode(map);
		result = 31 * result + stateListener.hashCode();
		return result;
	}
}
