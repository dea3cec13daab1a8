package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.zenlevik.eclipse.util.filtering.Filter;
import org.zenlevik.eclipse.util.filtering.TypeFilter;

/**
 * A ZenlevikMemberFilter returns only those IFields and/or IMethods which are generated
 * and not marked as auxiliary model components.
 */
public class ZenlevikMemberFilter extends Filter {
	private static final String PATTERN = "(?i)@\\s*(modelreference|generated)(?!\\s*not)";
    private static final String AUXILIARY_PATTERN = "(?i)@\\s*(auxiliarymodelcomponent)";
	
	private final Filter delegate;
	
	public ZenlevikMemberFilter() {
		this(true, true, false);
	}
	
	public ZenlevikMemberFilter(boolean allowFields, boolean allowMethods, boolean invert) {		
		// Only one member kind allowed: restrict by type first, then require the tag.
		if (allowFields && !allowMethods) {
			delegate = new TypeFilter(IField.class);
			delegate.and(new JavadocRegexFilter(PATTERN, invert));
		}
		else if (!allowFields && allowMethods) {
			delegate = new TypeFilter(IMethod.class);
			delegate.and(new JavadocRegexFilter(PATTERN, invert));
		}
		else if (allowFields && allowMethods){
			delegate = new JavadocRegexFilter(PATTERN, invert);
			
		}
		else {
			// Allowing neither fields nor methods would match nothing, so it is rejected.
			throw new IllegalArgumentException();
		}		
		
		// Inverted match: any member whose Javadoc carries @auxiliarymodelcomponent is excluded,
		// whatever the other flags are.
		delegate.and(new JavadocRegexFilter(AUXILIARY_PATTERN, true));
	}
	
	/**
	 * Tests the object against the delegate filter chain.
	 * 
	 * @param o the object to test.
	 * 
	 * @return true if object seems to be a new generated modelreference.
	 */
	@Override
	protected boolean allowImpl(final Object o) {
		return delegate.allow(o);
	}

	@Override
	public Filter and(final Filter f) {
		// Further conditions go onto the delegate chain, since allowImpl only consults the
		// delegate.
		return delegate.and(f);
	}
}
