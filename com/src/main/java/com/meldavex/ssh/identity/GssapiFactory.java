package com.meldavex.ssh.identity;

import com.meldavex.sspi.GssapiContextImpl;

/**
 * This class creates GssapiContext objects, which contain the
 * implementation of the GSSAPI security mechanism.  The native
 * code is initialized on the first call to create.
 */
public class GssapiFactory {
    /**
     * Created eagerly, so every caller shares one native-initialization flag.
     */
    private final static GssapiFactory gssapiFactory =
            new GssapiFactory();

    /**
     * Return the static GssapiFactory instance.
     *
     * @return The static GssapiFactory instance.
     */
    public static GssapiFactory getInstance() {
        return gssapiFactory;
    }

    /** Has this factory initialized the native code? */
    private boolean nativeInitialized;

    /**
     * Constructor not exposed, because factory is a singleton.
     */
    private GssapiFactory() {
    
    }

    /**
     * Create a new GssapiContext object.
     *
     * @param user The user name.
     * @param host The host name.
     * @return A new GssapiContext object.
     * @throws GssapiException If the context cannot be created.
     */
    public GssapiContext create(String user, String host) throws GssapiException {
    	// The native code is initialized lazily, on first use.
        synchronized (this)
        {
            if (!nativeInitialized)
            {
                // The flag is set after the native call, so if initializeNative throws, a later
                // create call attempts it again.
                GssapiContextImpl.initializeNative();
                nativeInitialized = true;
            }
        }
		return new GssapiContextImpl(host);
    }

}
