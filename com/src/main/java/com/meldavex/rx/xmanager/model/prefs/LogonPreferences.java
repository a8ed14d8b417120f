/*
 * Holds the logon user name, domain URL and a most-recently-used list of domains as bindable
 * properties, and each setter fires a change event only when the value really changes. load reads
 * a stored version number, reads all properties, and then runs a migration step chosen by that
 * version. save always stamps the current version before writing the properties, so data saved
 * here takes the current-version branch on the next load.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.util.prefs.Preferences;

import org.jetbrains.annotations.Nullable;

public class LogonPreferences extends AbstractBean implements Persistable {

    public static final Property<LogonPreferences, String> USER_NAME = Property.get(LogonPreferences.class, String.class, "userName");
    public static final Property<LogonPreferences, String> DOMAIN_URL = Property.get(LogonPreferences.class, String.class, "domainUrl");
    public static final Property<LogonPreferences, MruList> DOMAIN_MRU_LIST = Property.get(LogonPreferences.class, MruList.class, "domainMruList");

    /**
     * Version stamped by save; load treats any stored version at or above this as current.
     */
    protected static final int PERSIST_VERSION = 3;

    private String userName = "";
    private String domainUrl = "";

    /**
     * getDomainMruList hands out this same instance; only the unversioned branch of load replaces
     * it, with a new empty list.
     */
    private MruList domainMruList = new MruList();

    public final String getDomainUrl() {
        return domainUrl;
    }

    public final void setDomainUrl(String domain) {
        if (!equals(domainUrl, domain)) {
            // The old value is kept so the change event can carry both old and new values.
            String temp = domainUrl;
            domainUrl = domain;
            firePropertyChange(DOMAIN_URL, temp, domainUrl);
        }
    }

    public final MruList getDomainMruList() {
        return domainMruList;
    }

    public final String getUserName() {
        return userName;
    }

    public final void setUserName(String userName) {
        if (!equals(this.userName, userName)) {
            String temp = this.userName;
            this.userName = userName;
            firePropertyChange(USER_NAME, temp, this.userName);
        }
    }

    @Override
    public void load(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        final int persistVersion = ps.readVersion();

        // The branches split the stored version into three cases: 3 or more is current, 2 and 1
        // each get a migration, and any value below 1 takes the last branch.
        if (persistVersion >= PERSIST_VERSION) {
            // Current version
            ps.readAllProperties(this);
        } else if (persistVersion == 2) {
            // Migration from version 2
            ps.readAllProperties(this);

            // Only a maximum of exactly 5 is raised to 10; any other size is kept. For example, 5
            // becomes 10 and 7 stays 7.
            if (domainMruList.getMaxItemCount() == 5) {
                domainMruList.setMaxItemCount(10);
            }
        } else if (persistVersion == 1) {
            // Migration from version 1
            ps.readAllProperties(this);

            // Remove deleted properties
            ps.removeProperty("saveDomainPassword");
            // These keys are removed from the node after the read, so they are not carried
            // forward.
            ps.removeProperty("logonOnStartup");
            ps.removeProperty("password");
        } else { // No version
            ps.readAllProperties(this);

            // Reset the domain mru list
            domainMruList = new MruList();

            // A domain with a slash keeps only the part before it, so "server/x" becomes "server";
            // a domain without a slash is kept unless it equals "<local>", which becomes empty.
            if (!domainUrl.isEmpty()) {
                final int i = domainUrl.indexOf('/');
                if (i != -1) {
                    // Remove the path from domainUrl
                    domainUrl = domainUrl.substring(0, i);
                } else {
                    // Reset local domainUrl
                    if (domainUrl.equals("<local>")) {
                        domainUrl = "";
                    }
                }
            }
        }
    }

    @Override
    public void save(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        // Stamping the current version means none of the migration branches runs again on data
        // written here.
        ps.writeVersion(PERSIST_VERSION);
        ps.writeAllProperties(this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogonPreferences that = (LogonPreferences)o;

        // Compares all three stored fields, with null equal only to null.
        if (domainMruList != null ? !domainMruList.equals(that.domainMruList) : that.domainMruList != null)
            return false;
        if (domainUrl != null ? !domainUrl.equals(that.domainUrl) : that.domainUrl != null)
            return false;
        return !(userName != null ? !userName.equals(that.userName) : that.userName != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields with the 31 multiplier, with 0 for a null field, so
        // objects that are equal also hash alike.
        int result = userName != null ? userName.hashCode() : 0;
        result = 31 * result + (domainUrl != null ? domainUrl.hashCode() : 0);
        result = 31 * result + (domainMruList != null ? domainMruList.hashCode() : 0);
        return result;
    }
}
