package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.messages.RXException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Proxy Token factory used for caching.
 *
 */
public class RWebTokenCache implements RWebTokenFactory {

    private static final Logger logger = LogManager.getLogger();

    private final RWebTokenFactory factory;
    /**
     * Keyed by client id. All access goes through the synchronized methods.
     */
    private final Map<UUID,RWebToken> cache = new HashMap<UUID, RWebToken>();

    public RWebTokenCache(RWebTokenFactory factory) {
        this.factory = factory;
    }

    @Override
    public synchronized RWebToken getToken(XClientElement client) throws RXException {
        // The factory is called while the lock is held, so a slow factory blocks every other
        // lookup until it returns.
        RWebToken token = cache.get(client.getId());
        if (token == null) {
            logger.debug("Did not find RWeb Proxy Token for client[id={}; name={}] in the cache", client.getId(), client.getName());

            // Note: factory.getToken() may throw an exception, in this case nothing is cached

            token = factory.getToken(client);

            // Note: a stored null value is treated as a cache miss, so a token can still be
            //       obtained for this same client later.

            cache.put(client.getId(), token);
        }
        else if (token.isExpired()) {
            // The refreshed token may be null. A stored null is treated as a miss on the next
            // request.
            logger.debug("Found RWeb Proxy Token for client[id={}; name={}] in the cache, but it is expired", client.getId(), client.getName());
            // Note: factory.getToken() may throw an exception, in this case nothing is cached

            token = factory.getToken(client);
            addToken(client.getId(), token);
        }
        else {
            logger.debug("Found RWeb Proxy Token for client[id={}; name={}] in the cache", client.getId(), client.getName());
        }

        return token;
    }

    /**
     * Overwrites any existing entry for this id.
     */
    public synchronized void addToken(UUID id, RWebToken token) {
        logger.debug("Adding RWeb Proxy Token for client[id={}] to the cache", id);
        cache.put(id, token);
    }
}
