package com.meldavex.rx.help;

import com.meldavex.rx.util.BuildProperties;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logic for determining a URI to access default browser help topics.
 * <p/>
 * <b>This class is not thread-safe; calls to instances of this class must occur
 * in a single-threaded (SWING UI access) context.</b>
 */
public class HelpURIResolver
{
	private static final Logger logger = LogManager.getLogger();
	
	public static final int TIMEOUT = 3000; // 3 second timeout when local help is available as a fallback
	public static final int TIMEOUT_LONG = 10000; // 10 second timeout when no local help is installed
	
	// Help on the Web constants
	public static final String ENC = "UTF-8";
	/**
	 * Read once when the class loads. Later changes to the property are not seen.
	 */
	public static final String HOST_NAME = SystemProperties.HelpOnTheWebHostName.get();
	public static final String FALLBACK_PAGE = "fallback.htm"; // NON-NLS
	/**
	 * Taken from PathPolicy when the resolver is created. Only setHelpDirLocation replaces it.
	 */
	private URI helpDirLocation = PathPolicy.getInstance().getHelpBaseURI();
	private HelpIOUtils helpIOUtils;

	// Help on the Web variables
	private int prodVerMajor = BuildProperties.getProductMajorVersion();
	private int     prodVerMinor = BuildProperties.getProductMinorVersion();
	private int prodVerBuild = BuildProperties.getBuildNumber();
	/**
	 * Joined with no separators, e.g. major 7, minor 2 and service pack "1" give "RXA721".
	 */
	private String  helpSetID = "RXA" + prodVerMajor + String.valueOf(prodVerMinor) + BuildProperties.getServicePack();
	private String  productName  = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager").getString("AboutDLG_MSG_ProductName"); //NON-NLS - Pull from 'XManager.properties'
	
	/**
	 * Attempts to resolve the URI for a given HelpTopic.
	 * @param helpPage the HelpPage object which contains an article URL
	 * @param userPreferenceLocalHelp true if the user prefers local help over online
	 * @return the URI where the help article resides
	 * @throws HelpTopicNotFoundException if a help URL cannot be resolved
	 */
	public URI resolveHelpTopic(HelpPage helpPage, boolean userPreferenceLocalHelp) throws HelpTopicNotFoundException
	{
		// Checked on every call, so installing or deleting local help takes effect without a
		// restart.
		boolean helpInstalledLocally = getHelpIOUtils().isLocalHelpInstalled(helpDirLocation);

		// The SLA page is always taken from the local help directory
		if (helpPage.getKey().equals("XManagerPage.SLA"))
			return helpDirLocation.resolve(helpPage.getURL());
		
		// The SLA key has already returned above, whatever the preference. Local and preferred
		// goes straight to the local file with no network check. Local but not preferred tries the
		// web for 3 s, then the local file. With no local help, the web is tried for 10 s, then
		// fallback.htm in the help directory.
		if(helpInstalledLocally && userPreferenceLocalHelp)
		{
			// User preference = local, local files are installed. So, return local URI.
			return helpDirLocation.resolve(helpPage.getURL());
		}
		else if(helpInstalledLocally && !userPreferenceLocalHelp)
		{
			// User preference = online, local help installed; attempt to access Help on the Web, with reduced timeout
			// If the help site can be accessed within TIMEOUT, return the URL for the topic on HOTW.  
			if(getHelpIOUtils().isHelpOnTheWebResponding(TIMEOUT, HOST_NAME))
				return buildURI(helpPage);
			else
				return helpDirLocation.resolve(helpPage.getURL());
		}
		else
		{
			// User preference = either, no local help installed; attempt to access Help on the Web, with a longer timeout period
			if(getHelpIOUtils().isHelpOnTheWebResponding(TIMEOUT_LONG, HOST_NAME))
				return buildURI(helpPage);
			else
				return helpDirLocation.resolve(FALLBACK_PAGE);
		}
	}

	/**
	 * Builds the doc topic URI that will be passed to Help On The Web
	 * @param helpPage the object that contains the URL to the help article.
	 * @return the URI to the help article
	 * @throws HelpTopicNotFoundException if there were any problems building the URI in the correct encoding
	 */
	public URI buildURI(HelpPage helpPage) throws HelpTopicNotFoundException
	{
		String urlString;
		String helpPageURLSnippet = helpPage.getURL();

		// Absolute http or https URLs pass through untouched. Anything else is treated as a file
		// name on the help site.
		if (helpPageURLSnippet.startsWith("http:") || helpPageURLSnippet.startsWith("https:"))
			urlString = helpPageURLSnippet;
		else
			urlString = buildHOTWQuery(helpPageURLSnippet);

		try
		{
			// URISyntaxException is turned into HelpTopicNotFoundException, so callers handle a
			// single checked exception.
			return new URI(urlString);
		}
		catch (URISyntaxException e)
		{
			logger.error("Bad URI syntax in query string for " + helpPage.getKey(), e);  //NON-NLS
			throw new HelpTopicNotFoundException("Unable to create HOTW url for " + helpPage.getKey());  //NON-NLS
		}
	}

	/**
	 * Builds a doc topic query for a Help on the Web query.
	 * @param helpPageURL String Contains the article link for the specified HelpTopic
	 * @return the Help on the Web query string
	 * @throws HelpTopicNotFoundException If there is an encoding error.
	 */
	private String buildHOTWQuery(String helpPageURL) throws HelpTopicNotFoundException
	{
		String   lang = Locale.getDefault().getLanguage();
		// The help site expects "jp" for Japanese. Other languages are sent as the plain ISO code.
		if (lang.compareToIgnoreCase("ja") == 0)                   //NON-NLS
			lang = "jp";                             //NON-NLS

		StringBuilder  queryUri = new StringBuilder();
		try
		{
			// The scheme is always http, whatever the scheme of a pass-through URL.
			queryUri.append("http://").append(HOST_NAME).append("/help.aspx?"); //NON-NLS
			queryUri.append("qsver=1");                                       //NON-NLS
			// Only the product name and the file name are form-encoded (spaces become "+"). The
			// version numbers and HelpSetID are appended as they are.
			queryUri.append("&prod=").append(URLEncoder.encode(productName, ENC));       //NON-NLS
			queryUri.append("&ProdVerMajor=").append(prodVerMajor);                      //NON-NLS
			queryUri.append("&ProdVerMinor=").append(prodVerMinor);                        //NON-NLS
			queryUri.append("&ProdVerBuild=").append(prodVerBuild);         //NON-NLS
			queryUri.append("&HelpSetID=").append(helpSetID);             //NON-NLS
			queryUri.append("&filename=").append(URLEncoder.encode(helpPageURL, ENC));        //NON-NLS
			queryUri.append("&lang=").append(lang);                                   //NON-NLS
		}
		catch (UnsupportedEncodingException e)
		{
			logger.error("Encoding error encountered when creating query for " + helpPageURL, e);  //NON-NLS
			throw new HelpTopicNotFoundException("Unable to encode HOTW url for " + helpPageURL); //NON-NLS
		}
		return queryUri.toString();
	}
	
	/**
	 * Created on first use, so setHelpIOUtils can substitute an instance before any check runs.
	 */
	private HelpIOUtils getHelpIOUtils()
	{
		if (helpIOUtils == null)
		{
			helpIOUtils = new HelpIOUtils();
		}
		return helpIOUtils;
	}

	/**
	 * Used for testing
	 * @param helpDirLocation URI of the local help directory
	 */
	protected void setHelpDirLocation(URI helpDirLocation)
	{
		this.helpDirLocation = helpDirLocation;
	}
	
	
	protected void setHelpIOUtils(HelpIOUtils helpIOUtils)
	{
		this.helpIOUtils = helpIOUtils;
	}
}
