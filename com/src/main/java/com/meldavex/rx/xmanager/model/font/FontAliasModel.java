/*
 * Pairs an alias with a name as observable properties, both null until set, and defines value
 * equality over the two so that instances can be matched by content.
 */
package com.meldavex.rx.xmanager.model.font;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

public class FontAliasModel extends AbstractBean {

    public final static Property<FontAliasModel, String> ALIAS = Property.get(FontAliasModel.class, String.class, "alias");
    public final static Property<FontAliasModel, String> NAME = Property.get(FontAliasModel.class, String.class, "name");

    private String alias;
    private String name;

    public final String getAlias() {
        return alias;
    }

    public final void setAlias(String alias) {
        if (!equals(this.alias, alias)) {
            String temp = this.alias;
            this.alias = alias;
            firePropertyChange(ALIAS, temp, this.alias);
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        if (!equals(this.name, name)) {
            String temp = this.name;
            this.name = name;
            firePropertyChange(NAME, temp, this.name);
        }
    }

    /**
     * Compares classes exactly, so a subclass instance never equals a FontAliasModel; alias and
     * name are then compared in turn, and two nulls count as equal.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontAliasModel that = (FontAliasModel) o;

        if (alias != null ? !alias.equals(that.alias) : that.alias != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    /**
     * Combines the fields as 31 * hash(alias) + hash(name), with null as 0, to match equals; alias
     * "a" and a null name give 31 * 97 = 3007.
     */
    @Override
    public int hashCode() {
        int result = alias != null ? alias.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
