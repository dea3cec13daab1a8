/*
 * A FilteredList of members that keeps a map from element name to member in step with the list.
 * Only members that the list itself accepts are indexed, and both remove overloads drop the name
 * again. The IType constructor loads the type's fields, then its methods.
 */
package org.zenlevik.eclipse.util.jdt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.zenlevik.eclipse.util.filtering.Filter;
import org.zenlevik.eclipse.util.filtering.FilteredList;

public class MemberList extends FilteredList<IMember> {
	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by element name only, so overloads or a field and method of the same name share one
	 * key: the last one added wins, and removing one drops the key for all of them.
	 */
	private Map<String, IMember> index;

	public MemberList(Filter filter) {
		super(filter);
		this.index = new HashMap<String, IMember>();
	}

	public MemberList(Filter filter, IType type) {
		this(filter);
		add(type);
	}

	@Override
	public boolean add(IMember o) {
		// Only entries that the superclass accepts are indexed.
		if (super.add(o)) {
			index.put(o.getElementName(), o);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void add(int i, IMember o) {
		// This add returns nothing, so a change in size shows whether the filter let the member
		// in.
		int s = size();
		super.add(i, o);
		if (size() > s) {
			index.put(o.getElementName(), o);
		}
	}

	@Override
	public boolean remove(Object o) {
		if (o instanceof IMember) {
			// The name is removed from the index even if the list does not contain the object.
			index.remove(((IMember)o).getElementName());
		}
		return super.remove(o);
	}

	@Override
	public IMember remove(int i) {
		IMember o = super.remove(i);
		if (o != null) {
			index.remove(o.getElementName());
		}
		return o;
	}

	public void add(IType type) {
		try {
			addAll(Arrays.asList(type.getFields()));
			addAll(Arrays.asList(type.getMethods()));
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

	public Set<String> getMemberNames() {
		// Returns the index's live key view, not a copy.
		return index.keySet();
	}

	public IMember getMemberForName(String name) {
		return index.get(name);
	}
}
