/*
 * Treats two methods as equal when their names, return types and parameter type strings all match,
 * compared position by position; the declaring type is not compared.
 */
package org.zenlevik.eclipse.util.jdt;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;

public class IMethodComparator {

	public IMethodComparator() {
	}

	public boolean equals(IMethod a, IMethod b)
	{
		if(!a.getElementName().equals(b.getElementName()))
			return false;
		try {
			// A failed return-type lookup is rethrown unchecked instead of being counted as a
			// mismatch.
			if(!a.getReturnType().equals(b.getReturnType()))
				return false;
		}
		catch(JavaModelException e) {
			throw new RuntimeException(e);
		}
		String[] ap = a.getParameterTypes();
		String[] bp = b.getParameterTypes();
		// Differing parameter counts settle the result before any element-wise comparison.
		if(ap.length!=bp.length)
			return false;
		for(int x=0;x<ap.length;x++)
		{
			if(!ap[x].equals(bp[x]))
				return false;
		}
		return true;
	}
}
