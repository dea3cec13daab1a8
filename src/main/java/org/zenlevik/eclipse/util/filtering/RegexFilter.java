/*
 * Accepts objects whose text contains a match for the pattern, or with invert set, objects whose
 * text has no match.
 */
package org.zenlevik.eclipse.util.filtering;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFilter extends Filter
{
	private final Pattern pattern;
	private final boolean invert;

	public RegexFilter(String pattern)
	{
		this(pattern, false);
	}

	public RegexFilter(String pattern, boolean invert)
	{
		this.pattern=Pattern.compile(pattern);
		this.invert=invert;
	}

	@Override
	protected boolean allowImpl(Object o)
	{
		String s = toString(o);
		if(s!=null)
		{
			Matcher m = pattern.matcher(s);
			// find accepts a match anywhere, so "ab" matches "xaby".
			boolean b = m.find();
			if(invert)
				return !b;
			else
				return b;
		}
		// When toString yields null, the object is rejected unless invert is set.
		return invert;
	}

	protected String toString(Object o)
	{
		return o.toString();
	}
}
