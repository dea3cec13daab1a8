/*
 * Accepts only AST TypeDeclaration nodes whose simple name equals the Java model type's element
 * name. Only the names are compared, so types of the same name in different packages all pass.
 */
package org.zenlevik.eclipse.util.jdt;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.zenlevik.eclipse.util.filtering.Filter;

public class ASTTypeDeclarationMatchFilter extends Filter {
	
	private IType type;
	
	public ASTTypeDeclarationMatchFilter(IType type) {
		this.type = type;
	}

	@Override
	protected boolean allowImpl(Object o) {
		if (o instanceof TypeDeclaration) {
			TypeDeclaration td = (TypeDeclaration)o;
			if (StringUtils.equals(td.getName().toString(), type.getElementName())) {
				return true;
			}
		}
		return false;
	}

}
