/*
 * Accepts an object when its class is one of the given types or a subtype of one; an empty list
 * accepts nothing.
 */
package org.zenlevik.eclipse.util.filtering;

public class TypeFilter extends Filter
{
	private final Class<?>[] types;

	public TypeFilter(Class<?>... types)
	{
		this.types=types;
	}

	@Override
	protected boolean allowImpl(Object o)
	{
		for(Class<?> c : types)
			if(c.isAssignableFrom(o.getClass()))
				return true;

		return false;
	}
}
