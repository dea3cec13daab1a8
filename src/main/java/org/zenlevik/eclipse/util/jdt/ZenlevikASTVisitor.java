package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;

/**
 * An {@link ASTVisitor} that hands every node it visits to {@link #visitNode(ASTNode)}.
 */
public abstract class ZenlevikASTVisitor extends ASTVisitor {

	/**
	 * visitDocTags decides whether Javadoc tag nodes are visited.
	 */
	public ZenlevikASTVisitor(boolean visitDocTags) {
		super(visitDocTags);
	}

	@Override
	public boolean preVisit2(ASTNode node) {
		// Runs before the type-specific visit method. Returning false skips the node's children.
		return visitNode(node);
	}

	/**
	 * @return whether the node's children are visited
	 */
	protected abstract boolean visitNode(ASTNode node);
}
