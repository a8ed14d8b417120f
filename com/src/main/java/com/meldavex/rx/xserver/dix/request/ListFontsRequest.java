package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.fontactivity.CircularFontAliasMsg;
import com.meldavex.rx.messages.fontactivity.FoundFontMsg;
import com.meldavex.rx.messages.fontactivity.ListFontsFoundMsg;
import com.meldavex.rx.messages.fontactivity.ListFontsMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.reply.ListFontsReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.request.RawListFontsRequest;
import com.meldavex.rx.xserver.dix.font.fpe.FontIterator;
import com.meldavex.rx.xserver.dix.font.fpe.FontNames;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ListFontsRequest extends SessionRequest<RawListFontsRequest>
{
    /**
     * Names longer than this are dropped from the reply in constructReply, not shortened.
     */
    public static final int MAX_FONT_NAME_LENGTH = 255;
    @NotNull
    private final FontPathManager fontPathManager;
    /**
     * This holds the aliases on the current resolution chain; meeting one that is already here
     * means the chain is circular.
     */
    @NotNull
    private final Set<String> fontNameAliases = new TreeSet<>();

    public ListFontsRequest( @NotNull final SessionClient client, RawListFontsRequest aRawListFontsPacket )
    {
        super( client, aRawListFontsPacket );
        // Bitmap FPEs are prioritized on a FontPathManager built for this request, not on the
        // object returned by the client.
        fontPathManager = new FontPathManager( client.getFontPathManager() );
        fontPathManager
                .prioritizeBitmapFPEs();

    }

    @Override
    public boolean isBlocking()
    {
        return true;
    }

    @Override
    protected void runRequest()
    {
        try {
            if (fontPathManager.isLogFontActivity())
            {
                fontPathManager.logFontActivity( new ListFontsMsg( raw.clientIndex, raw.maxNames, raw.pattern ));
            }
            FontIterator<FontName> fontNameIterator = fontPathManager.listFonts( raw.pattern, raw.maxNames );
            FontNames fontNames = iterateFontNames( fontNameIterator );
            // Scalable fonts are moved to the end before logging and before building the reply, so
            // both use the same order.
            fontNames.placeScalableFontsAtEndOfList();
            if (fontPathManager.isLogFontActivity())
            {
                fontPathManager.logFontActivity( new ListFontsFoundMsg( raw.clientIndex, fontNames.getNames().size() ));
                for ( FontName fontName : fontNames.getNames())
                {
                    fontPathManager.logFontActivity( new FoundFontMsg( raw.clientIndex, fontName.getName() ));
                }
            }
            ListFontsReplyEnvelope reply = constructReply( fontNames );
            sendReply( reply );
        }
        finally
        {
            // Reset runs in finally so it also happens when listing or sending the reply throws.
            fontPathManager.reset();
        }

    }

    @NotNull
    private FontNames iterateFontNames( @NotNull final FontIterator<FontName> aFontNameIterator )
    {
        return iterateFontNames( aFontNameIterator, false );
    }

    /**
     * Returns names where aliases have been resolved.
     * An alias is only reported if it resolves to at least one font; otherwise it is revoked from the iterator.
     * If stopAfterAliasResolveFlag is true, iteration stops after the first actual font name.
     * Iteration also stops when a circular alias chain is detected.
     * @param fontNameIterator The original iterator.
     * @param stopAfterAliasResolveFlag Whether to stop after the first actual font name.
     * @return Returns an object that contains all the result.
     */
    @NotNull
    private FontNames iterateFontNames( FontIterator<FontName> fontNameIterator, boolean stopAfterAliasResolveFlag )
    {
        FontNames fontNames = new FontNames();
        while( fontNameIterator.hasNext() )
        {
            FontName fontName = fontNameIterator.next();
            String resolvedName = fontName.getResolvedName();
            if (resolvedName == null) // it is not an alias
            {
                fontNames.addName( fontName ); // do this regardless of whether stopAfterAliasResolveFlag is true
                // With the stop flag set, the first real font ends iteration; aliases before it
                // have already been resolved or revoked.
                if (!stopAfterAliasResolveFlag) // i.e. keep going until we find a font
                {   
                    continue; // continue while loop
                }
                // else fall through to break out of the loop
            }
            else // it is an alias
            {
                String fontNameName = fontName.getName(); // alias name, not resolved name
                if ( !fontNameAliases.contains( fontNameName ) ) // not in alias chain => we haven't seen it before
                {
                    fontNameAliases.add( fontNameName );

                    // The alias target is resolved with the stop flag set, because one real font
                    // is enough to keep the alias.
                    FontIterator<FontName> resolvedIterator = fontPathManager.listFonts( resolvedName, raw.maxNames );
                    FontNames resolvedNames = iterateFontNames( resolvedIterator, true );

                    // only report the alias if the resolved name is valid
                    if( resolvedNames.getNames().size() > 0 )
                    {
                        fontNames.addName( fontName );
                    }
                    else
                    {
                        fontNameIterator.revoke();
                    }

                    // The alias is removed once it is resolved, so only a nested repeat counts as
                    // circular; the same alias may still appear again later in the list.
                    fontNameAliases.remove( fontNameName );
                    continue;
                }
                else
                {
                    // A circular alias ends iteration at this level, so names after it in this
                    // iterator are not reported.
                    if ( fontPathManager.isLogFontActivity() )
                    {
                        fontPathManager.logFontActivity( new CircularFontAliasMsg( raw.clientIndex, fontNameName ));
                    }
                    // else we ignore the font because it has a circular alias chain
                    // stop looking for more aliases
                    break;
                }
            }
            break; // only execute this if we don't restart the while loop above
        }

        return fontNames;
    }

    private ListFontsReplyEnvelope constructReply( FontNames fonts )
    {
        // Strip out any fonts having a font name length > MAX_FONT_NAME_LENGTH
        int nFonts = 0;
        // Counting first gives an array of exact size; e.g. names of length 10, 300 and 40 give a
        // 2-entry reply.
        for (FontName name : fonts.getNames())
        {
            if( name.getName().length() <= MAX_FONT_NAME_LENGTH )
            {
                nFonts++;
            }
        }

        String[] replyFonts = new String[ nFonts ];

        int index = 0;
        for ( FontName name : fonts.getNames() )
        {
            if( name.getName().length() <= MAX_FONT_NAME_LENGTH )
            {
                replyFonts[ index++ ] = name.getName();
            }
        }

        // The count sent is the filtered length, not the number of names found.
        return ListFontsReplyEnvelope.create(-1, raw.clientIndex, raw.sequenceNumber, replyFonts.length, new RawLISTofSTR(replyFonts));
    }
}
