/*
 * Changes one feedback setting of an input device, either pointer or keyboard. The mask and device
 * are fixed at construction. addPointerFeedback or addKeyboardFeedback sets the class id, the
 * length and the payload. send wraps them in a RawFEEDBACK_CLASS and submits the request without a
 * reply.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKBD_FEEDBACK_CTL;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawPTR_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeFeedbackControlRequest;

public class XInputChangeFeedbackControlBuilder extends BuilderBase {

    private final int mask;
    private final int deviceId;
    /**
     * classId and length are set only by the add methods. If neither is called, both stay 0 and
     * both payloads stay null.
     */
    private byte classId;
    private int length;
    private RawPTR_FEEDBACK ptrFeedback = null;
    private RawKBD_FEEDBACK_CTL kbdFeedback = null;

    public XInputChangeFeedbackControlBuilder(XServerClient client, int mask, int deviceId) {
        super(client);
        this.mask = mask;
        this.deviceId = deviceId;
    }


    public XInputChangeFeedbackControlBuilder addPointerFeedback(RawPTR_FEEDBACK aPtrFeedback)
    {
        // Pointer feedback uses class 1 with a length of 12. Calling the keyboard method
        // afterwards overwrites the class and length, but ptrFeedback stays set.
        classId = 1;
        length = 12;
        ptrFeedback = aPtrFeedback;
        return this;
    }

    public XInputChangeFeedbackControlBuilder addKeyboardFeedback(RawKBD_FEEDBACK_CTL aKbdFeedback)
    {
        // Keyboard feedback uses class 0 with a length of 20; as with the pointer method, the last
        // add call decides classId and length.
        classId = 0;
        length = 20;
        kbdFeedback = aKbdFeedback;
        return this;
    }

    public void send() {

        // Only the keyboard and pointer slots are filled; the four remaining feedback slots are
        // always null.
        RawFEEDBACK_CLASS feedbackClass = new RawFEEDBACK_CLASS(
                classId,
                (byte)0,
                length,
                kbdFeedback,
                ptrFeedback,
                null,
                null,
                null,
                null
        );

        RawXInputChangeFeedbackControlRequest request =
                new RawXInputChangeFeedbackControlRequest(client.getClientIndex(),
                        client.getNextSequenceNumber(),
                        mask,
                        RawUtil.toCARD8(deviceId),
                        classId,
                        feedbackClass
                );
        client.sendRequest(request);
    }
}
