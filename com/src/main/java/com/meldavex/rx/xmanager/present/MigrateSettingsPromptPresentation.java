/*
 * Presents a MigrateSettingsPrompt as a check list of products. The constructor reads the prompt's
 * PRODUCTS property as an indirect list and mirrors each Product into a CheckListElement whose
 * check state is bound to that product's MIGRATE property. It then wraps the result in a selection
 * and a CheckListComponent. A shared static factory lets the prompt framework build these
 * presentations from a TaskExecutors and a prompt.
 */
package com.meldavex.rx.xmanager.present;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.MigrateSettingsPrompt;
import com.meldavex.rx.xmanager.model.Product;

/**
 * The presentation version of {@link MigrateSettingsPrompt}
 */
public class MigrateSettingsPromptPresentation extends UserPromptPresentation<MigrateSettingsPrompt> {

	/**
	 * One stateless factory instance is shared by every caller of getFactory.
	 */
	private static final Factory factory = new Factory();
    

    public static PromptPresentationFactory<MigrateSettingsPrompt> getFactory () {
        return factory;
    }
	
	private static class Factory implements PromptPresentationFactory<MigrateSettingsPrompt> {

        @Override
        public UserPromptPresentation<MigrateSettingsPrompt> create (TaskExecutors executors, MigrateSettingsPrompt prompt) {
        	return new MigrateSettingsPromptPresentation(executors, prompt);
        } 
    }
	
	
    private final CheckListComponent<Product> productList;

    public MigrateSettingsPromptPresentation (TaskExecutors executors, MigrateSettingsPrompt prompt) {
        super(executors, prompt);
        
        ObservableList<Product> modelProducts = IndirectObservableList.create(this.prompt.getProperty(MigrateSettingsPrompt.PRODUCTS));
        ObservableList<CheckListElement<Product>> products = MirroredList.create(modelProducts, new ProductCheckListElementFactory());
        ListSelection<CheckListElement<Product>> selection = BasicListSelection.create(products, true);

        // Built once here and never replaced; getProductList hands out this same component.
        this.productList = CheckListComponent.create(selection);
    }

    public CheckListComponent<Product> getProductList () {
        return this.productList;
    }
    
    /**
     * Binds each check box to the product's MIGRATE flag, so ticking an entry writes that flag
     * through the bean's mutable property.
     */
    private static class ProductCheckListElementFactory implements MirroredElementFactory<Product, CheckListElement<Product>> {

        @Override
        public CheckListElement<Product> create (Product element) {
            // The product is wrapped in a BeanHolder so its properties can be read and written as
            // bindable values.
            Bean<Product> bean = BeanHolder.create(element);
            return new CheckListElement<Product>(bean, bean.<Boolean>getMutableProperty(Product.MIGRATE));
        } 
    }    
}
