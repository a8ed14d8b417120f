/*
 * Answers a keyboard-mapping query by reading the keyboard's keysym table for a run of keycodes
 * and flattening it into one int array for the reply. The constructor wraps the raw first keycode.
 * runRequest validates it and the range end, then has the static construct build the reply. It
 * logs the reply when protocol debug logging is on, then writes it. describeKeyCodes runs only
 * under verbose logging, and labels each slot of the built array with its keycode and column.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetKeyboardMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetKeyboardMappingRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.KeySym;
import com.meldavex.rx.xserver.dix.device.XKeySym;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeySyms;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.ReplyProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetKeyboardMappingRequest extends Request<RawGetKeyboardMappingRequest> {
    private final KEYCODE firstKeycode;

    public GetKeyboardMappingRequest(Client client, RawGetKeyboardMappingRequest r) {
        super(client, r);
        firstKeycode = new KEYCODE(this, r.firstKeycode, Optional.NOTOPTIONAL);
    }

    @Override
    public void runRequest() throws ErrorException {
        firstKeycode.validate();
        // The last keycode asked for is first + count - 1. With first 250 and count 7 that is 256,
        // which exceeds 255, so BadValue is raised carrying the count. A count of 0 gives first -
        // 1 and passes.
        if (firstKeycode.getValue() + raw.count - 1 > 255) {
            throw new ErrorException("The first key plus this count is greater than the max KeyCode",
                                     ErrorCode.BadValue,raw.count);
        }
        KeyClass kc = client.getXserver().getGlobals().getInputInfo().getKeyboard().getKey();
        KeySyms keysyms = kc.getKeysyms();
        XServer server = getClient().getXserver();
        // construct gets the same first keycode and count that were just checked, so every keycode
        // it reads lies in 0..255.
        RawGetKeyboardMappingReply reply = construct(this,keysyms,firstKeycode.getValue(),raw.count);
        if (server.isDebugLoggingProtocol()) {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(Platform.LINE_SEPARATOR);
            ProtocolDebugContext context = server.getContext();
            // The shared context is set for a compact summary here; describeKeyCodes later
            // switches the same object to reply indent and verbose, so the summary must be built
            // first.
            context.indent = LogIndent.REQUEST.getIndent();
            context.verbose = false;
            logBuilder.append(reply.debugString(context,getOpcode()));
            server.logProtocol(logBuilder.toString());

            if (server.isVerboseDebugLogging()) {
                server.logProtocol(describeKeyCodes(context,reply.keycodes,raw.count,reply.mapWidth));
            }
        }
        // The reply goes out on the no-logging path; its only protocol log is the block above.
        client.writeReplyNoLogging(reply);
    }

    /**
     * Returns a line-separated dump of the flat keysym array, one labelled entry per slot, for
     * verbose logging.
     */
    public String describeKeyCodes(ProtocolDebugContext context, int[] keycodes, int count, int mapWidth) {
        context.indent = LogIndent.REPLY.getIndent();
        context.verbose = true;
        ProtocolDebugBuilder t = new ReplyProtocolDebugBuilder(context,client.getClientIndex(),opcode);

        t.iteration("keysyms", keycodes, new IArrayElementDebug() {
            @Override
            public void debugElement(int i,@Nullable Object o) {
                // The element index arrives one higher than the array slot; the decrement makes it
                // zero-based and the label adds the one back. Slots outside count * mapWidth are
                // skipped. With mapWidth 4 and first keycode 10, index 6 becomes slot 5, keycode
                // 10 + 5/4 = 11, column 5 % 4 = 1, labelled "6".
                if (--i >= 0 && i < (count * mapWidth)) {
                StringBuilder builder = new StringBuilder();
                builder.append("keycode ");
                builder.append(firstKeycode.getValue() + i / mapWidth);
                builder.append(", column ");
                builder.append(i % mapWidth);
                builder.append(" = ");
                // A null element is printed as the NoSymbol value rather than skipped.
                builder.append(ProtocolDebugBuilder.hexPrefixedValue(o == null ? XKeySym.XK_NoSymbol.value : ((KeySym) o).getValue().value, 10));
                t.description(Integer.toString(i + 1), builder.toString());
                }
            }
        });
        return Platform.LINE_SEPARATOR + t.toString();
    }


    /**
     * Fills the array row by row, mapWidth columns per keycode, so slot (keycode - first) *
     * mapWidth + column holds that entry. Width 2 and count 3 give 6 ints.
     */
    public static RawGetKeyboardMappingReply construct(Request request,@NotNull KeySyms keysyms, int pFirstKeycode, int count) {
        int mapWidth = keysyms.getKeysymsPerKeycode();
        int[] keycodes = new int[mapWidth * count];
        int kcindex = 0;
        for (int keycode = pFirstKeycode; keycode < pFirstKeycode + count; ++keycode) {
            for (int column = 0; column < mapWidth; ++column) {
                KeySym sym = keysyms.getMapEntry(keycode, column);
                // Missing or implied entries are sent as NoSymbol, so only keysyms stored
                // explicitly reach the client.
                keycodes[kcindex++] = sym != null && !sym.isImplied() ? sym.getValue().value : XKeySym.XK_NoSymbol.value;
            }
        }
        return new RawGetKeyboardMappingReply(request.getClientIndex(), request.getSequenceNumber(), mapWidth, keycodes);
    }
}
