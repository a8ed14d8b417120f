/*
 * Answers a request to list fonts with their details. A per-request FontPathManager is built from
 * the client's manager, with bitmap path elements moved to the front, and it lists names that
 * match the client's pattern, up to maxNames. External aliases are followed recursively into one
 * shared result list, and similar scalable fonts are then moved to the end of that list. Each font
 * gets its own reply from a ReplyGenerator, which runs inline on the client's executor thread or
 * is queued to it. When the top-level iterator reports nothing pending, a closing reply with an
 * empty name follows, and the manager is reset in a finally block even if listing throws.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.fontactivity.CircularFontAliasMsg;
import com.meldavex.rx.messages.fontactivity.FoundFontMsg;
import com.meldavex.rx.messages.fontactivity.ListFontsFoundMsg;
import com.meldavex.rx.messages.fontactivity.ListFontsWithInfoMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.ListFontsWithInfoReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTwithINFO;
import com.meldavex.rx.xserver.clientconnector.request.RawListFontsWithInfoRequest;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.SessionFontProperty;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontIterator;
import com.meldavex.rx.xserver.dix.font.fpe.FontNameWithInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontNamesWithInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ListFontsWithInfoRequest extends SessionRequest<RawListFontsWithInfoRequest> {
    /**
     * Request-local manager whose ordering and state change only for this request: bitmap path
     * elements come first, and it is reset when runRequest ends.
     */
    @NotNull private final FontPathManager fontPathManager;
    /**
     * Aliases on the current recursion chain only: each is added before its expansion and removed
     * after it, so it detects cycles rather than every repeated alias.
     */
    @NotNull private final Set<String> fontNameAliases = new TreeSet<String>();
    /**
     * Collects the non-alias results from every recursion level; it is read only after iteration
     * finishes, to count and emit replies.
     */
    @NotNull private final FontNamesWithInfo fontNamesWithInfo;

    public ListFontsWithInfoRequest(@NotNull final SessionClient client, final RawListFontsWithInfoRequest raw) {
        super(client, raw);

        // Setup path manager
        fontPathManager = new FontPathManager(client.getFontPathManager());
        // Done in the constructor, so every listing runRequest makes, including recursive alias
        // lookups, already sees bitmap path elements first.
        fontPathManager.prioritizeBitmapFPEs();
        fontNamesWithInfo = new FontNamesWithInfo();
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    protected void runRequest() {
        try {
            // Log font activity
            if (fontPathManager.isLogFontActivity()) {
                fontPathManager.logFontActivity(new ListFontsWithInfoMsg(raw.clientIndex, raw.maxNames, raw.pattern));
            }

            // Get the list of fonts names from the fontPathManager
            FontIterator<FontNameWithInfo> fontNameWithIterator = fontPathManager.listFontsWithInfo(raw.pattern, raw.maxNames);

            // Iterate font names, checking for recursion
            iterateFontNames(fontNameWithIterator);

            // Place similar scalable fonts at end of list
            fontNamesWithInfo.placeScalableFontsAtEndOfList();

            // Log font activity
            if (fontPathManager.isLogFontActivity()) {
                fontPathManager.logFontActivity(new ListFontsFoundMsg(raw.clientIndex, fontNamesWithInfo.getNames().size()));
            }

            // Construct reply from font list; each reply carries the number of fonts still to follow
            int remainingFontCount = fontNamesWithInfo.getNames().size() - 1;
            for(FontNameWithInfo fontNameWithInfo : fontNamesWithInfo.getNames()) {
                // The post-decrement passes the current count and then lowers it: with three fonts
                // the replies carry 2, 1 and 0, so the last one says no more follow; an empty list
                // makes no replies here.
                ReplyGenerator generator = new ReplyGenerator(fontNameWithInfo, remainingFontCount--);
                // Already on the executor thread, the reply is built and sent at once; otherwise
                // the generator is queued and may run after this method has returned.
                if (client.getExecutor().isExecutorThread()) {
                    generator.run();
                } else {
                    client.getExecutor().execute(generator);
                }
            }

            // Reply with 'done' reply
            if (!fontNameWithIterator.hasPending()) {
                // The closing reply has zero fonts to follow, no font info and an empty name, so
                // its name length is 0.
                ListFontsWithInfoReplyEnvelope reply = ListFontsWithInfoReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, 0, null, "");
                sendReply(reply);
            }
        } finally {
            // Restore state
            fontPathManager.reset();
        }
    }

    /**
     * Builds one font's reply: the ink min and max bounds become two RawCHARINFO values, and each
     * property is turned into atoms through the client's atom factory. The name length goes in the
     * size field and the name is passed last; numFonts is how many fonts are still to follow.
     */
    private ListFontsWithInfoReplyEnvelope construct(@NotNull final FontName fontName, @NotNull final FontInfo fontInfo, final int numFonts) {

        // RawCHARINFO - Ink bounds
        XCharInfo pmin = fontInfo.getInkMinBounds();
        XCharInfo pmax = fontInfo.getInkMaxBounds();

        // RawFONTPROPs - Property list
        RawFONTPROP[] props = new RawFONTPROP[fontInfo.getnProps()];
        // The array is sized by getnProps, and propIndex fills it in iteration order, so getProps
        // must yield no more entries than that count.
        int propIndex = 0;
        for(IFontProperty property : fontInfo.getProps()) {
            SessionFontProperty fp = new SessionFontProperty(client.getAtomFactory(), property);
            // A string-valued property sends its value atom's key, and any other property sends
            // its integer value, beside the name atom's key.
            props[propIndex++] = new RawFONTPROP(new RawATOM(fp.getNameAtom().getKey()), (fp.isString() ? fp.getValueAtom().getKey() : fp.getIntValue()));
        }

        // The default character is narrowed to short and the first and last rows to byte, the draw
        // direction is sent as its enum ordinal, and allExist is sent as 1 or 0.
        return ListFontsWithInfoReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, fontName.getName().length(),
                    new RawFONTwithINFO(new RawCHARINFO(pmin.getLeftSideBearing(), pmin.getRightSideBearing(), pmin.getCharacterWidth(), pmin.getAscent(), pmin.getDescent(), pmin.getAttributes()),
                    new RawCHARINFO(pmax.getLeftSideBearing(), pmax.getRightSideBearing(), pmax.getCharacterWidth(), pmax.getAscent(), pmax.getDescent(), pmax.getAttributes()),
                    fontInfo.getFirstCol(), fontInfo.getLastCol(), (short) fontInfo.getDefaultCh().getCARD16(), fontInfo.getnProps(), fontInfo.getDrawDirection().ordinal(),
                    (byte) fontInfo.getFirstRow(), (byte) fontInfo.getLastRow(), fontInfo.isAllExist() ? 1 : 0, fontInfo.getFontAscent(), fontInfo.getFontDescent(), numFonts, props)
                , fontName.getName());
    }

    /**
     * Iterate and make sure that no names are repeated
     *
     * @param fontNameWithIterator Iterator over the font names to check
     */
    private void iterateFontNames(@NotNull final FontIterator<FontNameWithInfo> fontNameWithIterator) {
        // Iterate the list, checking for a repeated name
        while(fontNameWithIterator.hasNext()) {
            // Entries come from whichever iterator this level was given: the top-level listing or
            // an alias expansion.
            FontNameWithInfo fontNameWithInfo = fontNameWithIterator.next();

            // Add plain names; follow external aliases unless they are cyclic
            if (!fontNameWithInfo.isExternalAlias()) {
                // A plain name goes straight into the shared result list, with no duplicate check
                // made here.
                fontNamesWithInfo.addName(fontNameWithInfo);
            } else {
                String fontNameName = fontNameWithInfo.getFontName().getName();
                // Only an alias not already being expanded further up is followed; it is expanded
                // with the same maxNames limit as the original pattern.
                if (!fontNameAliases.contains(fontNameName)) {
                    fontNameAliases.add(fontNameName);

                    // Process these fonts (following the alias)...
                    iterateFontNames(fontPathManager.listFontsWithInfo(fontNameName, raw.maxNames));

                    // Popping after the recursion means an alias that two separate branches reach
                    // is expanded once for each branch; only re-entry through its own chain counts
                    // as circular.
                    fontNameAliases.remove(fontNameName);
                } else {
                    if (fontPathManager.isLogFontActivity()) {
                        fontPathManager.logFontActivity(new CircularFontAliasMsg(raw.clientIndex, fontNameName));
                    }
                    // Ends this level's loop only, dropping its remaining entries; the calling
                    // levels go on with their own iterators.
                    break;  // The alias is circular, stop iterating
                }
            }
        }
    }

    //---------------------------------------------------------------------

    private class ReplyGenerator implements Runnable {
        private final FontNameWithInfo fontNameWithInfo;
        /**
         * The number of fonts still to follow after this one, fixed when the generator is created.
         */
        private final int remainingFontCount;

        private ReplyGenerator(final FontNameWithInfo _fontNameWithInfo, final int _remainingFontCount) {
            fontNameWithInfo = _fontNameWithInfo;
            remainingFontCount = _remainingFontCount;
        }

        @Override
        public void run() {
            // A queued generator may run after the client has disconnected; then no reply is built
            // or sent.
            if (client.isClientGone())
                return;

            if (fontPathManager.isLogFontActivity()) {
                fontPathManager.logFontActivity(new FoundFontMsg(raw.clientIndex, fontNameWithInfo.getFontName().getName()));
            }

            // Uses the enclosing request's client and raw fields, so the reply carries the
            // original sequence number.
            final ListFontsWithInfoReplyEnvelope reply = construct(fontNameWithInfo.getFontName(), fontNameWithInfo.getFontInfo(),
                                                                   remainingFontCount);

            sendReply(reply);
        }
    }
}
