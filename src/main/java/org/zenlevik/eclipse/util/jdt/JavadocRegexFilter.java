/*
 * Makes RegexFilter match against a member's Javadoc text, cut from its unit's source by the
 * Javadoc range. Objects that are not members, and members without Javadoc, give null.
 */
package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;
import org.zenlevik.eclipse.util.filtering.RegexFilter;

public class JavadocRegexFilter extends RegexFilter {

	public JavadocRegexFilter(String pattern) {
		super(pattern);
	}

	public JavadocRegexFilter(String pattern, boolean invert) {
		super(pattern, invert);
	}
	
	@Override
	public String toString(Object o) {
		try {
			if (!(o instanceof IMember)) {
				return null;
			}
			IMember m = (IMember) o;
			ISourceRange r = m.getJavadocRange();
			if (r == null) {
				return null;
			}
			return m.getCompilationUnit().getSource().substring(r.getOffset(), r.getOffset() + r.getLength());
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

}
