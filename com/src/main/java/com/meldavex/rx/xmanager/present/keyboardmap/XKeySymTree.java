/*
 * Builds a two-level tree over a list of keysyms, with one root, a node per category, and each
 * keysym as a leaf under its category node. Leaves come from a mirrored list of the input. Each
 * category's children are a filter over that full leaf list, not a separate copy. Category nodes
 * are made on demand while leaves are created.
 */
package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.model.tree.AbstractObservableTree;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.xserver.dix.device.XKeySym;

/**
 * Tree of all defined keysyms in present categories.
 */
public class XKeySymTree extends AbstractObservableTree<Node> {

	private final XKeySymRootNode rootNode;
	/**
	 * Filled by the element factory in order of each category's first keysym; for example,
	 * categories A, B, A give two nodes, A then B.
	 */
	private final MutableList<XKeySymCategoryNode> categoryNodes = new MutableArrayList<>();

	public XKeySymTree(ObservableList<XKeySym> allKeySyms) {
		rootNode = new XKeySymRootNode(categoryNodes);

		// Build tree by creating sublists for categories
		final MutableValue<ObservableList<XKeySymNode>> keySymNodesHolder = ValueHolder.<ObservableList<XKeySymNode>>create((Class) ObservableList.class);
		final ObservableList<XKeySymNode> keySymNodes = IndirectObservableList.create(keySymNodesHolder);

		ObservableList<XKeySymNode> tempKeySymNodes = MirroredList.create(allKeySyms, new MirroredElementFactory<XKeySym, XKeySymNode>() {
			@Override
			public XKeySymNode create(final XKeySym element) {
				// Get or create category node for element
				XKeySymCategoryNode parent = null;
				for (XKeySymCategoryNode xKeySymCategoryNode : categoryNodes) {
					// Categories are compared by identity; the scan is linear over the category
					// nodes made so far.
					if (xKeySymCategoryNode.getCategory() == element.category) {
						parent = xKeySymCategoryNode;
						break;
					}
				}
				if (parent == null) {
					// Only the first keysym of a category reaches here; later ones reuse the node
					// found by the scan above.
					ObservableList<XKeySymNode> filteredList = BasicFilteredList.create(keySymNodes, new Filter<XKeySymNode>() {
						@Override
						public boolean accept(XKeySymNode value) {
							return value.getxKeySym().category == element.category;
						}
					});

					parent = new XKeySymCategoryNode(rootNode, filteredList, element.category);
					categoryNodes.add(parent);
				}

				// Use category node as parent
				return new XKeySymNode(parent, element);
			}
		});
		// Must follow creation of the mirrored list; before this, the indirect list has no target,
		// so the category filters see no leaves.
		keySymNodesHolder.setValue(tempKeySymNodes);
	}

	@Override
	public XKeySymRootNode getRoot() {
		return rootNode;
	}
}
