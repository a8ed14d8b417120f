/*
 * Holds the on-screen bounds of two dialogs and four integer widths as bound bean properties. Each
 * property pairs a private field, a public Property constant and a setter that fires a change
 * event only when the new value differs from the stored one. The constructor sets defaults. load
 * then overwrites them from a Preferences node, and save writes the current values back, both
 * through PreferencesSupport with this bean as the target.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class SocksProxyPreferences extends AbstractBean implements
		Persistable {

	// //////////////////////////////////////////////////////////////////////
	// Properties
	private Rectangle socksProxyDialogRectangle;
	/**
	 * Both rectangles are stored by reference, so a caller that mutates a returned Rectangle in
	 * place changes the stored value without any change event.
	 */
	private Rectangle socksProxyCreateDialogRectangle;
	
	/**
	 * The four widths start at the constructor's defaults and keep them until load or a setter
	 * replaces them.
	 */
	private int socksHostNameWidth;
	private int socksPortWidth;
	private int socksUserNameWidth;
	private int socksProxyTypeWidth;
	
	/**
	 * Each constant's name string is spelled exactly like its field, so a rename must update the
	 * field, the string and the getter/setter pair together.
	 */
	public static final Property<SocksProxyPreferences, Integer> HOST_NAME_WIDTH = Property
			.get(SocksProxyPreferences.class, Integer.class,
					"socksHostNameWidth");
	
	public static final Property<SocksProxyPreferences, Integer> PORT_WIDTH = Property
            .get(SocksProxyPreferences.class, Integer.class,
                    "socksPortWidth");
	
	public static final Property<SocksProxyPreferences, Integer> USER_NAME_WIDTH = Property
            .get(SocksProxyPreferences.class, Integer.class,
                    "socksUserNameWidth");	
	
	public static final Property<SocksProxyPreferences, Integer> PROXY_TYPE_WIDTH = Property
            .get(SocksProxyPreferences.class, Integer.class,
                    "socksProxyTypeWidth");

	/**
	 * The rectangle constants use the same descriptor pattern as the widths, typed to Rectangle
	 * instead of Integer.
	 */
	public static final Property<SocksProxyPreferences, Rectangle> SOCKS_PROXY_DIALOG_RECTANGLE = Property
			.get(SocksProxyPreferences.class, Rectangle.class,
					"socksProxyDialogRectangle");
	
	   public static final Property<SocksProxyPreferences, Rectangle> SOCKS_PROXY_CREATE_DIALOG_RECTANGLE = Property
           .get(SocksProxyPreferences.class, Rectangle.class,
                   "socksProxyCreateDialogRectangle");

	// //////////////////////////////////////////////////////////////////////
	// Constructor
	
	public SocksProxyPreferences()
	{
		// Each dialog starts with a zero-size rectangle at the origin rather than null, so getters
		// return a non-null value before anything is loaded.
		socksProxyDialogRectangle = new Rectangle(0, 0, 0, 0);
		socksProxyCreateDialogRectangle = new Rectangle(0, 0, 0, 0);
		// Default widths: host name 100, port 20, user name 80, proxy type 40.
		socksHostNameWidth = 100;
		socksPortWidth = 20;
		socksUserNameWidth = 80;
		socksProxyTypeWidth = 40;
	}
	
	// //////////////////////////////////////////////////////////////////////
	// Getters/Setters

	public final Rectangle getSocksProxyDialogRectangle() {
		// Returns the live stored instance, not a copy.
		return socksProxyDialogRectangle;
	}

	public final void setSocksProxyDialogRectangle(
			Rectangle socksProxyDialogRectangle) {
		// The guard compares through the bean's two-argument equals rather than by reference, so a
		// different Rectangle with the same contents fires no event.
		if (!equals(this.socksProxyDialogRectangle, socksProxyDialogRectangle)) {
			// The old value is captured before the assignment so that listeners receive both the
			// previous and the new rectangle.
			Rectangle temp = this.socksProxyDialogRectangle;
			this.socksProxyDialogRectangle = socksProxyDialogRectangle;
			firePropertyChange(SOCKS_PROXY_DIALOG_RECTANGLE, temp, this.socksProxyDialogRectangle);
		}
	}
	
	public final Rectangle getSocksProxyCreateDialogRectangle() {
        return socksProxyCreateDialogRectangle;
    }

    public final void setSocksProxyCreateDialogRectangle(
            Rectangle socksProxyCreateDialogRectangle) {
        // Same compare, swap and fire sequence as the main dialog setter, reported under the
        // create-dialog property.
        if (!equals(this.socksProxyCreateDialogRectangle, socksProxyCreateDialogRectangle)) {
            Rectangle temp = this.socksProxyCreateDialogRectangle;
            this.socksProxyCreateDialogRectangle = socksProxyCreateDialogRectangle;
            firePropertyChange(SOCKS_PROXY_CREATE_DIALOG_RECTANGLE, temp, this.socksProxyCreateDialogRectangle);
        }
    }
	
	public final int getSocksHostNameWidth() {
		return socksHostNameWidth;
	}

	public final void setSocksHostNameWidth(
			int socksHostNameWidth) {
		// The width is a primitive, so plain inequality decides the change; setting 100 when the
		// field already holds 100 does nothing.
		if (this.socksHostNameWidth != socksHostNameWidth) {
			int temp = this.socksHostNameWidth;
			this.socksHostNameWidth = socksHostNameWidth;
			// The event carries the old and new widths, for example 100 and 120.
			firePropertyChange(HOST_NAME_WIDTH, temp, this.socksHostNameWidth);
		}
	}
	
	public final int getSocksPortWidth() {
        return socksPortWidth;
    }

    public final void setSocksPortWidth(
            int socksPortWidth) {
        // Unchanged port widths are ignored, so listeners only see real changes.
        if (this.socksPortWidth != socksPortWidth) {
            int temp = this.socksPortWidth;
            this.socksPortWidth = socksPortWidth;
            firePropertyChange(PORT_WIDTH, temp, this.socksPortWidth);
        }
    }
    
    public final int getSocksUserNameWidth() {
        return socksUserNameWidth;
    }

    public final void setSocksUserNameWidth(
            int socksUserNameWidth) {
        // The user name width follows the same change-only rule.
        if (this.socksUserNameWidth != socksUserNameWidth) {
            int temp = this.socksUserNameWidth;
            this.socksUserNameWidth = socksUserNameWidth;
            firePropertyChange(USER_NAME_WIDTH, temp, this.socksUserNameWidth);
        }
    }
    
    public final int getSocksProxyTypeWidth() {
        return socksProxyTypeWidth;
    }

    public final void setSocksProxyTypeWidth(
            int socksProxyTypeWidth) {
        // The proxy type width follows the same change-only rule.
        if (this.socksProxyTypeWidth != socksProxyTypeWidth) {
            int temp = this.socksProxyTypeWidth;
            this.socksProxyTypeWidth = socksProxyTypeWidth;
            firePropertyChange(PROXY_TYPE_WIDTH, temp, this.socksProxyTypeWidth);
        }
    }

	// //////////////////////////////////////////////////////////////////////
	// Persistable implementation
	@Override
	public void load(Preferences node) {
		// A new PreferencesSupport wraps the given node on each call and fills every property of
		// this bean from it.
		PreferencesSupport ps = new PreferencesSupport(node);
      ps.readAllProperties(this);
	}

	@Override
	public void save(Preferences node) {
		// Mirrors load: every property of this bean is written to the given node.
		PreferencesSupport ps = new PreferencesSupport(node);
      ps.writeAllProperties(this);
	}
}
