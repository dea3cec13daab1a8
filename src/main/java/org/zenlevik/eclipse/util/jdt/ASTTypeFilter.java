/*
 * Accepts AST nodes whose getNodeType equals any of the given constants; non-nodes are rejected,
 * and so is everything when no constants are given.
 */
package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.dom.ASTNode;
import org.zenlevik.eclipse.util.filtering.Filter;

public class ASTTypeFilter extends Filter {
	
	protected int[] types;
	
	public ASTTypeFilter(int... types)
	{
		this.types=types;
	}

	@Override
	protected boolean allowImpl(Object o)
	{
		if (o instanceof ASTNode) {
			ASTNode a = (ASTNode)o;
			for (int t : types) {
				if (a.getNodeType() == t) {
					return true;
				}
			}
		}

		return false;
	}

}
