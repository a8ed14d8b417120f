/*
 * Builds XKEYBOARD reply data and turns core input-device state changes into events. The static
 * helpers derive key symbol maps from the core keyboard's keysym table and slice the fixed key
 * type list. init records the core keyboard ID, writes the rules-names property on each root
 * window and installs this instance as state listener on the core pointer and keyboard. After
 * that, the listener callbacks update the shared XKeyboardState, and flushForEvent sends
 * XkbStateNotify to clients whose eventMap registrations match the core keyboard and the changed
 * parts, then calls clearChanged.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM_MAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBConstants;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBKeyType;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.RawXkbStateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.KeySymCategory;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbRulesNamesProperty;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbStatePart;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.XKeyboardState;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Minimal implementation of the XKEYBOARD extension.
 *
 * Publishes the rules names property on the root windows and forwards core device
 * state changes to registered clients as XkbStateNotify events.
 */
public class XKeyboardExtension extends Extension implements IXKeyboardStateListener
{
    /**
     * Key type descriptors attached to the RawKEY_SYM_MAP entries built in getKeySymMaps. Each key
     * gets one, picked by how many keysym columns it uses and by what its first column holds.
     */
    private static final byte[] ktLevelOne = { 0x00,0x00,0x00,0x00 };
    private static final byte[] ktLevelTwo = { 0x01,0x00,0x00,0x00 };
    private static final byte[] ktAlpha = { 0x02,0x00,0x00,0x00 };
    private static final byte[] ktKeypad = { 0x03,0x00,0x00,0x00 };
    private static final byte[] ktLevelThree = { 0x04,0x00,0x00,0x00 };
    private static final byte[] ktLevelFour = {0x05,0x00,0x00,0x00};
    private static final byte[] ktLevelFourAlpha = {0x06,0x00,0x00,0x00};

    public static final int MAX_RXA_GROUP_INDEX = 1;

    /**
     * Registrations are created lazily by getEventRegistrations and searched by
     * findMatchingRegistrations. An entry stays until releaseEventRegistration removes it.
     */
    @NotNull
    private final Map<XkbKey, XkbEventRegistrations> eventMap;
    /**
     * Set in init. Before that it holds the int default 0, so flushForEvent would only match
     * registrations for device ID 0.
     */
    private int coreKeyboardDeviceID;
    @NotNull
    private final XKeyboardState xkbState;

    /**
     * Builds one RawKEY_SYM_MAP per keycode from firstKeySym through firstKeySym + nKeySyms - 1.
     * totalSyms is a one-element out-parameter: it is reset to zero and then accumulates the
     * number of keysyms actually emitted. With nKeySyms of 0 or less the loop never runs and an
     * empty array is returned.
     */
    public static RawKEY_SYM_MAP[] getKeySymMaps(@NotNull Client client, int firstKeySym, int nKeySyms, int[] totalSyms)
            throws ErrorException
    {
        KeySyms syms = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey().getKeysyms();
        totalSyms[0] = 0;
        final int lastKeyCode = firstKeySym + nKeySyms - 1;
        // Every map built here carries this same group value.
        final int group = 1;

        final int width = syms.getKeysymsPerKeycode();
        final KeySym[] columns = new KeySym[width];

        final List<RawKEY_SYM_MAP> symsList = new ArrayList<>();

        int i = firstKeySym;
        while (i <= lastKeyCode)
        {
            // last ends as one past the rightmost column holding a real symbol, so trailing empty
            // columns are dropped. For example, width 4 with symbols in columns 0 and 2 gives last
            // 3, and the gap in column 1 is still emitted.
            int last = 0;
            for (int col = 0;col < width; col++)
            {
                columns[col] = syms.getMapEntry(i,col);
                if (columns[col] != null && !XKeySym.isNoSymbol(columns[col].getValue()))
                    last = col + 1;
            }

            final KeySym ksUnshifted = columns[0];
            final XKeySym xKeySymUnshifted = ksUnshifted != null ? ksUnshifted.getValue() : XKeySym.XK_NoSymbol;
            final int unshifted = xKeySymUnshifted.value;
            final KeySym ksShifted = columns[1];
            final XKeySym xShifted = ksShifted != null ? ksShifted.getValue() : XKeySym.XK_NoSymbol;

            byte[] keyType;
            final int totalKeySymColumns = last;

            // Keys that use at least two columns and whose first symbol is a lowercase letter get
            // an alphabetic type. Exactly two columns gives ktAlpha; three or more gives
            // ktLevelFourAlpha.
            if (totalKeySymColumns >= 2 && isAlphabeticKeySym(unshifted))
            {
                if (totalKeySymColumns == 2)
                    keyType = ktAlpha;
                else
                    keyType = ktLevelFourAlpha;
            }
            else
            {
                // Otherwise the type follows the column count. last 2 gives ktKeypad when the
                // first symbol is in the numeric keypad category, else ktLevelTwo. last 3 gives
                // ktLevelThree and last 4 gives ktLevelFour. last 0, 1, or 5 and above falls to
                // ktLevelOne.
                switch (last - 1)
                {
                    case 1:
                        if (xKeySymUnshifted.category == KeySymCategory.NumericKeypad)
                            keyType = ktKeypad;
                        else
                            keyType = ktLevelTwo;
                        break;

                    case 2:
                        keyType = ktLevelThree;
                        break;

                    case 3:
                        keyType = ktLevelFour;
                        break;

                    default:
                        keyType = ktLevelOne;
                        break;
                }
            }

            RawKEY_SYM[] keySymbols;
            // When both of the first two columns are empty, the key is sent with no symbols and
            // the single-level type, even if later columns hold symbols. This overrides the choice
            // made above, and nothing is added to totalSyms.
            if (XKeySym.isNoSymbol(xKeySymUnshifted) && XKeySym.isNoSymbol(xShifted))
            {
                keyType = ktLevelOne;
                keySymbols = XKBConstants.rawEmpty;
            }
            else
            {
                keySymbols = new RawKEY_SYM[last];
                for (int col=0;col < last; col++)
                {
                    final KeySym key = columns[col];
                    // A missing table entry is written as raw keysym 0.
                    final int rawKeySym = key != null ? key.getValue().value : 0;
                    keySymbols[col] = new RawKEY_SYM(rawKeySym);
                }
                totalSyms[0] += last;
            }

            // Both count arguments receive the emitted symbol count, which is 0 for a key sent as
            // empty.
            final RawKEY_SYM_MAP xkbSym = new RawKEY_SYM_MAP(keyType, group, keySymbols.length, keySymbols.length, keySymbols);
            symsList.add(xkbSym);
            i++;
        }
        return symsList.toArray(new RawKEY_SYM_MAP[symsList.size()]);
    }

    /**
     * True for a nonzero keysym whose value, read as a Unicode code point, is a lowercase letter.
     * For example, 0x61 ('a') qualifies and 0x41 ('A') does not.
     */
    private static boolean isAlphabeticKeySym(int unshifted)
    {
        return (unshifted != 0 && Character.getType(unshifted) == Character.LOWERCASE_LETTER);
    }

    /**
     * Returns nTypes entries of the fixed key type list, starting at firstType. nTotalTypes[0] is
     * set to the list's full length before any range check, so it is filled even when an error
     * follows. If the list held 8 types, firstType 6 with nTypes 2 would copy entries 6 and 7,
     * while nTypes 3 would fail because last index 8 is out of range. nTypes 0 yields an empty
     * array.
     */
    public static XKBKeyType[] getKeyTypes(int firstType, int nTypes, @NotNull int[] nTotalTypes)
            throws ErrorException
    {
        final XKBKeyType[] allTypes = XKBConstants.getKeyTypes();
        nTotalTypes[0] = allTypes.length;
        if (firstType < 0 || firstType >= allTypes.length)
            throw new ErrorException("First key type index is not valid", ErrorCode.BadValue, firstType);

        final int lastType = firstType + nTypes - 1;
        if (lastType >= allTypes.length)
            throw new ErrorException("Last key type index is not valid", ErrorCode.BadValue, firstType);

        final XKBKeyType[] result = new XKBKeyType[nTypes];
        System.arraycopy(allTypes, firstType, result, 0, nTypes);
        return result;
    }

    public XKeyboardExtension(@NotNull IExtensionMap extMap)
    {
        // Registers under the XKeyboard opcode. The core keyboard ID stays unset until init runs.
        super(ExtensionDefinition.XKeyboard.getOpCode(), extMap,true);

        eventMap = new HashMap<>();
        xkbState = new XKeyboardState(MAX_RXA_GROUP_INDEX);
    }

    /**
     * Needs the server's core keyboard, core pointer and screens to exist already, since it reads
     * their IDs, root windows and listeners.
     */
    public void init(final XServer server)
    {
        coreKeyboardDeviceID = server.getGlobals().getInputInfo().getKeyboard().getIntegerID();
        putRulesNamesPropertyOnAllRootWindows(server);
        registerStateListenerOnCoreDevices(server);
    }

    private void putRulesNamesPropertyOnAllRootWindows(final XServer server)
    {
        // Both atoms are looked up as predefined atoms by name. The property is written in 8-bit
        // format, replacing any existing value on each screen's root window.
        final Atom nameAtom = server.getGlobals().getAtomFactory().getDefinedAtomByValue("_XKB_RULES_NAMES");
        final Atom typeAtom = server.getGlobals().getAtomFactory().getDefinedAtomByValue("STRING");
        final XkbRulesNamesProperty property = new XkbRulesNamesProperty("evdev",
                                                                         "pc105",
                                                                         "us","","",
                                                                         typeAtom.getKey());
        for (final IScreen screen : server.getScreenManager().getScreens())
            screen.getRootWindow().changeWindowProperty(nameAtom, typeAtom, DataFormat.Format8, PropertyMode.Replace,
                                                        property.data, false);
    }

    private void registerStateListenerOnCoreDevices(final XServer server)
    {
        // set listener for pointer and keyboard...
        server.getGlobals().getInputInfo().getPointer().setStateListener(this);
        server.getGlobals().getInputInfo().getKeyboard().setStateListener(this);
    }

    /**
     * Returns the registrations for key, building and storing them on first request. Repeated
     * calls with an equal key therefore share one object until it is released.
     */
    @NotNull
    public XkbEventRegistrations getEventRegistrations(XkbKey key)
    {
        XkbEventRegistrations registrations = eventMap.get(key);
        if (registrations == null)
        {
            registrations = XkbEventRegistrations.build(key);
            eventMap.put(key, registrations);
        }

        return registrations;
    }

    public void releaseEventRegistration(XkbKey key)
    {
        eventMap.remove(key);
    }

    @Override
    public void buttonsChanged(Set<ModifierKeyOrButton> buttonSet)
    {
        // Each callback converts the button or modifier set to a bit mask and stores it in
        // xkbState. The narrowing casts keep only the low 16 or 8 bits of the mask.
        xkbState.setPointerButtonState((short)Enumerations.mask(buttonSet));
    }

    @Override
    public void baseModifiersChanged(Set<ModifierKeyOrButton> keySet)
    {
        xkbState.setBaseMods((byte)Enumerations.mask(keySet));
    }

    @Override
    public void lockedModifierChanged(ModifierKeyOrButton lockModifier, boolean isLocking)
    {
        // Only the bit for the one modifier changes. For example, current locks 0x01 with locking
        // mask 0x02 becomes 0x03; unlocking 0x01 afterwards leaves 0x02.
        byte modMask = (byte)Enumerations.mask(new ModifierKeyOrButton[]{lockModifier});
        byte currentLocks = xkbState.getLockedMods();
        if (isLocking)
            currentLocks |= modMask;
        else
            currentLocks &= ~modMask;
        xkbState.setLockedMods(currentLocks);
    }

    /**
     * Sends an XkbStateNotify event to the registered clients when the keyboard state has changed.
     *
     * @param keycode   - keycode of the event being processed
     * @param eventCode - eventCode being processed.
     */
    @Override
    public void flushForEvent(int keycode, EventCode eventCode)
    {
        // Nothing is sent while the state is not dirty. When it is dirty, clearChanged runs even
        // if no client matched, so these changes are not reported by a later flush.
        if (xkbState.isDirty())
        {
            final List<Client> clients = findMatchingRegistrations(coreKeyboardDeviceID, xkbState.getChanged());
            if (!clients.isEmpty())
            {
                // One state payload is built and shared by every client's event. Each event wraps
                // it with that client's own index and sequence number and the current server
                // timestamp.
                final RawXkbStateNotifyEvent stateEvent = xkbState.buildEvent(keycode, eventCode.ordinal(), 0, 0);
                for (final Client client : clients)
                {
                    final RawXkbEvent event = new RawXkbEvent(client.getClientIndex(),
                                                              false, client.getSequence(),
                                                              XkbMinorEventCode.XkbStateNotify.ordinal(),
                                                              new RawTIMESTAMP(client.getXserver().getGlobals().getCurrentTime().getTimestamp()),
                                                              coreKeyboardDeviceID, null,null, stateEvent,
                                                              null,null,
                                                              null,null,
                                                              null,null,null,
                                                              null,null);
                    client.writeEvent(event);
                }
            }
            xkbState.clearChanged();
        }
    }

    /**
     * Collects the client of each registration whose key names deviceID and whose registrations
     * report StateNotify interest for changedSet. The order follows HashMap iteration and is
     * unspecified; each matching registration adds its client once.
     */
    public List<Client> findMatchingRegistrations(int deviceID, EnumSet<XkbStatePart> changedSet)
    {
        final List<Client> result = new ArrayList<>();
        for (final Map.Entry<XkbKey, XkbEventRegistrations> entry : eventMap.entrySet())
        {
            if (entry.getKey().deviceID == deviceID &&
                entry.getValue().isStateNotifyRegistered(changedSet))
            {
                result.add(entry.getKey().client);
            }
        }
        return result;
    }

    @NotNull
    public XKeyboardState getXkbState()
    {
        return xkbState;
    }

    @Override
    public boolean equals(Object o)
    {
        // Equality and the hash cover the superclass state, the core keyboard ID, the registration
        // map and the keyboard state. Both results therefore change as registrations and keyboard
        // state change.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        XKeyboardExtension that = (XKeyboardExtension)o;

        return coreKeyboardDeviceID == that.coreKeyboardDeviceID && eventMap.equals(that.eventMap) && xkbState.equals(
                that.xkbState);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + eventMap.hashCode();
        result = 31 * result + coreKeyboardDeviceID;
        result = 31 * result + xkbState.hashCode();
        return result;
    }
}
