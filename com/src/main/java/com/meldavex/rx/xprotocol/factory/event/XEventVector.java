/*
 * Resolves event factories either from raw protocol numbers or from RawEvent objects, then
 * delegates the actual lookup to a wrapped IEventVector. Numeric lookups first map the event code
 * and extension opcode through an IExtensionMap. They then check the results against EventCode,
 * OpCode and XInput2EventCode, and throw IllegalStateException on any unknown value.
 * createEnvelope does the same lookup with the enums carried by the event and hands the event to
 * the chosen factory. A shared default instance is built from ServerExtensionMap.instance and
 * EventVector.instance.
 */
package com.meldavex.rx.xprotocol.factory.event;

import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.ServerExtensionMap;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XEventVector implements IEventVector {
    private static final XEventVector instance = new XEventVector(ServerExtensionMap.instance, EventVector.instance);
    
    private final IEventVector vector;
    private final IExtensionMap extensionMap;

    public static XEventVector getDefault() {
        return instance;
    }

    public XEventVector(IExtensionMap extensionMap, IEventVector vector) {
        this.vector = vector;
        this.extensionMap = extensionMap;
    }

    @Nullable
    public IEventFactory getFactory(int eventCodeNum, int xgeExtensionNum, int xgeEventCodeNum) {
        OpCode xgeExtension = getOpCodeForProtocol(xgeExtensionNum);
        Enum xgeEventCode = getXgeEventCode(xgeExtension, xgeEventCodeNum);

        return getFactory(
            getEventCodeForProtocol(eventCodeNum),
            xgeExtension,
            xgeEventCode
        );
    }

    @Override
    @Nullable
    public IEventFactory getFactory(@NotNull EventCode eventCode, @Nullable OpCode extension, @Nullable Enum eventType) {
        return vector.getFactory(eventCode, extension, eventType);
    }

    public XResponseEnvelope createEnvelope(int clientNumber, RawEvent event) {
        EventCode eventCode = event.getEventCode();
        assert eventCode != null;
        IEventFactory factory = getFactory(eventCode, event.getXgeExtension(), event.getXgeEventCode());
        // A missing factory is an error here, unlike getFactory, which may return null to its
        // caller.
        if (factory == null) {
            throw new IllegalStateException("No factory for event: " + event);
        }

        return factory.create(clientNumber, event);
    }

    private EventCode getEventCodeForProtocol(int eventCode) {
        int translatedEventCode = extensionMap.getEventCodeForProtocol(eventCode);

        EventCode result = EventCode.getEventCode(translatedEventCode);
        if (result == null) {
            throw new IllegalStateException("The event code " + eventCode + " translated to " + translatedEventCode + " which is invalid");
        }
        return result;
    }

    @Nullable
    private OpCode getOpCodeForProtocol(int opCode) {
        // Zero is reserved for no extension and is never passed through the extension map.
        if (opCode == 0) {
            return null;
        } else {
            int translatedOpCode = extensionMap.getOpCodeForProtocol(opCode);

            OpCode result = Enumerations.verifyEnum(OpCode.class, translatedOpCode);
            if (result == null) {
                throw new IllegalStateException("The extension op code " + opCode + " translated to " + translatedOpCode + " which is invalid");
            }
            return result;
        }
    }

    @Nullable
    private Enum getXgeEventCode(@Nullable OpCode xgeExtension, int xgeEventCodeNum) {
        // Any non-null extension is resolved against XInput2EventCode; xgeExtension itself is used
        // only in the error message.
        if (xgeExtension == null) {
            return null;
        }

        Class<? extends Enum> cls = XInput2EventCode.class;

        Enum result =Enumerations.verifyEnum(cls, xgeEventCodeNum);
        if (result == null) {
            throw new IllegalStateException(
                "The " + xgeExtension + " extension event code " + xgeEventCodeNum + " is invalid for class "
                    + cls.getSimpleName());
        }

        return result;
    }

}
