/*
 * Holds the admin tool's saved layout preferences on top of the shared base preferences. The three
 * per-pane preference objects are created once in the constructor and stay the same instances, so
 * callers hold onto and change them in place. The two splitter positions are plain ints that are 0
 * until set; their setters fire a change event through the matching Property constant only when
 * the value actually differs. The constants identify each property by owning class, value type and
 * name for the binding layer.
 */
package com.meldavex.rx.xadmin.model.prefs;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.prefs.BasicPreferences;
import com.meldavex.rx.xmanager.model.prefs.NavPanePreferences;

import java.awt.Rectangle;

public class XAdminPreferences extends BasicPreferences {
	
	/**
	 * Descriptors used when firing change events; the two Integer ones are passed to
	 * firePropertyChange by the splitter setters, and the three pane ones are declared for binding
	 * code.
	 */
	public static final Property<XAdminPreferences, NodePanePreferences> NODE_PANE_PREFERENCES =
		Property.get(XAdminPreferences.class, NodePanePreferences.class, "nodePanePreferences");
	public static final Property<XAdminPreferences, UserPanePreferences> USER_PANE_PREFERENCES =
		Property.get(XAdminPreferences.class, UserPanePreferences.class, "userPanePreferences");
	public static final Property<XAdminPreferences, AuthorizationPanePreferences> AUTH_PANE_PREFERENCES =
			Property.get(XAdminPreferences.class, AuthorizationPanePreferences.class, "authPanePreferences");
	public static final Property<XAdminPreferences, Integer> RUNNING_SESSIONS_SPLITTER_LOCATION =
		Property.get(XAdminPreferences.class, Integer.class, "runningSessionsSplitterLocation");
	public static final Property<XAdminPreferences, Integer> DOMAIN_NODES_SPLITTER_LOCATION =
			Property.get(XAdminPreferences.class, Integer.class, "domainNodesSplitterLocation");
	
	private final NodePanePreferences nodePanePreferences;
	private final UserPanePreferences userPanePreferences;
	private final AuthorizationPanePreferences authPanePreferences;
	
	private int runningSessionsSplitterLocation;
	private int domainNodesSplitterLocation;
	
	public XAdminPreferences() {
		// Supplies the admin variant of the navigation pane preferences and a default Rectangle at
		// (100, 100) sized 800 by 600 to the base class before the pane objects exist.
		super(NavPanePreferences.createAdminNavPanePreferences(), new Rectangle(100, 100, 800, 600));
		
		nodePanePreferences = new NodePanePreferences();
		userPanePreferences = new UserPanePreferences();
		authPanePreferences = new AuthorizationPanePreferences();
	}

	public final NodePanePreferences getNodePanePreferences() {
		return nodePanePreferences;
	}

	public final UserPanePreferences getUserPanePreferences() {
		return userPanePreferences;
	}
	
	public final AuthorizationPanePreferences getAuthPanePreferences() {
		return authPanePreferences;
	}

	public final int getRunningSessionsSplitterLocation() {
		return runningSessionsSplitterLocation;
	}
	
	/**
	 * Setting the current value is a no-op, so listeners see no event; otherwise the old value is
	 * saved in temp before assignment, so the event carries old and new, e.g. 0 then 250.
	 */
	public final void setRunningSessionsSplitterLocation(int runningSessionsSplitterLocation) {
		if (this.runningSessionsSplitterLocation != runningSessionsSplitterLocation) {
			int temp = this.runningSessionsSplitterLocation;
			this.runningSessionsSplitterLocation = runningSessionsSplitterLocation;
			firePropertyChange(RUNNING_SESSIONS_SPLITTER_LOCATION, temp, this.runningSessionsSplitterLocation);
		}
	}
	
	public final int getDomainNodesSplitterLocation() {
		return domainNodesSplitterLocation;
	}
	
	/**
	 * Same change-only pattern as the running-sessions splitter.
	 */
	public final void setDomainNodesSplitterLocation(int domainNodesSplitterLocation) {
		if (this.domainNodesSplitterLocation != domainNodesSplitterLocation) {
			int temp = this.domainNodesSplitterLocation;
			this.domainNodesSplitterLocation = domainNodesSplitterLocation;
			firePropertyChange(DOMAIN_NODES_SPLITTER_LOCATION, temp, this.domainNodesSplitterLocation);
		}
	}
}
