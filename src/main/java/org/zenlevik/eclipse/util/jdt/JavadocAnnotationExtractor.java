/*
 * Reads the Javadoc of one member straight from its unit's source and answers questions about tags
 * such as "@author". Presence is a plain substring test and values come from a regex; a leading
 * "@" is added to the tag name when it is missing.
 */
package org.zenlevik.eclipse.util.jdt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;

public class JavadocAnnotationExtractor {
	private final IMember member;

	public JavadocAnnotationExtractor(IMember member) {
		this.member = member;
	}

	public boolean hasAnnotation(String annotation) {
		String javadoc = getJavadoc();
		annotation = annotation(annotation);
		return StringUtils.contains(javadoc, annotation);
	}

	protected String annotation(String annotation) {
		if (!annotation.startsWith("@")) {
			annotation = "@" + annotation;
		}
		return annotation;
	}

	public String getValue(String annotation) {
		String javaDoc = getJavadoc();
		if (javaDoc != null) {
			// The tag name is used as a regex unescaped; the value is the first run of non-space
			// characters after it on its line, possibly empty.
			Pattern p = Pattern.compile(annotation(annotation) + "[ \\t]*(\\S*)");
			Matcher m = p.matcher(getJavadoc());
			// Only the first occurrence counts. Example: "@version 1.2 final" gives "1.2".
			if (m.find()) {
				return m.group(1);
			}
		}
		return null;
	}

	private String getJavadoc() {
		try {
			ISourceRange r = member.getJavadocRange();
			if (r == null) {
				return null;
			}
			return member.getCompilationUnit().getSource().substring(r.getOffset(), r.getOffset() + r.getLength());
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes one leading "[" and one trailing "]" together with the whitespace around them, so "
	 * [a, b] " becomes "a, b".
	 */
	public static String stripBrackets(String s) {
		if (s == null) {
			return null;
		}
		return s.replaceAll("^\\s*\\[|\\]\\s*$", "");
	}
}
