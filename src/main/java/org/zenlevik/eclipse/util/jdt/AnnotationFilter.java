/*
 * Accepts Java model elements that carry at least one annotation whose element name fully matches
 * the regex; non-annotatable objects are rejected.
 */
package org.zenlevik.eclipse.util.jdt;

import java.util.regex.Pattern;

import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.JavaModelException;
import org.zenlevik.eclipse.util.filtering.Filter;

public class AnnotationFilter extends Filter
{
	private final Pattern pattern;

	public AnnotationFilter(String pattern)
	{
		this.pattern=Pattern.compile(pattern);
	}

	@Override
	protected boolean allowImpl(Object o)
	{
		try {
			if(o instanceof IAnnotatable)
			{
				IAnnotatable ia = (IAnnotatable)o;
				for(IAnnotation a : ia.getAnnotations())
				{
					// matches needs the whole name to fit, so the pattern "Test" rejects
					// "TestCase".
					if(pattern.matcher(a.getElementName()).matches())
						return true;
				}
			}
			return false;
		}
		catch (JavaModelException e) {
			// The Java model exception is wrapped so that it can leave allowImpl, whose signature
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
	}
}
