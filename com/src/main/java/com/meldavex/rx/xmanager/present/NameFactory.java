/*
 * Picks a name not already used by any entry in a list of existing items. It builds a candidate
 * from a base name and a numeric modifier, and retries with the next modifier whenever the
 * candidate equals an existing name. The copy variant formats names from resource-bundle patterns,
 * the other two append the modifier after a space, and the last reads names through a
 * NameInspector. Each retry is a recursive call, so depth grows with the number of consecutive
 * taken names.
 */
package com.meldavex.rx.xmanager.present;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Convenience class for generating sessions names.  For example, building names of the form "MyName {modifier}"
 */
public class NameFactory {
    private NameFactory() {
        // No instances...
    }

    /**
     * Modifier 0 selects the MSG_CloneName pattern and any other value selects
     * MSG_IndexedCloneName. Both receive basename as argument 0 and modifier as argument 1, after
     * ResourceUtils.forMessageFormat adapts the pattern. A null list skips the check.
     */
    public static String uniqueCopyNameFromBasename(ObservableList<? extends AbstractIdentifiableModel> otherSessions, String basename, int modifier) {
        if(basename == null) {
            throw new IllegalArgumentException("Base name cannot be null");
        }

        ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

        String formatString;

        if(modifier == 0) {
            formatString = bundle.getString("MSG_CloneName");
        } else {
            formatString = bundle.getString("MSG_IndexedCloneName");
        }

        formatString = ResourceUtils.forMessageFormat(formatString);

        String name = MessageFormat.format(formatString, basename, modifier);

        if(otherSessions != null) {
            for(int i = 0; i < otherSessions.size(); ++i) {
                AbstractIdentifiableModel otherSession = otherSessions.get(i);

                if(name.equals(otherSession.getName())) {
                    // The whole list is rescanned for the next modifier; if the names formatted
                    // for 0 and 1 are both taken, the result comes from modifier 2.
                    return uniqueCopyNameFromBasename(otherSessions, basename, ++modifier);
                }
            }
        }

        return name;
    }

    /**
     * Modifier 0 yields basename as is, otherwise basename, a space and the modifier. With
     * basename Session and existing names Session and Session 1, the call with 0 collides, retries
     * with 1, collides again and returns Session 2.
     */
    public static String uniqueNameFromBasename(ObservableList<? extends AbstractIdentifiableModel> otherSessions, String basename, int modifier) {
        if(basename == null || basename.length() == 0) {
            throw new IllegalArgumentException("Base name cannot be null or empty");
        }

        if(modifier < 0) {
            throw new IllegalArgumentException("Modifier cannot be less than zero");
        }

        String name;

        if(modifier == 0) {
            name = basename;
        } else {
            name = basename + " " + modifier;
        }

        if(otherSessions != null) {
            for(int i = 0; i < otherSessions.size(); ++i) {
                AbstractIdentifiableModel otherSession = otherSessions.get(i);

                if(name.equals(otherSession.getName())) {
                    return uniqueNameFromBasename(otherSessions, basename, ++modifier);
                }
            }
        }

        return name;
    }
    
    public static interface NameInspector {
    	public String getName(Object object);
    }
    
	/**
	 * Same scheme, but names come from nameInspector, which is needed whenever the list is
	 * non-null. On a collision the recursive result replaces name and the loop stops.
	 */
	public static @NotNull String uniqueNameFromBasename(ObservableList<?> otherSessions, NameInspector nameInspector, String basename, int modifier) {
        if (basename == null || basename.length() == 0) {
            throw new IllegalArgumentException("Base name cannot be null or empty");
        }

        if (modifier < 0) {
            throw new IllegalArgumentException("Modifier cannot be less than zero");
        }

        String name;

        if (modifier == 0) {
            name = basename;
        } else {
            name = basename + " " + modifier;
        }

        if (otherSessions != null) {
            for (int i = 0; i < otherSessions.size(); ++i) {
                Object otherSession = otherSessions.get(i);

                if (name.equals(nameInspector.getName(otherSession))) {
                    name = uniqueNameFromBasename(otherSessions, nameInspector, basename, ++modifier);
                    break;
                }
            }
        }

        if (name == null) {
            throw new IllegalStateException("@NotNull method com/meldavex/rx/xmanager/present/NameFactory.uniqueNameFromBasename must not return null");
        } else {
            return name;
        }
    }    
}
