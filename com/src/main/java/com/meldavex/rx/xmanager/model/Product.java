/*
 * A bindable bean for one selectable product, with a fixed name and a migrate flag described by
 * NAME and MIGRATE. Its package-private constructor limits creation to this package.
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

/**
 *  Select Product
 *
 */
public class Product extends AbstractBean {
    public static final Property<Product,String> NAME = Property.get(Product.class, String.class, "name");
    public static final Property<Product,Boolean> MIGRATE = Property.get(Product.class, Boolean.class, "migrate");


    private final String name;
    private boolean migrate;

    Product(String name) {
        this.name = name;
    }


    public final String getName() {
        return name;
    }

    public final boolean isMigrate() {
        return migrate;
    }

    public final void setMigrate(boolean migrate) {
        // Fires only on a real change, with the previous value kept in temp as the old value.
        if (this.migrate != migrate) {
            boolean temp = this.migrate;
            this.migrate = migrate;
            firePropertyChange(MIGRATE, temp, this.migrate);
        }
    }
}
