/*
 * Key source for the Windows certificate store. Its type is fixed as WINDOWS. Its display name,
 * which toString also uses, is looked up from the XManager resource bundle on every call, so it
 * follows the default locale in effect at that moment.
 */
package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.identifiable.definition.UserKeySourceType;

import java.util.ResourceBundle;

public class WindowsUserKeySource extends UserKeySource
{
    @Override
    public UserKeySourceType getType()
    {
        return UserKeySourceType.WINDOWS;
    }

    @Override
    public String getName()
    {
        ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
        return resources.getString( "LABEL_WindowsCertificateStore" );
    }

    @Override
    public String toString()
    {
        return getName();
    }
}
