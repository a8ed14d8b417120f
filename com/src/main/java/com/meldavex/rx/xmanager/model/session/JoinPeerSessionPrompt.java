/*
 * A user prompt offering OK and Cancel that holds a connection URL entered by the user, and fires
 * a CONNECTION_URL property change whenever the URL actually changes.
 */
package com.meldavex.rx.xmanager.model.session;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

public class JoinPeerSessionPrompt extends UserPrompt
{
    public static final Property<JoinPeerSessionPrompt,String> CONNECTION_URL =
        Property.get(JoinPeerSessionPrompt.class,String.class,"connectionUrl");

    private String connectionUrl;

    public JoinPeerSessionPrompt()
    {
        super(new PromptResult[]{PromptResult.OK,PromptResult.CANCEL});
        // Starts as a non-null string, so callers can read and trim the URL without a null check.
        connectionUrl = "";
    }

    public final String getConnectionUrl()
    {
        return connectionUrl;
    }

    public final void setConnectionUrl(String connectionUrl)
    {
        // Only a URL that differs from the current one is stored and announced; setting the same
        // URL again fires nothing.
        if (!equals(this.connectionUrl,connectionUrl))
        {
            String temp = this.connectionUrl;
            this.connectionUrl = connectionUrl;
            firePropertyChange(CONNECTION_URL,temp,this.connectionUrl);
        }
    }
}
