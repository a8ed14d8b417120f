package com.meldavex.rx.help;

import com.meldavex.rx.xmanager.model.prefs.HelpPreferences;
import com.meldavex.rx.xmanager.model.prefs.PreferredHelpLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A HelpManager is responsible for maintaining a collection of HelpBundles from which it can retrieve HelpTopics.
 * <p/>
 * Unless a specific HelpViewer is registered, the DefaultHelpViewer will be used to display help topics.
 * <br>
 * <p/>
 * The shared instance is created lazily by a thread-safe holder class.</p>
 */
public class HelpManager
{
    /**
     * The JVM initialises this class on the first getInstance call. That gives lazy, thread-safe
     * creation without locking.
     */
    private static class HelpManagerHolder
    {
        private static final HelpManager instance = new HelpManager();
    }

    private static final Logger logger = LogManager.getLogger();

	private HelpURIResolver uriResolver = new HelpURIResolver();
	
	/**
	 * Stays false, meaning online help, until setupUserHelpPreferenceListener reads the stored
	 * preference.
	 */
	private boolean isUseLocalHelpPreferred = false;
	public static HelpManager getInstance()
	{
		return HelpManagerHolder.instance;
	}
	private final List<HelpBundle> helpBundles = new ArrayList<HelpBundle>();
	private HelpViewer viewer;

	/**
	 * Registers a HelpBundle so that underlying HelpTopics can be retrieved.
	 * @param help the bundle to register
	 */
	public void addHelpBundle(HelpBundle help)
	{
		helpBundles.add(help);
	}

    public void setupUserHelpPreferenceListener(@NotNull HelpPreferences preferences)
    {
        PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                if (evt != null)
                {
                    // The new value must be a PreferredHelpLocation or the cast throws. Any other
                    // value, including null, selects online help.
                    PreferredHelpLocation preferredHelpLocation = (PreferredHelpLocation)evt.getNewValue();
                    isUseLocalHelpPreferred = preferredHelpLocation == PreferredHelpLocation.InstalledHelp;
                }
            }
        };
        preferences.addPropertyChangeListener(HelpPreferences.PREFERRED_HELP_LOCATION.getName(),propertyChangeListener);

        // The listener only sees later changes, so the current preference is read once here. It is
        // read after registering, so a change in between is not lost.
        if (preferences.getPreferredHelpLocation() == PreferredHelpLocation.InstalledHelp)
            isUseLocalHelpPreferred = true;
    }
	
	/**
	 * Sets the help viewer that will be used to display topics in the front end.  By default, the DefaultHelpViewer is used.
	 * @param viewer the HelpViewer to use to display topics.
	 */
	public void setHelpViewer(@Nullable HelpViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Looks through all the registered HelpBundles for an associated HelpTopic.
	 * @param key key for the HelpTopic to get. The registered HelpBundles will be searched for this as a key.
	 * @return the HelpTopic matching the specified key
	 */
	public HelpTopic getHelpTopic(String key) throws HelpTopicNotFoundException
	{
		// Bundles are searched in registration order. The first one with all keys wins, and later
		// bundles with the same key are shadowed.
		for(HelpBundle help : helpBundles)
		{
			HelpTopic topic = help.getHelpTopic(key);
			if(topic != null)
				return topic;
		}

		throw new HelpTopicNotFoundException("Help topic not found: " + key);  //NON-NLS
	}

    /**
	 * Looks through all the registered HelpBundles for an associated HelpPage.
	 * @param key key for the HelpPage to get. The registered HelpBundles will be searched for this as a key.
	 * @return the HelpPage matching the specified key
	 */
	private HelpPage getHelpPage(String key) throws HelpTopicNotFoundException
	{
		for(HelpBundle help : helpBundles)
		{
			HelpPage page = help.getHelpPage(key);
			if(page != null)
				return page;
		}

		throw new HelpTopicNotFoundException("Help topic not found: " + key);  //NON-NLS
	}

	/**
	 * Opens the help topic specified by the given key in the help viewer.
     * @param helpTopicKey Key to get associated documentation.
	 * @throws HelpTopicNotFoundException if no registered bundle has the key or its URI cannot be built
	 */
	public void openHelpTopic(String helpTopicKey) throws HelpTopicNotFoundException
	{
        // The default viewer is created on first use. Passing null to setHelpViewer brings it back
        // on the next call.
        if (viewer == null)
            viewer = new DefaultHelpViewer();

        // Only the ".URL" key is needed here, so a key without a title or tool tip can still be
        // opened.
        HelpPage helpPage = getHelpPage(helpTopicKey);
        URI helpTopicURI = uriResolver.resolveHelpTopic(helpPage, isUseLocalHelpPreferred);

        logger.info("Attempting to browse help URI: " + helpTopicURI.toASCIIString());
        viewer.browseHelpTopic(helpTopicURI);
    }

	/**
	 * Used for testing
	 * @param uriResolver The URIResolver which will help build URIs for help pages.
	 */
	protected void setUriResolver(HelpURIResolver uriResolver)
	{
		this.uriResolver = uriResolver;
	}
}
