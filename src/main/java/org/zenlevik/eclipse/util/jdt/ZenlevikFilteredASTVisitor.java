/*
 * A base visitor that passes each node reaching visitNode through a filter and calls filteredVisit
 * only for nodes that pass. A null filter lets every node through.
 */
package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.dom.ASTNode;
import org.zenlevik.eclipse.util.filtering.Filter;

public abstract class ZenlevikFilteredASTVisitor extends ZenlevikASTVisitor {

	protected Filter filter;

	public ZenlevikFilteredASTVisitor(Filter filter) {
		super(true);
		this.filter = filter;
	}

	@Override
	protected final boolean visitNode(ASTNode node) {
		if (filter == null || filter.allow(node)) {
			filteredVisit(node);
		}
		return true;
	}

	public abstract void filteredVisit(ASTNode node);
}
