package org.zenlevik.eclipse.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.zenlevik.eclipse.util.filtering.Filter;
import org.zenlevik.eclipse.util.jdt.ZenlevikFilteredASTVisitor;

/**
 * Finds the nodes of an AST that pass a filter.
 */
public class ASTNodeFinder {

	/**
	 * @return the nodes at and under root that pass the filter, in visiting order
	 */
	public static List<ASTNode> getNodes(ASTNode root, Filter filter) {
		// Final, because the anonymous visitor adds to it. An empty list means no node passed the
		// filter.
		final List<ASTNode> nodes = new ArrayList<ASTNode>();
		root.accept(new ZenlevikFilteredASTVisitor(filter) {
			@Override
			public void filteredVisit(ASTNode node) {
				nodes.add(node);
			}
		});
		return nodes;
	}
}
