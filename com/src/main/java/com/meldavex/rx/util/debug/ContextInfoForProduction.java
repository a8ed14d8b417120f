package com.meldavex.rx.util.debug;

//This is for production there's no point in keeping extra data around for debugging...
class ContextInfoForProduction implements ContextInfo {
    private ContextInfoForProduction() {
    }

    /**
     * Appends nothing, so messages carry no context data when assertions are off.
     */
    public void appendContext(StringBuilder message, int indentation) {

    }


    public static final ContextInfo INSTANCE = new ContextInfoForProduction();

}
