/*
 * Chains filters so that an object passes only if this filter's allowImpl and every filter after
 * it accept it, and checking stops at the first rejection.
 */
package org.zenlevik.eclipse.util.filtering;

public abstract class Filter
{
	private Filter next;

	public Filter()
	{
	}
	
	public Filter(Filter nextInChain)
	{
		this.next=nextInChain;
	}

	public final boolean allow(Object o)
	{
		if(allowImpl(o))
		{
			if(next!=null)
				return next.allow(o);
			else
				return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Appends f after the last link and returns the head, so calls can be chained, as in
	 * a.and(b).and(c).
	 */
	public Filter and(Filter f)
	{
		Filter c = this;
		while(c.next!=null)
		{
			c=c.next;
		}
		c.next=f;

		return this;
	}

	protected abstract boolean allowImpl(Object o);
}
