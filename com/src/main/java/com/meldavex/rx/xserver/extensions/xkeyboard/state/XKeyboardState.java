package com.meldavex.rx.xserver.extensions.xkeyboard.state;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbStateNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbStatePart;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.Serializable;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the state of keyboard and other modifiers, according to the XKeyboard extension.
 * It tracks the state, providing methods for updating each item, and updating any other
 * state as necessary.  It also tracks which state has changed, which is reset when
 * clearChanged is called.
 */
public class XKeyboardState implements Serializable
{
	/**
	 * Bits of all pointer buttons; setPointerButtonState rejects a mask with any other bit set.
	 */
	final private static int VALID_BUTTON_MASK = Enumerations.mask(ModifierKeyOrButton.AllButtonsSet);

	/**
	 * The highest group index allowed.
	 */
	private final int maxGroupIndex;

	/**
	 * The base modifier state (possibly more group-like)
	 */
	private byte baseMods;

	/**
	 * The latched modifier state (possibly more group-like)
	 */
	private byte latchedMods;

	/**
	 * The locked modifier state (possibly more group-like)
	 */
	private byte lockedMods;

	/**
	 * The effective modifier state (possibly more group-like)
	 */
	private byte effectiveMods;

	/**
	 * The base group.
	 */
	private short baseGroup;

	/**
	 * The latched group.
	 */
	private short latchedGroup;

	/**
	 * The locked group; the sum effective group may be out of range.
	 */
	private int lockedGroup;

	/**
	 * The effective group.
	 */
	private int effectiveGroup;

	/**
	 * The last modifiers that were used to lookup a keysym.
	 */
	private byte lookupMods;

	/**
	 * The last modifiers that were used to grab a key (always the same as lookupMods).
	 */
	private byte grabMods;

	/**
	 * The effective modifiers, with Mod2 set when the effective group is nonzero.
	 * Should only be set after the effectiveMods and effectiveGroup are updated.
	 */
	private byte compatibleEffectiveMods;

	/**
	 * The compatible lookup mods, will be the same as compatibleEffectiveMods.
	 */
	private byte compatibleLookupMods;

	/**
	 * The grab modifiers, with Mod2 set when the effective group is nonzero.
	 */
	private byte compatibleGrabMods;

	/**
	 * The mask of core pointer buttons currently pressed.
	 */
	private short pointerButtonState;

	/**
	 * The currently changed state elements.  The changes are added in when state
	 * elements are actually changed, due to user-initiated changes, and then are
	 * cleared after the state is handled.
	 */
	@NotNull
	private final EnumSet<XkbStatePart> changed;

	/**
	 * Build the state starting with all mods up.
	 * @param maxGroupIndex The highest group index allowed.
	 */
	public XKeyboardState(final int maxGroupIndex)
	{
		// All mods and groups start at zero and changed starts empty, so isDirty is false until a
		// setter changes a value.
		this.maxGroupIndex = maxGroupIndex;

		changed = EnumSet.noneOf(XkbStatePart.class);
	}

	public short getBaseGroup()
	{
		return baseGroup;
	}

	public byte getBaseMods()
	{
		return baseMods;
	}

	public byte getCompatibleEffectiveMods()
	{
		return compatibleEffectiveMods;
	}

	public byte getCompatibleGrabMods()
	{
		return compatibleGrabMods;
	}

	public byte getCompatibleLookupMods()
	{
		return compatibleLookupMods;
	}

	public int getEffectiveGroup()
	{
		return effectiveGroup;
	}

	public byte getEffectiveMods()
	{
		return effectiveMods;
	}

	public byte getGrabMods()
	{
		return grabMods;
	}

	public short getLatchedGroup()
	{
		return latchedGroup;
	}

	public byte getLatchedMods()
	{
		return latchedMods;
	}

	public int getLockedGroup()
	{
		return lockedGroup;
	}

	public byte getLockedMods()
	{
		return lockedMods;
	}

	public byte getLookupMods()
	{
		return lookupMods;
	}

	public short getPointerButtonState()
	{
		return pointerButtonState;
	}

	//TODO: Possibly move this to the keyboard class.  It doesn't seem that Xlib maintains
	//a list somewhere, it has to be computed based on the keyboard map + current lookupMods.
	public int getIndicatorState()
	{
		// Always returns 0, whatever the modifier or group state.
		return 0;//get indicator state from Keyboard
	}

	@NotNull
	public EnumSet<XkbStatePart> getChanged()
	{
		return Enumerations.copyOf(changed, XkbStatePart.class);
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}

		XKeyboardState that = (XKeyboardState)o;

		// The pending changed set takes part, so two states with equal values but different
		// unhandled changes are not equal.
		return baseGroup == that.baseGroup
				&& baseMods == that.baseMods
				&& compatibleEffectiveMods == that.compatibleEffectiveMods
				&& compatibleGrabMods == that.compatibleGrabMods
				&& compatibleLookupMods == that.compatibleLookupMods
				&& effectiveGroup == that.effectiveGroup
				&& effectiveMods == that.effectiveMods
				&& grabMods == that.grabMods
				&& latchedGroup == that.latchedGroup
				&& latchedMods == that.latchedMods
				&& lockedGroup == that.lockedGroup
				&& lockedMods == that.lockedMods
				&& lookupMods == that.lookupMods
				&& maxGroupIndex == that.maxGroupIndex
				&& pointerButtonState == that.pointerButtonState
				&& changed.equals(that.changed);

	}

	@Override
	public int hashCode()
	{
		// Must use the same fields as equals; a field added to one needs adding to the other.
		int result = maxGroupIndex;
		result = 31 * result + (int)baseMods;
		result = 31 * result + (int)latchedMods;
		result = 31 * result + (int)lockedMods;
		result = 31 * result + (int)effectiveMods;
		result = 31 * result + (int)baseGroup;
		result = 31 * result + (int)latchedGroup;
		result = 31 * result + lockedGroup;
		result = 31 * result + effectiveGroup;
		result = 31 * result + (int)lookupMods;
		result = 31 * result + (int)grabMods;
		result = 31 * result + (int)compatibleEffectiveMods;
		result = 31 * result + (int)compatibleLookupMods;
		result = 31 * result + (int)compatibleGrabMods;
		result = 31 * result + (int)pointerButtonState;
		result = 31 * result + changed.hashCode();
		return result;
	}

	/**
	 * Set the base group, which represents explicitly selected group values.
	 * Since lock, latch, and base represent keyboard group selection, the required
	 * postcondition is that the winning (effective) group is set properly, and
	 * results in state updates that follow from the new effective group state.
	 *
	 * @param baseGroup The base group.
	 */
	public void setBaseGroup(short baseGroup)
	{
		// Each setter records a change and cascades only when the value differs, so re-setting the
		// same value leaves changed untouched.
		if(this.baseGroup != baseGroup)
		{
			this.baseGroup = baseGroup;
			changed.add(XkbStatePart.GroupBase);
			updateEffectiveGroup();
		}
	}

	private void updateEffectiveGroup()
	{
		// Only sums above maxGroupIndex are wrapped; a sum at or below it, including a negative
		// one from the short fields, is stored as is.
		int newEffectiveGroup = baseGroup + latchedGroup + lockedGroup;

		if(newEffectiveGroup > maxGroupIndex)
		{
			newEffectiveGroup = applyGroupPolicy(newEffectiveGroup);
		}

		setEffectiveGroup(newEffectiveGroup);
	}

	/**
	 * Normalize the new effective group.
	 * @param newEffectiveGroup The effective group.
	 * @return The effective group, modified according to the group policy.
	 */
	private int applyGroupPolicy(int newEffectiveGroup)
	{
		//TODO: Use the base keyboard group policy rather than mod(divisor) always.

		final int divisor = maxGroupIndex + 1;
		// With maxGroupIndex 3 the divisor is 4, so a sum of 5 becomes group 1 and 4 becomes group
		// 0.
		return newEffectiveGroup % divisor;
	}

	protected final void setEffectiveGroup(int effectiveGroup)
	{
		if(this.effectiveGroup != effectiveGroup)
		{
			// Assigned before the cascade because applyEffectiveGroupToMods reads this field; the
			// three compatible values depend on the group but not on each other.
			this.effectiveGroup = effectiveGroup;
			changed.add(XkbStatePart.GroupState);
			updateCompatibleEffectiveMods(); //cascade
			updateCompatibleLookupMods();
			updateCompatibleGrabMods();
		}
	}

	private void updateCompatibleEffectiveMods()
	{
		// Depends on both effectiveMods and effectiveGroup, so it is rerun from both
		// setEffectiveMods and setEffectiveGroup.
		final byte newCompatibleEffective = applyEffectiveGroupToMods(effectiveMods);
		setCompatibleEffectiveMods(newCompatibleEffective);
	}

	private byte applyEffectiveGroupToMods(byte mods)
	{
		//TODO: Verify that this filtering should be done based on the keyboard settings
		// e.g., the keyboard map should specify this "breakout" behavior.
		if(effectiveGroup > 0)
		{
			// Any effective group above 0 ORs in the Mod2 bit; group 0 returns the mods unchanged.
			// The byte is a parameter copy, so the caller's field is not altered here.
			mods |= Enumerations.mask(ModifierKeyOrButton.Mod2);
		}
		return mods;
	}

	private void updateCompatibleLookupMods()
	{
		final byte newCompatibleLookup = applyEffectiveGroupToMods(lookupMods);
		setCompatibleLookupMods(newCompatibleLookup);
	}

	private void updateCompatibleGrabMods()
	{
		final byte newCompatibleGrab = applyEffectiveGroupToMods(grabMods);
		setCompatibleGrabMods(newCompatibleGrab);
	}


	/**
	 * Set the base modifiers state.
	 * @param baseMods modifiers.
	 */
	public void setBaseMods(byte baseMods)
	{
		if(this.baseMods != baseMods)
		{
			this.baseMods = baseMods;
			changed.add(XkbStatePart.ModifierBase);
			updateEffectiveMods();
		}
	}

	private void updateEffectiveMods()
	{
		// A modifier is effective if it is set in any of base, latched or locked; the cast is
		// needed because | yields an int.
		byte newEffectiveMods = (byte)(baseMods | latchedMods | lockedMods);
		setEffectiveMods(newEffectiveMods);
	}

	protected final void setEffectiveMods(byte effectiveMods)
	{
		if(this.effectiveMods != effectiveMods)
		{
			// Assigned before cascading, since updateLookupMods and updateCompatibleEffectiveMods
			// both read the new value.
			this.effectiveMods = effectiveMods;
			changed.add(XkbStatePart.ModifierState);
			// One base modifier change can add ModifierBase, ModifierState, LookupMods, GrabMods
			// and all three compatibility parts to changed.
			updateLookupMods();//cascade from effectiveMods
			updateCompatibleEffectiveMods();//cascade from effectiveMods
		}
	}

	private void updateLookupMods()
	{
		// Lookup mods always equal the effective mods here; grab mods in turn equal lookup mods.
		byte newLookupMods = effectiveMods;
		setLookupMods(newLookupMods);
	}

	/**
	 * Set the modifiers that are used in keysym lookup.  Generally, this will only be done
	 * internally to this state class, as part of keyboard activity.
	 * @param lookupMods The new lookup mods.
	 */
	private void setLookupMods(byte lookupMods)
	{
		if(this.lookupMods != lookupMods)
		{
			this.lookupMods = lookupMods;
			changed.add(XkbStatePart.LookupMods);
			// Grab mods must follow lookup mods before their compatible form is recomputed from
			// them.
			updateGrabMods();
			updateCompatibleLookupMods();
		}
	}

	private void updateGrabMods()
	{
		byte newGrabMods = lookupMods;//cascade from lookupMods
		setGrabMods(newGrabMods);
	}

	private void setGrabMods(byte grabMods)
	{
		if(this.grabMods != grabMods)
		{
			this.grabMods = grabMods;
			changed.add(XkbStatePart.GrabMods);
			updateCompatibleGrabMods();
		}
	}

	private void setCompatibleEffectiveMods(byte compatibleEffectiveMods)
	{
		if(this.compatibleEffectiveMods != compatibleEffectiveMods)
		{
			this.compatibleEffectiveMods = compatibleEffectiveMods;
			changed.add(XkbStatePart.CompatibilityState);
		}
	}

	private void setCompatibleGrabMods(byte compatibleGrabMods)
	{
		if(this.compatibleGrabMods != compatibleGrabMods)
		{
			this.compatibleGrabMods = compatibleGrabMods;
			changed.add(XkbStatePart.CompatibilityGrabMods);
		}
	}

	private void setCompatibleLookupMods(byte compatibleLookupMods)
	{
		if(this.compatibleLookupMods != compatibleLookupMods)
		{
			this.compatibleLookupMods = compatibleLookupMods;
			changed.add(XkbStatePart.CompatibilityLookupMods);
		}
	}

	/**
	 * Set the latched group, which represents groups selected temporarily (for one keystroke).
	 * Since lock, latch, and base represent keyboard group selection, the required
	 * postcondition is that the winning (effective) group is set properly, and
	 * results in state updates that follow from the new effective group state.
	 *
	 * @param latchedGroup The latched group.
	 */
	public void setLatchedGroup(short latchedGroup)
	{
		if(this.latchedGroup != latchedGroup)
		{
			this.latchedGroup = latchedGroup;
			changed.add(XkbStatePart.GroupLatch);
			updateEffectiveGroup();
		}
	}

	public void setLatchedMods(byte latchedMods)
	{
		if(this.latchedMods != latchedMods)
		{
			this.latchedMods = latchedMods;
			changed.add(XkbStatePart.ModifierLatch);
			updateEffectiveMods();
		}
	}

	/**
	 * Set the locked group, which represents groups selected durably - until changed manually.
	 * Since lock, latch, and base represent keyboard group selection, the required
	 * postcondition is that the winning (effective) group is set properly, and
	 * results in state updates that follow from the new effective group state.
	 *
	 * @param lockedGroup The locked group.
	 */
	public void setLockedGroup(int lockedGroup)
	{
		//Validate: does this really require that locked group is unsigned CARD8?
		if((lockedGroup & ~Mask.BYTE_MASK) != 0)
		{
			// Any bit outside Mask.BYTE_MASK, including every negative int, is rejected before any
			// state changes.
			throw new IllegalArgumentException("Invalid lockedGroup value, not CARD8: 0x"
					+ Integer.toHexString(lockedGroup));
		}

		if(this.lockedGroup != lockedGroup)
		{
			this.lockedGroup = lockedGroup;
			changed.add(XkbStatePart.GroupLock);
			updateEffectiveGroup();
		}
	}

	public void setLockedMods(byte lockedMods)
	{
		if(this.lockedMods != lockedMods)
		{
			this.lockedMods = lockedMods;
			changed.add(XkbStatePart.ModifierLock);
			updateEffectiveMods();
		}
	}


	/**
	 * @param pointerButtonState Mask of core pointer buttons.
	 */
	public void setPointerButtonState(short pointerButtonState)
	{
		if((pointerButtonState & ~VALID_BUTTON_MASK) != 0)
		{
			throw new IllegalArgumentException("Invalid mask of core pointer buttons: 0x"
					+ Integer.toHexString(pointerButtonState & Mask.SHORT_MASK));
		}

		// Pointer buttons cascade nowhere; only the PointerButtons part is recorded.
		if(this.pointerButtonState != pointerButtonState)
		{
			this.pointerButtonState = pointerButtonState;
			changed.add(XkbStatePart.PointerButtons);
		}
	}

	public boolean isDirty()
	{
		return !changed.isEmpty();
	}

	/**
	 * Reset the set of changed elements in the state.
	 */
	public void clearChanged()
	{
		// Clears only the change flags, not the values; call it after buildEvent, which reports
		// the current changed set.
		changed.clear();
	}

	public RawXkbStateNotifyEvent buildEvent(final int keycode, final int eventCode, final int majorOp, final int minorOp)
	{
		// A nonzero keycode or event code marks an event-driven notify, a nonzero major or minor
		// opcode a request-driven one; the assert only runs with assertions enabled.
		final boolean isForEvent = (keycode != 0 || eventCode != 0);
		final boolean isForRequest = (majorOp != 0 || minorOp != 0);
		assert !isForEvent || !isForRequest;

		// The keycode is cast to a byte, so only its low 8 bits are sent; 0x108 is sent as 0x08.
		return new RawXkbStateNotifyEvent(
				new RawKEY_MASK(getEffectiveMods()),
				new RawKEY_MASK(getBaseMods()),
				new RawKEY_MASK(getLatchedMods()),
				new RawKEY_MASK(getLockedMods()),
				getEffectiveGroup(), getBaseGroup(), getLatchedGroup(), getLockedGroup(),
				new RawKEY_MASK(getCompatibleEffectiveMods()),
				new RawKEY_MASK(getGrabMods()),
				new RawKEY_MASK(getCompatibleGrabMods()),
				new RawKEY_MASK(getLookupMods()),
				new RawKEY_MASK(getCompatibleLookupMods()),
				new RawSETofKEY_MASK(getPointerButtonState()),
				new RawSETofStatePart(Enumerations.mask(getChanged())),
				new RawKEYCODE((byte)keycode),
				eventCode, majorOp, minorOp);
	}

}
