/*
 * Keeps the attribute values of one XIM input context and turns the caret and text change events
 * it receives into a queue of XICTask objects, which run strictly in the order they were queued.
 * setValues stores the attributes the client sends, and getICValues builds the list that answers a
 * value query. setICFocus and unsetICFocus pass the stored window, style, spot, colours and
 * fontset to the protocol. dispatch runs queued tasks until one reports itself synchronous; that
 * task is held in previousTask, and the queue stalls until the matching reply method clears it and
 * dispatches again. preeditStarted and nComposedChars carry the preedit state from one text event
 * to the next.
 */
package com.meldavex.rx.xclients.rxaime;

import com.meldavex.rx.xclients.rxaime.protocol.ICAttrEnum;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.CARD32Attribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofXICATTRIBUTE;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.NestedListAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.STRING8Attribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.WindowAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XFontSetAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XICATTRIBUTE;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMStyleTypeEnum;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XPointAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XRectangleAttribute;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretDirection;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretStyle;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCommitReply;
import com.meldavex.rx.xclients.rxaime.protocol.request.PreeditStartReply;
import com.meldavex.rx.xclients.rxaime.tasks.CommitStringTask;
import com.meldavex.rx.xclients.rxaime.tasks.PreeditCaretTask;
import com.meldavex.rx.xclients.rxaime.tasks.PreeditDoneTask;
import com.meldavex.rx.xclients.rxaime.tasks.PreeditDrawTask;
import com.meldavex.rx.xclients.rxaime.tasks.PreeditStartTask;
import com.meldavex.rx.xclients.rxaime.tasks.SyncTask;
import com.meldavex.rx.xclients.rxaime.tasks.XICTask;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodCaretPositionChangedEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodTextChangedEvent;

import java.awt.event.InputMethodEvent;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * An XIM input context instance
 */
public class XICInstance {
    private final static Logger logger = LogManager.getLogger();

    /**
     * Zero-length feedback array shared by every draw that erases the preedit, so no new array is
     * built per event.
     */
    private final static int []  EMPTY_FEEDBACK = new int[] {};

    public  final IMEClient client;

    /* pointer to the input method manager object */
    public  final XIMInstance ximInstance;
	/* XIC ID */
    public  final int inputContextID;

    /* maintained values */
	private EnumSet<XIMStyleTypeEnum> inputStyle;
	private int	clientWindowID;
	private int	focusWindowID;
	private String resourceName;
	private String resourceClass;
	private int filterEvents;
	private XRectangleAttribute area;
	private XRectangleAttribute areaNeeded;
	private XPointAttribute	spotLocation;
	private int	colormap;
	private int	foreground;
	private int	background;
	private int	backgroundPixmap;
	private XFontSetAttribute fontset;
	private int	lineSpacing;
	private int	cursor;

	/* private state information */
	private boolean preeditStarted;
	/**
	 * Length of the uncommitted text from the last queued preedit draw. The next draw is given
	 * this value so it can cover what was drawn before, and it returns to 0 whenever the preedit
	 * is erased.
	 */
	private int nComposedChars;

    /**
     * FIFO queue of work for this context. The event methods append tasks to it, and only dispatch
     * removes them, always from the head.
     */
    private final List<XICTask> taskList;

    /**
     * The synchronous task that has already run and is still waiting for its reply. While it is
     * non-null, dispatch runs nothing, and only the three reply methods set it back to null.
     */
    @Nullable
    private XICTask previousTask;

    public XICInstance(IMEClient client, XIMInstance ximInstance, int id) {
        this.client = client;
        this.ximInstance = ximInstance;
        this.inputContextID = id;
        taskList = new LinkedList<XICTask>();
        preeditStarted = false;
        nComposedChars = 0;
    }

    /**
     * Runs queued tasks from the head. When a task is synchronous it is kept in previousTask and
     * the loop stops, so the tasks behind it stay queued until its reply arrives. For example,
     * with a queue of commit, draw and caret where the commit task is synchronous, only the commit
     * runs now and the draw and caret wait.
     */
    public void dispatch() {
        // A reply is still outstanding, so running more tasks now would take them out of order.
        if (previousTask != null) {
            return;
        }

        while (taskList.size() > 0) {
        	XICTask task = taskList.remove(0);

        	logger.debug(this + " dispatch(): " + task);
        	task.run();

        	if (task.isSynchronous()) {
        	    previousTask = task;
        	    break;
        	}
        }
    }

    /**
     * Called only after a reply has matched previousTask. Clearing it first lets the following
     * dispatch run the rest of the queue.
     */
    private void clearPreviousTaskAndDispatch() {
        previousTask = null;
        dispatch();
     }


    /**
     * Applies each attribute in list order, so a later entry for the same ID overwrites an earlier
     * one. Each value is cast to the attribute type its ID implies. An unknown ID throws, and any
     * attributes before it in the list stay applied.
     */
    public void setValues(LISTofXICATTRIBUTE attrList)
    {
    	for (final XICATTRIBUTE attr : attrList) {
    		final ICAttrEnum icattr = ICAttrEnum.lookup(attr.attributeID);
    		if (icattr == null) {
    			throw new RuntimeException("unrecognized setICValue attribute ID:" + attr.attributeID);
    		}

    		switch(icattr) {
            	case INPUT_STYLE:
            		// The CARD32 bit value is decoded into a set of style flags. setICFocus calls
            		// contains on this set, so INPUT_STYLE must be set before the context is given
            		// focus.
            		inputStyle = XIMStyleTypeEnum.getStyleTypeEnumSet(((CARD32Attribute)attr.attribute).value);
                    if (client.logXimActivity) {
                        logger.info(this + ": creating XIC with input style=" + inputStyle.toString());
                    }
            		break;
            	case CLIENT_WINDOW:
            		clientWindowID = ((WindowAttribute)attr.attribute).value;
            		break;
            	case FOCUS_WINDOW:
            		focusWindowID = ((WindowAttribute)attr.attribute).value;
            		break;
            	case RESOURCE_NAME:
            		resourceName = ((STRING8Attribute)attr.attribute).value;
            		break;
            	case RESOURCE_CLASS:
            		resourceClass = ((STRING8Attribute)attr.attribute).value;
            		break;
            	case FILTER_EVENTS:
            		filterEvents = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case AREA:
            		// The attribute object is kept as received, and getICValues hands this same
            		// object back.
            		area = (XRectangleAttribute) attr.attribute;
            		break;
            	case AREA_NEEDED:
            		areaNeeded = (XRectangleAttribute) attr.attribute;
            		break;
            	case SPOT_LOCATION:
            		spotLocation = (XPointAttribute) attr.attribute;
            		break;
            	case COLORMAP:
            		colormap = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case FOREGROUND:
            		foreground = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case BACKGROUND:
            		background = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case BACKGROUND_PIXMAP:
            		backgroundPixmap = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case FONTSET:
            		fontset = (XFontSetAttribute) attr.attribute;
            		break;
            	case LINE_SPACE:
            		lineSpacing = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case CURSOR:
            		cursor = ((CARD32Attribute)attr.attribute).value;
            		break;
            	case STATUS_ATTRIBUTES:
            		// status window styles are not supported, so these are ignored
            		break;
            	case PREEDIT_ATTRIBUTES:
            		// The nested preedit list is applied by recursing into this method, so its
            		// entries land in the same fields as top-level ones.
            		setValues(((NestedListAttribute)attr.attribute).attributeList);
            		break;
            	default:
            		throw new RuntimeException("unhandled setICValue for attribute " + icattr);
    		}
    	}
    }

    /**
     * Builds the answer for the requested IDs in request order. IDs that lookup does not know are
     * skipped without error, unlike in setValues. STATUS_ATTRIBUTES and PREEDIT_ATTRIBUTES reach
     * the default branch and throw. AREA, AREA_NEEDED, SPOT_LOCATION and FONTSET return the stored
     * objects, which are null if they were never set.
     */
    public LISTofXICATTRIBUTE getICValues(int[] attributes) {
    	final List<XICATTRIBUTE>    list = new LinkedList<XICATTRIBUTE>();

    	for (final int attributeID : attributes) {
    		final ICAttrEnum icattr = ICAttrEnum.lookup(attributeID);

    		if (icattr != null) {
    			switch(icattr) {
                	case INPUT_STYLE:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, XIMStyleTypeEnum.getStyleTypeEncoding(inputStyle))));
                		break;
                	case CLIENT_WINDOW:
                		list.add(new XICATTRIBUTE(attributeID, new WindowAttribute(icattr.getName(), attributeID, clientWindowID)));
                		break;
                	case FOCUS_WINDOW:
                		list.add(new XICATTRIBUTE(attributeID, new WindowAttribute(icattr.getName(), attributeID, focusWindowID)));
                		break;
                	case RESOURCE_NAME:
                		list.add(new XICATTRIBUTE(attributeID, new STRING8Attribute(icattr.getName(), attributeID, resourceName)));
                		break;
                	case RESOURCE_CLASS:
                		list.add(new XICATTRIBUTE(attributeID, new STRING8Attribute(icattr.getName(), attributeID, resourceClass)));
                		break;
                	case FILTER_EVENTS:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, filterEvents)));
                		break;
                	case AREA:
                		list.add(new XICATTRIBUTE(attributeID, area));
                		break;
                	case AREA_NEEDED:
                		list.add(new XICATTRIBUTE(attributeID, areaNeeded));
                		break;
                	case SPOT_LOCATION:
                		list.add(new XICATTRIBUTE(attributeID, spotLocation));
                		break;
                	case COLORMAP:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, colormap)));
                		break;
                	case FOREGROUND:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, foreground)));
                		break;
                	case BACKGROUND:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, background)));
                		break;
                	case BACKGROUND_PIXMAP:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, backgroundPixmap)));
                		break;
                	case FONTSET:
                		list.add(new XICATTRIBUTE(attributeID, fontset));
                		break;
                	case LINE_SPACE:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, lineSpacing)));
                		break;
                	case CURSOR:
                		list.add(new XICATTRIBUTE(attributeID, new CARD32Attribute(icattr.getName(), attributeID, cursor)));
                		break;
                	default:
                		throw new RuntimeException("unhandled attribute:" + icattr);
    			}
    		}
    	}
    	return new LISTofXICATTRIBUTE(list);
    }

    /**
     * Converts the text with the input method's current converter and sends it as one commit reply
     * addressed by the input method ID and context ID. No task is queued, so the reply goes out
     * even while dispatch is waiting for a reply.
     */
    public void commit(String commitString) {
        if (client.logXimActivity) {
            logger.info(this + ": commit(" + commitString + ")");
        }
        byte [] data = ximInstance.getConverter().convertToByteArray(commitString);
        RawXimCommitReply reply = new RawXimCommitReply(ximInstance.getInputMethodID(),
                                                        inputContextID,
                                                        2,
                                                        0,
                                                        data);
        client.sendReply(reply);
    }

    /**
     * On-the-spot handling is turned on only when the style contains XIMPreeditCallbacks. A focus
     * window ID of 0 counts as unset, and the client window is used instead. A missing spot
     * location becomes (0,0). Coordinates are narrowed to short, so values outside that range
     * wrap.
     */
    public void setICFocus() {
        boolean    onTheSpot = inputStyle.contains(XIMStyleTypeEnum.XIMPreeditCallbacks);

        if (client.logXimActivity) {
            logger.info(this + ": setICFocus, style=" + inputStyle);
        }

        client.getProtocol().enableInputMethodRequestHandling(onTheSpot,
                                                              focusWindowID!=0 ? focusWindowID : clientWindowID,
                                                              XIMStyleTypeEnum.getStyleTypeEncoding(inputStyle),
                                                              spotLocation == null ?  new RawPOINT((short)0,(short)0) :  new RawPOINT((short)spotLocation.x, (short)spotLocation.y),
                                                              foreground,
                                                              background,
                                                              fontset!=null ? fontset.fontSet : "");
    }

    /**
     * Sends the same stored values as setICFocus, but with on-the-spot handling off.
     */
    public void unsetICFocus() {
        if (client.logXimActivity) {
            logger.info(this + ": unsetICFocus");
        }
        client.getProtocol().enableInputMethodRequestHandling(false,
                                                              focusWindowID!=0 ? focusWindowID : clientWindowID,
                                                              XIMStyleTypeEnum.getStyleTypeEncoding(inputStyle),
                                                              spotLocation == null ? new RawPOINT((short)0,(short)0) : new RawPOINT((short)spotLocation.x, (short)spotLocation.y),
                                                              foreground,
                                                              background,
                                                              fontset!=null ? fontset.fontSet : "");
    }

    /**
     * Queues at most one start task per preedit run. The flag changes when the task is queued, not
     * when it runs, so later events in the same batch already see the preedit as started.
     */
    private void startPreedit() {
        if (!preeditStarted) {
            taskList.add(new PreeditStartTask(this));
            preeditStarted = true;
        }
    }

    /**
     * Queues a done task only after a start task was queued, which keeps start and done tasks
     * paired.
     */
    private void stopPreedit() {
        if (preeditStarted) {
            taskList.add(new PreeditDoneTask(this));
            preeditStarted = false;
        }
    }

    /**
     * Makes sure a preedit has been started, then queues a caret move to the event's insertion
     * index as an absolute position, and dispatches.
     */
    public void caretPositionChanged(RawXimInputMethodCaretPositionChangedEvent event) {
        if (client.logXimActivity) {
            logger.info(this + " caretPositionChanged(" + event + ")");
        }
        startPreedit();

        final InputMethodEvent caretEvent = event.caretPositionChangedEvent;

        taskList.add(new PreeditCaretTask(this,
                                          caretEvent.getCaret().getInsertionIndex(),
                                          XimCaretDirection.AbsolutePosition,
                                          XimCaretStyle.Primary));
        dispatch();
    }

    /**
     * Turns one text change into tasks queued in a fixed order: commit first, then the preedit
     * draw, then the caret. For example, with 3 composed characters and an event carrying 2
     * committed and 4 uncommitted characters, it queues a commit, then a draw given the old length
     * 3, then a caret at the event's index. nComposedChars becomes 4.
     */
    public void textChanged (RawXimInputMethodTextChangedEvent event) {
    	final int committedCharacterCount = event.committedTextLength;

        // A null-text event erases all composed characters and ends the preedit. The committed and
        // uncommitted lengths in the event are ignored.
        if (event.nullText != 0) {
            taskList.add(new PreeditDrawTask(this, null, EMPTY_FEEDBACK, 0, 0, nComposedChars));
            nComposedChars = 0;
            stopPreedit();
        } else {
            if (committedCharacterCount > 0) {
                logger.debug(this + " textChanged(): committed " + committedCharacterCount + " characters");

                taskList.add(new CommitStringTask(this, event.committedText, true));
            }

            if (event.uncommittedTextLength > 0) {
                startPreedit();

                logger.debug(this + " textChanged(): composing " + event.uncommittedTextLength + " characters");
                taskList.add(new PreeditDrawTask(this,
                                                 event.uncommittedText,
                                                 event.uncommittedTextAttrs,
                                                 event.caretInsertionIndex,
                                                 0,
                                                 nComposedChars));

                // Recorded only after the draw is queued, because that draw must still get the
                // previous length.
                nComposedChars = event.uncommittedTextLength;

                // draw the caret immediately after the preedit text
                taskList.add(new PreeditCaretTask(this, event.caretInsertionIndex, XimCaretDirection.AbsolutePosition, XimCaretStyle.Primary));
            } else if (preeditStarted) {
                // No uncommitted text remains, so the earlier preedit is erased and ended.
                taskList.add(new PreeditDrawTask(this, null, EMPTY_FEEDBACK, 0, 0, nComposedChars));
                nComposedChars = 0;
                stopPreedit();
            }
        }

        // Dispatches once, after every task for this event is queued. It does nothing if an
        // earlier reply is still pending.
        dispatch();
    }

    /**
     * The sync task is queued behind any pending tasks, so it is answered only after everything
     * before it has run.
     */
    public void syncRequest() {
        logger.debug(this + ": sync request received");
        taskList.add(new SyncTask(this));
        dispatch();
    }

    /**
     * Throws unless the stalled task is a PreeditStartTask. The reply's return value is only
     * logged and does not change what happens next.
     */
    public void preeditStartReply(PreeditStartReply preeditStartReply) {
        logger.debug(this + ": preeditStartReply received, retval=" + preeditStartReply.raw.retval);
        if (previousTask == null || !(previousTask instanceof PreeditStartTask)) {
            throw new RuntimeException("previousTask not PreeditStartTask: " + previousTask);
        }
        clearPreviousTaskAndDispatch();
    }


    /**
     * Accepted only while a PreeditCaretTask is waiting; anything else, including no waiting task,
     * throws.
     */
    public void preeditCaretReply() {
        logger.debug(this + ": preeditCaretReply received");
        if (previousTask == null || !(previousTask instanceof PreeditCaretTask)) {
            throw new RuntimeException("previousTask not PreeditCaretTask: " + previousTask);
        }
        clearPreviousTaskAndDispatch();
    }

    /**
     * One reply type serves both CommitStringTask and SyncTask, so either may be the one waiting.
     * Any other stalled task, or none at all, throws.
     */
    public void syncReply() {
        logger.debug(this + ": syncReply received");
        if (previousTask == null || !((previousTask instanceof CommitStringTask) || (previousTask instanceof SyncTask))) {
            throw new RuntimeException("previousTask not a synchronous task: " + previousTask);
        }
        clearPreviousTaskAndDispatch();
    }

    @Override
    public String toString() {
        // Identifies the context by its input method ID and context ID, which is the prefix of
        // every log line in this class.
        return "XICInstance " + ximInstance.getInputMethodID() + "," + inputContextID;
    }
}
