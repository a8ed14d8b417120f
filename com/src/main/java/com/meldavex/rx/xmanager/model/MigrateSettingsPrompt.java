/*
 * An OK/Cancel prompt that lists products as Product beans, each with a migrate flag the view can
 * toggle, then reads back the names that were ticked. The list is exposed for binding through the
 * PRODUCTS descriptor under the name "products".
 */
package com.meldavex.rx.xmanager.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Prompt for selecting the products whose settings are migrated
 *
 */
public class MigrateSettingsPrompt extends UserPrompt {
    public static final Property<MigrateSettingsPrompt,ObservableList<Product>> PRODUCTS = Property.get(MigrateSettingsPrompt.class, ObservableList.class, "products");


    private final MutableList<Product> products = new MutableArrayList<Product>();



    public MigrateSettingsPrompt(Collection<String> templates, Collection<String> migratedProducts) {
        super(new PromptResult[] {PromptResult.OK, PromptResult.CANCEL});

        // Migrated products come first, then templates; a name in both collections yields two
        // separate entries.
        for (String name : migratedProducts) {
            products.add(new Product(name));
        }
        for (String name : templates) {
            products.add(new Product(name));
        }
    }


    public final ObservableList<Product> getProducts() {
        return products;
    }

    /**
     * Returns ticked names in list order; the result is empty if nothing was ticked, since each
     * Product's flag starts false.
     */
    public List<String> getSelectedProducts() {
        List<String> selectedProducts = new ArrayList<String>();
        for (Product product : products) {
            if (product.isMigrate()) {
                selectedProducts.add(product.getName());
            }
        }
        
        return selectedProducts;
    }
}
