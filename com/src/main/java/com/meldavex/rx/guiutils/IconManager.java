/*
 * Resolves icon file names against a class-path root folder and caches the resulting icons per
 * manager. getImageIcon loads or builds each icon once under the manager's lock, and the
 * getButtonIconSet overloads assemble sets from it, passing null for icons that are not named.
 */
package com.meldavex.rx.guiutils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads icons from the class path below a root path, e.g. {@code new IconManager("/com/meldavex/rx/xmanager/icons")
 * .getImageIcon("start.png")} loads {@code /com/meldavex/rx/xmanager/icons/start.png}.
 * <p/>
 * Each file is loaded once per manager. A file that is not on the class path is logged and replaced by a blank
 * (fully transparent) placeholder of {@link #PLACEHOLDER_SIZE} pixels, so a missing picture never stops a window
 * from being built.
 */
public class IconManager
{
	private static final Logger logger = LogManager.getLogger();

	/** Width and height of the placeholder for a missing icon. */
	public static final int PLACEHOLDER_SIZE = 16;

	/** Class path of the folder holding the icons, without a trailing slash. */
	private final String rootPath;

	/**
	 * Keyed by the name as passed in, and holding placeholders too, so a missing file is looked up
	 * and warned about only once.
	 */
	private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	/**
	 * @param rootPath absolute class path of the folder that holds the icons, e.g. "/com/meldavex/rx/xmanager/icons"
	 */
	public IconManager(@NotNull String rootPath)
	{
		// Only one trailing slash is dropped, so '/a/icons/' and '/a/icons' both give
		// '/a/icons/start.png' for 'start.png'.
		this.rootPath = rootPath.endsWith("/") ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
	}

	/**
	 * Gets the icon held in the named file of the root folder.
	 * @param name file name relative to the root folder, e.g. "start.png"
	 * @return the icon, or a blank placeholder if the file is not on the class path
	 */
	@NotNull
	public synchronized ImageIcon getImageIcon(@NotNull String name)
	{
		// The method is synchronized so two threads asking for the same name cannot both load it
		// or change the map at once.
		ImageIcon icon = icons.get(name);
		if (icon == null)
		{
			String path = rootPath + '/' + name;
			// A path starting with '/' is looked up from the class path root; otherwise
			// Class.getResource resolves it relative to this class's package.
			URL url = IconManager.class.getResource(path);
			if (url != null)
			{
				icon = new ImageIcon(url, name);
			}
			else
			{
				logger.warn("Icon not found, using a blank placeholder: " + path);  //NON-NLS
				// A fresh TYPE_INT_ARGB image starts with every pixel at zero alpha, and the file
				// name becomes the icon's description.
				icon = new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB), name);
			}
			icons.put(name, icon);
		}
		return icon;
	}

	/**
	 * Gets a set of button icons with the normal icon only.
	 * @param normal file name of the normal icon
	 * @return the set
	 */
	@NotNull
	public ButtonIconSet getButtonIconSet(@NotNull String normal)
	{
		return getButtonIconSet(normal, null, null);
	}

	/**
	 * Gets a set of button icons with a normal and a disabled icon.
	 * @param normal file name of the normal icon
	 * @param disabled file name of the disabled icon
	 * @return the set
	 */
	@NotNull
	public ButtonIconSet getButtonIconSet(@NotNull String normal, @Nullable String disabled)
	{
		return getButtonIconSet(normal, disabled, null);
	}

	/**
	 * Gets a set of button icons. Icons that are not named are left out of the set (null).
	 * @param normal file name of the normal icon
	 * @param disabled file name of the disabled icon, or null
	 * @param rollover file name of the rollover icon, or null
	 * @return the set
	 */
	@NotNull
	public ButtonIconSet getButtonIconSet(@NotNull String normal, @Nullable String disabled, @Nullable String rollover)
	{
		// Icons come from the cache, so sets that name the same file share one ImageIcon object;
		// the last argument is always null here.
		return new ButtonIconSet(getImageIcon(normal),
		                         disabled != null ? getImageIcon(disabled) : null,
		                         rollover != null ? getImageIcon(rollover) : null,
		                         null);
	}
}
