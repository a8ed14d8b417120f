package com.meldavex.rx.util.debug;

/**
 * Tracks whether there's a proper call to disassociateFromResources made for produced destroyables,
 * e.g., all destroyables produced without excplicitly being used
 * (used in a using block or with an explicit call to disassociateFromResources) have
 * an equivalenet destroyable made out of them to deal with them.
 */
final class DestructVerifierForProduction implements DestructVerifier {

    private DestructVerifierForProduction()
    {
    }

    @Override
    public void destructed() {

    }

    public String getStack() {
        return "";
    }


    /**
     * Shared no-op used when assertions are off: destruction is not tracked and getStack has no
     * trace to report.
     */
    public static final DestructVerifier INSTANCE = new DestructVerifierForProduction();

}
