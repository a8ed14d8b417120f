/*
 * Answers ListExtensions from the extension manager's public extensions. Each extension
 * contributes its name and then its aliases to one flat array, which is sized beforehand by
 * counting. A parallel array keeps only the primary names for debugging. When protocol logging is
 * on, the reply is logged, and in verbose mode a second listing tags each alias with its primary
 * name.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.RawListExtensionsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawListExtensionsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.IExtension;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.ReplyProtocolDebugBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists all public extensions of this X server, including their aliases.
 */
public class ListExtensionsRequest extends Request<RawListExtensionsRequest>
{
    public ListExtensionsRequest( Client aClient, RawListExtensionsRequest aRawListExtensionsPacket )
    {
        super(aClient, aRawListExtensionsPacket);
    }

    @Override
    final public void runRequest() throws ErrorException
    {
        XServer server = client.getXserver();
        final List<IExtension> extensions = server.getExtensionManager().getPublicExtensions();
        // countStrings and setStrings must walk the same list in the same order, or the array will
        // hold nulls or overflow. For example, extensions A with aliases A1 and A2, plus B with
        // none, count 1+2+1=4.
        int nStrings = countStrings(extensions);
        String[] strings = new String[nStrings];
        // This array has the same size as strings but gets one entry per extension. With A and B
        // above, it is [A, B, null, null].
        String[] primaryNames = new String[nStrings]; // for debugging
        setStrings( extensions, strings, primaryNames );
        RawListExtensionsReply reply = new RawListExtensionsReply( client.getClientIndex(),
                                                                   sequenceNumber,
                                                                   nStrings,
                                                                   new RawLISTofSTR( strings )
                                                                 );

        if ( server.isDebugLoggingProtocol() )
        {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(Platform.LINE_SEPARATOR);
            ProtocolDebugContext context = server.getContext();
            // The server's shared context is mutated here and again in
            // extensionNamesShowingAliases, so each logging step sets indent and verbosity just
            // before use.
            context.indent = LogIndent.REQUEST.getIndent();
            context.verbose = false;
            logBuilder.append(reply.debugString( context, getOpcode() ));
            server.logProtocol( logBuilder.toString() );
            if ( server.isVerboseDebugLogging() )
            {
                server.logProtocol( extensionNamesShowingAliases(context, strings, primaryNames) );
            }
        }
        // Logging, when enabled, has already been done above, which is why the no-logging write is
        // used.
        client.writeReplyNoLogging(reply);
    }

    private int countStrings( @NotNull final List<IExtension> extensions )
    {
        int result = 0;
        for ( IExtension extension : extensions )   // count names and aliases
        {
            result++;
            result += extension.getAliases().size();
        }
        return result;
    }

    private void setStrings( @NotNull final List<IExtension> extensions, String[] strings, String[] primaryNames )
    {
        int stringIndex = 0, primaryNameIndex = 0;
        for ( IExtension extension : extensions )
        {
            // Each name is followed directly by its own aliases, and the alias listing depends on
            // that order.
            strings[stringIndex++] = extension.getName();    // store names and aliases
            primaryNames[primaryNameIndex++] = extension.getName(); // [but only put primary names here]
            for ( String alias : extension.getAliases() )
            {
                strings[stringIndex++] = alias;
            }
        }
    }

    @NotNull
    public String extensionNamesShowingAliases( @NotNull final ProtocolDebugContext context, String[] strings, @NotNull final String[] primaryNames )
    {
        context.indent = LogIndent.REPLY.getIndent();
        context.verbose = true; // always show primary & alias
        final ProtocolDebugBuilder t = new ReplyProtocolDebugBuilder(context, client.getClientIndex(), opcode);
        t.iteration( "names", strings, new IArrayElementDebug() // debug each alias showing what it is an alias of
                              {
                                  // Index in primaryNames of the last primary name matched.
                                  private int nonAliasIndex = -1; // start before the first entry

                                  @Override
                                  public void debugElement( int i, @NotNull final Object o )
                                  {
                                      int nextNonAlias = nonAliasIndex + 1;
                                      // An element counts as primary only if it equals the next
                                      // expected primary name. With strings [A, A1, A2, B], A
                                      // matches index 0, A1 and A2 fail against B and become
                                      // aliases of A, and then B matches index 1.
                                      if ( primaryNames.length > nextNonAlias && o.equals( primaryNames[nextNonAlias] ) ) // if primary name
                                      {
                                          t.description( Integer.toString( i ), o.toString() );
                                          nonAliasIndex = nextNonAlias;
                                      }
                                      else // is an alias
                                      {
                                          // nonAliasIndex is at least 0 here, because setStrings
                                          // writes each primary name before its aliases.
                                          t.description( Integer.toString( i ), o + " (alias of " + primaryNames[nonAliasIndex] + ")" );
                                      }
                                  }
                              }
                    );

        return Platform.LINE_SEPARATOR + t.toString();
    }
}
