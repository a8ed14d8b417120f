package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.XClientElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Links migrated sessions and clients to each other after both lists have been built. It changes
 * the elements in place.
 */
public class HumSessionClientAssociator
{
    private final List<CommonXClientElement> clientSettings;
    private final List<HumXSessionElement> sessionSettings;

    private static final Logger logger = LogManager.getLogger("MigrationLogger");

    public HumSessionClientAssociator(List<CommonXClientElement> clientSettings,
                                      List<HumXSessionElement> sessionSettings)
    {
        this.clientSettings = clientSettings;
        this.sessionSettings = sessionSettings;
    }

    /*
    Used to associate the clients and sessions that were initially created on migration so that way they
    are somewhat fully defined within the image. This includes the way the session/client get 'cross' linked
    through their associated definition id fields, and each client is part of the associated session's launch group
     */
    public void associateSessionsAndClients()
    {
        // Clients are keyed by fileName. If two clients share a fileName, the later one replaces
        // the earlier one, and only the later one can be linked.
        Map<String, XClientElement> clientMap = new HashMap<>();
        for (CommonXClientElement element : clientSettings)
        {
            clientMap.put(element.fileName,
                           element.clientElement);
        }

        for (HumXSessionElement humXSessionElement : sessionSettings)
        {
            for(String clientName : humXSessionElement.associatedClients)
            {
                // Drops everything up to the last backslash, so "dir\\xterm.xs" becomes
                // "xterm.xs". With no backslash, lastIndexOf gives -1 and the whole name is kept.
                // Matching is exact and case-sensitive.
                int startIndex = clientName.lastIndexOf("\\");
                clientName = clientName.substring(startIndex + 1, clientName.length());
                if (clientMap.containsKey(clientName))
                {
                    // A client named by several sessions ends up pointing at the last one
                    // processed, but it is added to every such session's launch group.
                    clientMap.get(clientName).setDefaultSessionRef(
                            new DefinitionRefElement(humXSessionElement.sessionElement.getId(),
                                                      clientName));

                    humXSessionElement.getLaunchGroupConfigElement().getLaunchItems()
                            .add(new DefinitionRefElement(clientMap.get(clientName).getId(),
                                                           clientName));
                }
                else
                {
                    // An unmatched client is only logged. The session is still processed and no
                    // exception is thrown.
                    logger.warn("Client: "
                                        + clientName
                                        + " associated with session: "
                                        + humXSessionElement.fileName
                                        + " wasn't found.");
                }
            }
        }
    }
}
