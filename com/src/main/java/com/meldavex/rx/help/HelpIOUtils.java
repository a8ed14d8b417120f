package com.meldavex.rx.help;

import com.meldavex.rx.util.Platform;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpIOUtils
{
	private static final Logger logger = LogManager.getLogger();
	private static final int HTTP_PORT = 80;

	/**
	 * Test to see if the help web page is reachable in the case of online-help.
	 * @param timeout Number of milliseconds to wait for site verification
	 * @param hostName host name of the help web site
	 * @return boolean indicating whether or not the web site is reachable
	 */
	public boolean isHelpOnTheWebResponding(int timeout, String hostName)
	{
		try
		{
			// A name that does not resolve lands in the UnknownHostException branch. Every failure
			// is logged and reported as false, so callers never see an exception.
			InetAddress helpWebPage = InetAddress.getByName(hostName);

			// Behavior of InetAddress.isReachable() are not portable. See the Javadocs.
			if(Platform.isLinux())
				return isReachableOnLinux(helpWebPage.getHostAddress(), timeout );
			else
				return helpWebPage.isReachable(timeout);
		}
		catch (UnknownHostException e)
		{
			logger.error("Unable to resolve the helpsite.example help site, possible DNS issue for host: " + hostName, e);  //NON-NLS
		}
		catch (IOException e)
		{
			logger.error("Unable to reach the helpsite.example help site, due to network issues.", e);  //NON-NLS
		}

		return false;
	}

	/**
	 * Linux implementation of isReachable: tries a TCP connection to the HTTP port.
	 * @param addr IP address of the url to check
	 * @param timeOutMillis Number of milliseconds to wait for site verification             
	 * @return true if the given address is reachable on the linux platform, otherwise, false.
	 */
	private boolean isReachableOnLinux(String addr, int timeOutMillis)
	{
		try
		{
			try (Socket soc = new Socket())
			{
				// Success only means something accepted a TCP connection on port 80 within the
				// timeout. The socket is closed at once by try-with-resources.
				soc.connect(new InetSocketAddress(addr, HTTP_PORT), timeOutMillis);
			}
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/**
	 * Gets whether or not local installed help exists for the user's preference and installation directory.
	 * @param helpDirLocation URI that points to the help directory on the local machine
	 * @return whether local help exists
	 */
	public boolean isLocalHelpInstalled(URI helpDirLocation)
	{
		// Check if that directory exists and there are pages in it.
		File helpDir = new File(helpDirLocation);
		// A missing directory is logged at info and reported as not installed, not thrown.
		if (!helpDir.exists())
		{
			logger.info("The help directory for this installation has been deleted.");  //NON-NLS
			return false;
		}

		// An existing directory without index.html, e.g. an empty one, also counts as not
		// installed.
		File indexPage = new File(helpDir, "index.html");  //NON-NLS
		return indexPage.exists();
	}
}
