/*
 * Holds the per-connection state of one XIM input method: a process-wide unique ID, the Unicode
 * converter used for committed text, the input styles offered to clients, the input contexts
 * created so far and the one that has focus. parseRequest maps each incoming opcode to the reader
 * of its request class and passes this instance along, so the request can reach its contexts.
 * Contexts get increasing IDs and are stored at the list index equal to their ID. Destroyed slots
 * stay null, and their IDs are not handed out again.
 */
package com.meldavex.rx.xclients.rxaime;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMStyleTypeEnum;
import com.meldavex.rx.xclients.rxaime.protocol.request.CreateICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.DestroyICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.EncodingNegotiationRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.GetICValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.GetIMValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.IXimRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.PreeditCaretReply;
import com.meldavex.rx.xclients.rxaime.protocol.request.PreeditStartReply;
import com.meldavex.rx.xclients.rxaime.protocol.request.QueryExtensionRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.ResetICRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.SetICFocusRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.SetICValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.SetIMValuesRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.SyncReply;
import com.meldavex.rx.xclients.rxaime.protocol.request.SyncRequest;
import com.meldavex.rx.xclients.rxaime.protocol.request.UnsetICFocusRequest;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

/**
 *
 * The XIMInstance is created and bound to each XIM client connection.
 *
 */
public class XIMInstance {
	/* next available unique ID */
    private static final AtomicInteger nextInputMethodID = new AtomicInteger(0);
    private final IMEClient            client;

    /**
     * Taken from a static atomic counter shared by all instances, so the first instance gets 1 and
     * no two instances in one process share an ID.
     */
    private final int inputMethodID;

    /**
     * Can be replaced through setConverter. XICInstance.commit uses whichever converter is set at
     * the moment it commits.
     */
    @Nullable
    private IUnicodeConverter converter;

    /* supported input styles */
    private final List<EnumSet<XIMStyleTypeEnum>> styles;

	/* input context instances */
    private final List<XICInstance>                   inputContextList;

   	/* next available unique input context ID */
   	private int				             nextInputContextID;

   	/* focus input context */
    @Nullable
    private XICInstance                  focusedIC;

    public XIMInstance(IMEClient client) {
        this.client = client;
        inputMethodID = nextInputMethodID.incrementAndGet();

        // initialize default converter
        converter = UnicodeConverterFactory.getConverter("C");


        inputContextList = new LinkedList<XICInstance>();
        nextInputContextID = 1;

        // the supported input styles are selected by the XIMStyles system property
        styles = new LinkedList<EnumSet<XIMStyleTypeEnum>>();

        final String env = SystemProperties.XIMStyles.get();

        // The property is matched by substring, and styles are added in the order of these checks,
        // not the order they appear in the property. For example, "root,on" yields the
        // XIMPreeditCallbacks style first and the XIMPreeditNothing style second. Each preedit
        // style is paired with XIMStatusNothing.
        if (env.contains("on"))   styles.add(EnumSet.of(XIMStyleTypeEnum.XIMPreeditCallbacks, XIMStyleTypeEnum.XIMStatusNothing));
        if (env.contains("over")) styles.add(EnumSet.of(XIMStyleTypeEnum.XIMPreeditPosition, XIMStyleTypeEnum.XIMStatusNothing));
        if (env.contains("off"))  styles.add(EnumSet.of(XIMStyleTypeEnum.XIMPreeditArea, XIMStyleTypeEnum.XIMStatusNothing));
        if (env.contains("root")) styles.add(EnumSet.of(XIMStyleTypeEnum.XIMPreeditNothing, XIMStyleTypeEnum.XIMStatusNothing));

        focusedIC = null;
   	}

   	public int getInputMethodID() {
   	    return inputMethodID;
   	}

   	public List<EnumSet<XIMStyleTypeEnum>> getStyles() {
   	    return styles;
   	}

   	@Nullable
   	public IUnicodeConverter getConverter() {
   	    return converter;
   	}

   	public void setConverter(IUnicodeConverter converter) {
   	    this.converter = converter;
   	}

    /**
     * Reads one request whose opcode has already been decoded. minorOpcode and length are used
     * only in the error message for an opcode with no case. The client's preedit start, preedit
     * caret and sync replies are also read here and become request objects on the same path.
     */
    public IXimRequest parseRequest(XimOpCode opcode, int minorOpcode, int length, XByteBuffer buffer) {
        final IXimRequest request;
        switch (opcode) {
            case XIM_QUERY_EXTENSION:
                request = QueryExtensionRequest.read(buffer, client, this);
                break;
            case XIM_ENCODING_NEGOTIATION:
                request = EncodingNegotiationRequest.read(buffer, client, this);
                break;
            case XIM_SET_IM_VALUES:
                // This is the only reader that is not given this instance.
                request = SetIMValuesRequest.read(buffer, client);
                break;
            case XIM_GET_IM_VALUES:
                request = GetIMValuesRequest.read(buffer, client, this);
                break;
            case XIM_CREATE_IC:
                request = CreateICRequest.read(buffer, client, this);
                break;
            case XIM_DESTROY_IC:
                request = DestroyICRequest.read(buffer, client, this);
                break;
            case XIM_SET_IC_VALUES:
                request = SetICValuesRequest.read(buffer, client, this);
                break;
            case XIM_GET_IC_VALUES:
                request = GetICValuesRequest.read(buffer, client, this);
                break;
            case XIM_SET_IC_FOCUS:
                request = SetICFocusRequest.read(buffer, client, this);
                break;
            case XIM_UNSET_IC_FOCUS:
                request = UnsetICFocusRequest.read(buffer, client, this);
                break;
            case XIM_PREEDIT_START_REPLY:
                request = PreeditStartReply.read(buffer, client, this);
                break;
            case XIM_PREEDIT_CARET_REPLY:
                request = PreeditCaretReply.read(buffer, client, this);
                break;
            case XIM_SYNC:
                request = SyncRequest.read(buffer, client, this);
                break;
            case XIM_SYNC_REPLY:
                request = SyncReply.read(buffer, client, this);
                break;
            case XIM_RESET_IC:
                request = ResetICRequest.read(buffer, client, this);
                break;
            // Any other opcode is an error. The message carries the connection ID and the input
            // method ID to show where the error came from.
            default:
                throw new RuntimeException("XIMInstance.dispatch(): unhandled opcode=" + opcode +
                                           ", minorOpcode="       + minorOpcode +
                                           ", length="            + length +
                                           ", xClient="           + client.getConnectID() +
                                           ", XIMInstance="       + inputMethodID);
        }
        return request;
    }

	/**
	 * IDs start at 1 and only grow. The list is padded with nulls until index id exists, so each
	 * context sits at the index equal to its ID and index 0 stays null. On the first call, id is
	 * 1, two nulls are added, and slot 1 is then set.
	 */
	public XICInstance createIC() {
		/* we have a new XIC instance, make it known */
		final int           id = nextInputContextID++;
		XICInstance result = new XICInstance(client, this, id);
		while (inputContextList.size() <= id) {
			inputContextList.add(null);
		}
		inputContextList.set(id, result);

		return result;
	}

	/**
	 * Only empties the slot, so the list never shrinks and the ID stays unused. Focus is cleared
	 * only when this context held it.
	 */
	public void destroyIC(XICInstance inputContext) {
		inputContextList.set(inputContext.inputContextID, null);
		if (focusedIC == inputContext) {
			focusedIC = null;
		}
	}

	/**
	 * Scans the whole list and skips empty slots. It returns null for an ID that was never created
	 * or has already been destroyed.
	 */
	@Nullable
	public XICInstance lookupIC(int id) {
		for (final XICInstance ic : inputContextList) {
			if (ic != null && ic.inputContextID == id) {
				return ic;
			}
		}
		return null;
	}

	/**
	 * Designate an Input Context instance as the "focused" IC
	 *
	 * @param xicInstance The input context to be designated the focused IC
	 */
	public void setICFocus(XICInstance xicInstance) {
	    focusedIC = xicInstance;
		client.setICFocus(xicInstance);
	}

	/**
	 * Undesignate a specific instance Input Context as being the "focused" IC
	 *
	 * @param xicInstance The Input Context to be undesignated as focused.
	 */
	public void unsetICFocus(XICInstance xicInstance) {
	    // Focus is cleared whichever context is passed; the argument is only forwarded to the
	    // client.
	    focusedIC = null;
		client.unsetICFocus(xicInstance);
	}

	/**
	 * Retrieve the input context designated as the "focused" IC object
	 *
	 * @return The current Input Context that is designated as focused IC for this Input Method instance.
	 */
	@Nullable
	public Object getICFocus() {
		// Returned as Object, so callers must cast it to XICInstance.
		return focusedIC;
	}

	@Override
	public String toString() {
	    return "XIMInstance " + inputMethodID;
	}
}
