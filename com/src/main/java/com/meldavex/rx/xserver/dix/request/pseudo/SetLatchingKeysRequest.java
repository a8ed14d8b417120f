/*
 * Synthesises key events to bring the keyboard's latching modifiers and caps lock into the state a
 * client asks for. It does not change device state directly. The constructor captures the server,
 * its keyboard and key class, and wraps the raw root id. runRequest validates that root, collects
 * the needed release and press events in one list, and hands the whole list to
 * KeyButtonInputRequest.processInputEvents in a single call.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetLatchingKeysRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.KeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.KeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * SetLatchingKeysRequest message. Optionally releases all latching modifier keys that are down and
 * toggles caps lock when the keyboard's caps-lock state differs from the requested one, by feeding
 * the resulting key events to the keyboard device.
 */
public class SetLatchingKeysRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetLatchingKeysRequest> {
    /**
     * Keyboard and key class are taken once, at construction, from the server's global input info,
     * so runRequest acts on the keyboard that was current when the request was built.
     */
    @NotNull private final XServer server;
    @NotNull private final KeyboardDevice keyboard;
    @NotNull private final KeyClass keys;

    private final WINDOW root;

    public SetLatchingKeysRequest(final Client client, final RawSetLatchingKeysRequest rawRequest) {
        super(client, rawRequest);
        server = client.getXserver();
        keyboard = server.getGlobals().getInputInfo().getKeyboard();
        keys = keyboard.getKey();

        // Only the id is wrapped here; it is resolved to a Window when the request runs.
        root = new WINDOW(this, raw.root);
    }

    /**
     * The caps-lock test is true only on a mismatch: caps on with capsLockSet 0, or caps off with
     * capsLockSet nonzero. With caps on and capsLockSet 1, no caps events are added.
     */
    @Override
    public void runRequest() throws ErrorException {
        final Window vRoot = root.validate();
        final List<XEvent> events = new ArrayList<XEvent>();

        if (raw.releaseKeys != 0)
            releaseAllLatchingKeys(vRoot, events);

        // Press-and-release capsLock if device state do not match raw state
        if (keyboard.isCapsLockOn() == (raw.capsLockSet == 0))
            pressAndReleaseCapsLock(vRoot, events);

        // Events are sent only after both steps, so any latch releases come before the caps-lock
        // press and release.
        KeyButtonInputRequest.processInputEvents(server, keyboard, events);
    }

    private void releaseAllLatchingKeys(final Window vRoot, final List<XEvent> events) {
        // The modifier map is flat and empty slots are null. A key listed under two modifiers gets
        // one release event per listing.
        for (final KeyCode keyCode : keys.getModifierKeyMap())
            if (keyCode != null)
                if (keys.isLatchingKey(keyCode.getValue()) && keys.isKeyDown(keyCode.getValue()))
                    events.add(new KeyReleaseEvent((short) keyCode.getValue(), vRoot));
    }

    private void pressAndReleaseCapsLock(final Window vRoot, final List<XEvent> events) {
        // Lock.ordinal() times maxKeysPerModifier is the first slot of the Lock row. For example,
        // with 4 keys per modifier and a Lock ordinal of 1, the index is 4. Only that first
        // keycode is used.
        final short keyCodeForCapsLock = (short) keys.getModifierKeyMap()[ModifierKeyOrButton.Lock.ordinal() * keys.getMaxKeysPerModifier()].getValue();
        // Press comes before release, so the key is left released after the pair.
        events.add(new KeyPressEvent(keyCodeForCapsLock, vRoot));
        events.add(new KeyReleaseEvent(keyCodeForCapsLock, vRoot));        
    }
}
