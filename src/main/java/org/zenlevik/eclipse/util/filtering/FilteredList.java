/*
 * Keeps an ArrayList that silently drops any element its filter rejects; with a null filter every
 * element is kept.
 */
package org.zenlevik.eclipse.util.filtering;

import java.util.ArrayList;
import java.util.Collection;

public class FilteredList<E> extends ArrayList<E>
{
	private static final long serialVersionUID = 1L;

	private final Filter filter;

	public FilteredList(Filter filter)
	{
		this.filter=filter;
	}

	@Override
	public boolean add(E o)
	{
		if(filter==null || filter.allow(o))
		{
			super.add(o);
			return true;
		}

		return false;
	}

	/**
	 * Unlike add(E), a rejected element leaves no sign here, because this overload returns
	 * nothing.
	 */
	@Override
	public void add(int index, E o)
	{
		if(filter==null || filter.allow(o))
		{
			super.add(index, o);
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		// Returns true when the size changed, that is when some element passed the filter.
		int i=size();
		for(E o : c)
			add(o);

		if(size()!=i)
			return true;
		else
			return false;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		throw new UnsupportedOperationException();
	}
}
