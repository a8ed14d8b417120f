/*
 * Tracks which keys of a keyboard device are down and the modifier state that follows from them. A
 * flat modifier key map, holding maxKeysPerModifier keycodes for each of the eight modifiers, is
 * expanded by calculateModifierMap into a per-keycode set of modifier indices. setKeyDown and
 * setKeyUp consult that set to update per-modifier press counts and the current modifier set,
 * snapshotting the previous set first. Latching keys, when the native key handling allows
 * latching, toggle their modifier on press and are ignored on release. Modifier changes are
 * reported to a keyboard state listener, and getDownBits packs the pressed keys into a 32-byte
 * vector.
 */
package com.meldavex.rx.xserver.dix.device.deviceclass;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.device.eventprocessor.INativeKeyHandling;
import com.meldavex.rx.xserver.dix.device.eventprocessor.NativeKeyHandling;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceClass;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardStateListenerNoOp;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class KeyClass extends InputDeviceClass
{
    /**
     * Sizes every keycode-indexed table, so keycodes passed to the query and update methods must
     * lie in 0..255.
     */
    public static final int MAP_LENGTH = 256;
    /**
     * A modifier's index is its entry's position in modifierKeyMap divided by maxKeysPerModifier.
     */
    public static final int MAX_MODIFIER_TYPES = 8;


    @NotNull
    protected final IKeymap keymap;
    @NotNull
    protected final KeySyms keysyms;
    /**
     * One entry per keycode, holding the indices of the modifiers that keycode drives; an empty
     * set means the key is not a modifier.
     */
    @NotNull
    protected final BitSet[] modifierMap;
    protected int maxKeysPerModifier;
    /**
     * Flat array made of consecutive groups of maxKeysPerModifier keycodes, one group per
     * modifier; a null entry is an unused slot.
     */
    @NotNull
    protected KeyCode[] modifierKeyMap;
    @NotNull
    protected final BitSet down;
    /**
     * Number of non-latching keys currently held for each modifier, so a modifier stays set until
     * its last key is released.
     */
    @NotNull
    protected final int[] modifierKeyCount;
    @NotNull
    protected final Set<ModifierKeyOrButton> state;
    /**
     * Copy of state taken at the start of each key event, before that event changes it.
     */
    @NotNull
    protected final Set<ModifierKeyOrButton> prevState;
    /**
     * Keycodes that toggle their modifier; honored only while the native key handling reports
     * isDoLatching.
     */
    @NotNull
    protected final BitSet latching;
    /**
     * Null means the getter falls back to the default instance.
     */
    @OmitFromEqualsAndHashCode
    private transient INativeKeyHandling nativeKeyHandling;

    @NotNull
    private IXKeyboardStateListener stateListener;

    public KeyClass( @NotNull IKeymap keymap )
    {
        this( keymap, keymap.getKeySyms(), keymap.getModifierKeyMap(), keymap.getLatchableKeys() );
    }

    public KeyClass( @NotNull IKeymap keymap, @NotNull KeySyms pKeySyms, @NotNull KeyCode[] pModifierKeyMap,
                     @NotNull BitSet latchableKeys )
    {
        super( DeviceClass.KEY_CLASS );
        this.keymap = keymap;
        keysyms = pKeySyms;
        modifierMap = new BitSet[KeyClass.MAP_LENGTH];
        down = new BitSet( KeyClass.MAP_LENGTH );
        modifierKeyCount = new int[KeyClass.MAX_MODIFIER_TYPES];
        state = EnumSet.noneOf( ModifierKeyOrButton.class );
        prevState = EnumSet.noneOf( ModifierKeyOrButton.class );
        latching = latchableKeys;
        nativeKeyHandling = null;
        // A no-op default lets the key handlers notify the listener without null checks.
        stateListener = XKeyboardStateListenerNoOp.INSTANCE;
        // Keys per modifier come from the array length: 16 keycodes give 2, so entries 0 and 1
        // belong to modifier 0 and entries 2 and 3 to modifier 1.
        setModifierMapping( pModifierKeyMap.length / KeyClass.MAX_MODIFIER_TYPES, pModifierKeyMap );
    }

    public void setStateListener( @NotNull IXKeyboardStateListener stateListener )
    {
        this.stateListener = stateListener;
    }

    public final void setModifierMapping( int keycodesPerModifier, KeyCode[] keyValues )
    {
        maxKeysPerModifier = keycodesPerModifier;
        // The array is kept by reference and the derived map is rebuilt right away, so the two
        // never disagree.
        modifierKeyMap = keyValues;
        calculateModifierMap();
    }

    protected void calculateModifierMap()
    {
        // Every entry gets a fresh set, so keycodes dropped from a previous mapping stop affecting
        // any modifier.
        for (int i = 0; i < modifierMap.length; i++)
        {
            modifierMap[i] = new BitSet( KeyClass.MAX_MODIFIER_TYPES );

        }

        for (int i = 0; i < modifierKeyMap.length; i++)
        {
            if (modifierKeyMap[i] != null)
            {
                // With maxKeysPerModifier 2, keycode 50 at entry 5 sets bit 2 (5 / 2) in
                // modifierMap[50]. That divisor must be positive whenever a non-null entry exists,
                // and keycodes must be below 256.
                modifierMap[modifierKeyMap[i].getValue()].set( i / maxKeysPerModifier );
            }
        }
    }

    @NotNull
    public KeySyms getKeysyms()
    {
        return keysyms;
    }

    @NotNull
    public IKeymap getKeymap()
    {
        return keymap;
    }

    public int getMaxKeysPerModifier()
    {
        return maxKeysPerModifier;
    }

    @NotNull
    public KeyCode[] getModifierKeyMap()
    {
        return modifierKeyMap;
    }

    @NotNull
    public BitSet[] getModifierMap()
    {
        return modifierMap;
    }

    @NotNull
    public INativeKeyHandling getNativeKeyHandling()
    {
        // Resolved lazily, so a null from the constructor, setNativeKeyHandling or deserialization
        // always yields the shared default.
        if (nativeKeyHandling == null)
        {
            nativeKeyHandling = NativeKeyHandling.instance;
        }
        return nativeKeyHandling;
    }

    public void setNativeKeyHandling( INativeKeyHandling nativeKeyHandling )
    {
        this.nativeKeyHandling = nativeKeyHandling;
    }

    @NotNull
    public EnumSet<ModifierKeyOrButton> getPrevState()
    {
        return Enumerations.copyOf( prevState, ModifierKeyOrButton.class );
    }

    @NotNull
    public EnumSet<ModifierKeyOrButton> getState()
    {
        return Enumerations.copyOf( state, ModifierKeyOrButton.class );
    }

    private void writeObject( @NotNull ObjectOutputStream out ) throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject( @NotNull ObjectInputStream in ) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The field is transient, so a handler installed through setNativeKeyHandling does not
        // survive serialization; nulling it makes the getter supply the default.
        nativeKeyHandling = null;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        if (!super.equals( obj ))
        {
            return false;
        }

        // Every field except nativeKeyHandling takes part; Arrays.equals compares the modifier
        // sets keycode by keycode using BitSet.equals.
        KeyClass that = (KeyClass) obj;

        if (maxKeysPerModifier != that.maxKeysPerModifier)
        {
            return false;
        }
        if (!down.equals( that.down ))
        {
            return false;
        }
        if (!keymap.equals( that.keymap ))
        {
            return false;
        }
        if (!keysyms.equals( that.keysyms ))
        {
            return false;
        }
        if (!latching.equals( that.latching ))
        {
            return false;
        }
        if (!prevState.equals( that.prevState ))
        {
            return false;
        }
        if (!state.equals( that.state ))
        {
            return false;
        }
        if (!stateListener.equals( that.stateListener ))
        {
            return false;
        }
        if (!Arrays.equals( modifierKeyCount, that.modifierKeyCount ))
        {
            return false;
        }
        if (!Arrays.equals( modifierKeyMap, that.modifierKeyMap ))
        {
            return false;
        }
        if (!Arrays.equals( modifierMap, that.modifierMap ))
        {
            return false;
        }


        return true;
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields that equals compares; the two must change together.
        int result = super.hashCode();
        result = 31 * result + keymap.hashCode();
        result = 31 * result + keysyms.hashCode();
        result = 31 * result + Arrays.hashCode( modifierMap );
        result = 31 * result + maxKeysPerModifier;
        result = 31 * result + Arrays.hashCode( modifierKeyMap );
        result = 31 * result + down.hashCode();
        result = 31 * result + Arrays.hashCode( modifierKeyCount );
        result = 31 * result + state.hashCode();
        result = 31 * result + prevState.hashCode();
        result = 31 * result + latching.hashCode();
        result = 31 * result + stateListener.hashCode();
        return result;
    }

    public boolean areAnyModifierKeysDown()
    {
        return areAnyModifierKeysDown( modifierKeyMap );
    }

    public boolean areAnyModifierKeysDown( @NotNull KeyCode[] pModifierKeyMap )
    {
        boolean result = false;
        // Null slots are skipped and the scan stops at the first modifier key found down; an empty
        // map gives false.
        for (KeyCode modifierKey : pModifierKeyMap)
        {
            if (modifierKey != null && isKeyDown( modifierKey.getValue() ))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isKeyDown( int key )
    {
        return down.get( key );
    }

    public boolean doesKeyAffectAnyModifiers( int key )
    {
        // True when the key drives at least one modifier.
        return !modifierMap[key].isEmpty();
    }

    @NotNull
    public byte[] getDownBits()
    {
        // 32 bytes hold 256 bits, one per keycode.
        byte[] result = new byte[32];
        // Key 10 lands in byte 10 >> 3 = 1 with value 1 << 2 = 4.
        for (int key = down.nextSetBit( 0 ); key >= 0; key = down.nextSetBit( key + 1 ))
        {
            // least significant bit first within each byte
            result[downIndex( key )] |= 1 << (key % 8);
        }
        return result;
    }

    public void setKeyDown( int key )
    {
        down.set( key );
        // Snapshot before any modifier below changes, so prevState holds the state before this
        // press.
        copyStateAsPrevious();
        for (int modifierIndex = modifierMap[key].nextSetBit( 0 ); modifierIndex >= 0; modifierIndex = modifierMap[key]
                .nextSetBit(
                        modifierIndex + 1 ))
        {
            // Turns the bit index into its modifier.
            ModifierKeyOrButton modifier = Enumerations.verifyEnum( ModifierKeyOrButton.class, modifierIndex );
            if (!isLatchingKey( key ))
            {
                /* only do this on the first key down */
                if (modifier == ModifierKeyOrButton.Shift && modifierKeyCount[modifierIndex] == 0)
                {
                    // A count of zero means no other Shift key is held, so only the first of
                    // several Shift presses is reported.
                    getNativeKeyHandling().setFirstShiftDown( key );
                }
                modifierKeyCount[modifierIndex]++;
                // put them down in state
                state.add( modifier );
            }
            else
            {
                // toggle latching keys
                boolean isLocking = !state.contains( modifier );

                // Pressing a latching key whose modifier is off turns it on and reports isLocking
                // true; the next press turns it off and reports false.
                stateListener.lockedModifierChanged( modifier,
                                                     isLocking );

                if (!isLocking)
                {
                    state.remove( modifier );
                }
                else
                {
                    state.add( modifier );
                }
            }

            // Called once per modifier bit inside the loop, so a key mapped to two modifiers
            // produces two notifications.
            stateListener.baseModifiersChanged( state );
        }
    }

    public void setKeyUp( int key )
    {
        down.clear( key );  // clear this unconditionally
        // Snapshot before the release changes any modifier.
        copyStateAsPrevious();

        /* ignore keys that are latching; only when the last
           one is released will the modifier bit be reset */

        if (!isLatchingKey( key ))
        {
            // Runs only for non-latching keys; a latching key's modifier stays as its last press
            // left it.
            for (int bit = modifierMap[key].nextSetBit( 0 ); bit >= 0; bit = modifierMap[key].nextSetBit( bit + 1 ))
            {
                ModifierKeyOrButton eKey = Enumerations.verifyEnum( ModifierKeyOrButton.class, bit );
                // Two Shift keys down give a count of 2: releasing one leaves 1 and Shift stays
                // set, releasing the other reaches 0 and removes it. The clamp keeps a release
                // without a matching counted press from driving the count negative.
                if (--(modifierKeyCount[bit]) <= 0)
                {
                    modifierKeyCount[bit] = 0;
                    state.remove( eKey );

                    // Notified only when a modifier actually leaves the state.
                    stateListener.baseModifiersChanged( state );
                }
            }
        }
    }

    public boolean isLatchingKey( int key )
    {
        // Both conditions are required, so turning off latching in the native handling makes every
        // key behave as an ordinary modifier key.
        return getNativeKeyHandling().isDoLatching() && latching.get( key );
    }

    public boolean isShiftKey( int key )
    {
        // True if any modifier bit of the key maps to Shift.
        for (int bit = modifierMap[key].nextSetBit( 0 ); bit >= 0; bit = modifierMap[key].nextSetBit( bit + 1 ))
        {
            ModifierKeyOrButton eKey = Enumerations.verifyEnum( ModifierKeyOrButton.class, bit );
            if (eKey == ModifierKeyOrButton.Shift)
            {
                return true;
            }
        }

        return false;
    }

    protected boolean isShiftOn()
    {
        return state.contains( ModifierKeyOrButton.Shift );
    }

    protected final int downBitMask( int key )
    {
        // Most significant bit first: key 10 gives 1 << (7 - 2) = 0x20, the reverse of the bit
        // order getDownBits uses.
        return 1 << (7 - (key % 8));
    }

    protected final int downIndex( int key )
    {
        // Byte index of a key in the 32-byte vector, for example key 10 gives 1.
        return key >> 3;
    }

    protected final void copyStateAsPrevious()
    {
        // Cleared and refilled in place because prevState is final.
        prevState.clear();
        prevState.addAll(getState());
    }
}
