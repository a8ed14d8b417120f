/*
 * Converts between the in-memory list of user key sources and the UserKeySourcesFile definition,
 * in both directions. Writing goes through createUserKeySourcesFile, which picks one typed
 * overload per source by its runtime class. Reading goes through createUserKeySources, which
 * switches on each element's UserKeySourceType and rebuilds a model object. Reflection and Windows
 * sources carry no properties, while directory and PKCS11 sources copy their name/value properties
 * across. The two directions mirror each other, except that an empty PKCS11 slot property is
 * dropped when writing and the list conversions skip any type they do not recognise.
 */
package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.identifiable.definition.PropertyElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;

public class UserKeySourcesAdapter
{
    // utility class
    private UserKeySourcesAdapter()
    {
    }

    /**
     * Sources are added in list order, so the file keeps the user's ordering. A source that is
     * none of the four known subclasses is skipped here, whereas the single-element dispatcher
     * below rejects it.
     */
    public static UserKeySourcesFile createUserKeySourcesFile( ObservableList<UserKeySource> userKeySourceList )
    {
        UserKeySourcesFile userKeySourcesFile = UserKeySourcesFile.create();

        for ( UserKeySource userKeySourceModel : userKeySourceList )
        {
            if ( userKeySourceModel instanceof RXAUserKeySource )
            {
                userKeySourcesFile.getUserKeySources().add( createUserKeySourceElement( (RXAUserKeySource) userKeySourceModel ) );
            }
            else if ( userKeySourceModel instanceof DirectoryUserKeySource )
            {
                userKeySourcesFile.getUserKeySources().add( createUserKeySourceElement( (DirectoryUserKeySource) userKeySourceModel ) );
            }
            else if ( userKeySourceModel instanceof WindowsUserKeySource )
            {
                userKeySourcesFile.getUserKeySources().add( createUserKeySourceElement( (WindowsUserKeySource) userKeySourceModel ) );
            }
            else if ( userKeySourceModel instanceof PKCS11UserKeySource )
            {
                userKeySourcesFile.getUserKeySources().add( createUserKeySourceElement( (PKCS11UserKeySource) userKeySourceModel ) );
            }
        }

        return userKeySourcesFile;
    }

    /**
     * The casts select the typed overload at compile time, so a caller holding only a
     * UserKeySource lands here and is forwarded. Anything that matches no branch ends in
     * IllegalArgumentException, and that includes null because instanceof is false for null.
     */
    public static UserKeySourceElement createUserKeySourceElement( UserKeySource userKeySource )
    {
        if ( userKeySource instanceof RXAUserKeySource )
        {
            return createUserKeySourceElement( (RXAUserKeySource) userKeySource );
        }
        else if ( userKeySource instanceof DirectoryUserKeySource )
        {
            return createUserKeySourceElement( (DirectoryUserKeySource) userKeySource );
        }
        else if ( userKeySource instanceof WindowsUserKeySource )
        {
            return createUserKeySourceElement( (WindowsUserKeySource) userKeySource );
        }
        else if ( userKeySource instanceof PKCS11UserKeySource )
        {
            return createUserKeySourceElement( (PKCS11UserKeySource) userKeySource );
        }

        throw new IllegalArgumentException();
    }

    /**
     * The reflection source is stored as its type alone, and the argument is not read.
     */
    public static UserKeySourceElement createUserKeySourceElement( RXAUserKeySource userKeySource )
    {
        return UserKeySourceElement.create( UserKeySourceType.REFLECTION );
    }

    /**
     * Each model property becomes a PropertyElement with the same name and value, in iteration
     * order. A source with no properties yields an element with an empty property list.
     */
    public static UserKeySourceElement createUserKeySourceElement( DirectoryUserKeySource userKeySource )
    {
        UserKeySourceElement userKeySourceElement = UserKeySourceElement.create( UserKeySourceType.DIRECTORY );

        for ( UserKeySourceProperty property : userKeySource.getProperties() )
        {
            userKeySourceElement.getProperties().add( PropertyElement.create( property.getName(), property.getValue() ) );
        }
        return userKeySourceElement;
    }

    public static UserKeySourceElement createUserKeySourceElement( WindowsUserKeySource userKeySource )
    {
        return UserKeySourceElement.create( UserKeySourceType.WINDOWS );
    }

    public static UserKeySourceElement createUserKeySourceElement( PKCS11UserKeySource userKeySource )
    {
        UserKeySourceElement userKeySourceElement = UserKeySourceElement.create( UserKeySourceType.PKCS11 );

        // The slot name is compared case-insensitively. For example, "Slot" with a null or ""
        // value is left out, while slot="0" and every other property are written. When the file is
        // read back, that source simply has no slot property.
        for ( UserKeySourceProperty property : userKeySource.getProperties() )
        {
            // Skip the slot property if it is empty.
            if ( !( property.getName().equalsIgnoreCase( "slot" ) &&
                    ( property.getValue() == null || property.getValue().isEmpty() ) ) )
            {
                userKeySourceElement.getProperties().add( PropertyElement.create( property.getName(), property.getValue() ) );
            }
        }
        return userKeySourceElement;
    }

    /**
     * This rebuilds fresh model objects from the file's elements in file order. An element whose
     * type matches none of the four branches is left out of the returned list rather than causing
     * an error.
     */
    public static MutableList<UserKeySource> createUserKeySources( UserKeySourcesFile userKeySourcesFile )
    {
        MutableList<UserKeySource> userKeySourcesModelList = new MutableIdentityArrayList<UserKeySource>( "UserKeySourcesAdapter.createUserKeySources()" );

        for ( UserKeySourceElement userKeySource : userKeySourcesFile.getUserKeySources() )
        {
            if ( userKeySource.getType() == UserKeySourceType.REFLECTION )
            {
                RXAUserKeySource key = new RXAUserKeySource();
                userKeySourcesModelList.add( key );
            }
            else if ( userKeySource.getType() == UserKeySourceType.DIRECTORY )
            {
                DirectoryUserKeySource key = new DirectoryUserKeySource();
                // Properties are re-added through addProperty in file order, so repeated names are
                // handled however addProperty handles them.
                for ( PropertyElement prop : userKeySource.getProperties() )
                {
                    key.addProperty( prop.getName(), prop.getValue() );
                }

                userKeySourcesModelList.add( key );
            }
            else if ( userKeySource.getType() == UserKeySourceType.WINDOWS )
            {
                WindowsUserKeySource key = new WindowsUserKeySource();
                userKeySourcesModelList.add( key );
            }
            else if ( userKeySource.getType() == UserKeySourceType.PKCS11 )
            {
                PKCS11UserKeySource key = new PKCS11UserKeySource();

                for ( PropertyElement prop : userKeySource.getProperties() )
                {
                    key.addProperty( prop.getName(), prop.getValue() );
                }

                userKeySourcesModelList.add( key );
            }
        }

        return userKeySourcesModelList;
    }
}
