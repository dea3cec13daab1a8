/*
 * Wraps an IFile and lazily resolves and caches its JDT compilation unit handle, parsed AST,
 * source text and primary type binding. Each getter builds on the one before: getICompilationUnit
 * feeds the AST, source and primary type getters, and the binding lookup needs an AST parsed with
 * bindings. Static helpers read annotations, Javadoc, parameter and body ranges and field
 * initializers by working with offsets inside member source. The editing helpers only build new
 * member text, which updateMember then swaps in through a working copy, placing it before the
 * member that used to follow it.
 */
package org.zenlevik.eclipse.util.jdt;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IAnnotationBinding;
import org.eclipse.jdt.core.dom.IMemberValuePairBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.zenlevik.eclipse.util.ASTNodeFinder;

/**
 * Provides some convenience methods for working with source files from within the Java development tools.
 * Allows the caller to access AST structures for a java source file.
 *
 */
public class JavaSourceFile {

	/**
	 * Shared by all instances; decides which method of the primary type findMatchingMethod treats
	 * as equal.
	 */
	private static final IMethodComparator comparator = new IMethodComparator();

	protected final IFile file;
	/**
	 * Stays null while JDTUtils finds no unit for the file, so each later call tries again.
	 */
	protected ICompilationUnit iCompilationUnit;
	protected transient CompilationUnit compilationUnit;
	protected transient String source;
	/**
	 * Filled only by getPrimaryTypeBinding, and only when a matching type declaration is found.
	 */
	protected transient ITypeBinding typeBinding;

	/**
	 * Records whether the unit was already open when first fetched, so finalize closes only a unit
	 * that this wrapper left open.
	 */
	private boolean initiallyOpen = false;

	public JavaSourceFile(IFile file) {
		this.file = file;
	}

	@Override
	@SuppressWarnings("all")
	protected void finalize() throws Throwable {
		if (!initiallyOpen && iCompilationUnit != null && iCompilationUnit.isOpen()) {
			iCompilationUnit.close();
		}
		super.finalize();
	}

	/**
	 * Copies the cached handles, source and open flag but not the type binding, so the copy
	 * resolves its binding again on demand.
	 */
	public JavaSourceFile(JavaSourceFile that) {
		this.file = that.file;
		this.iCompilationUnit = that.iCompilationUnit;
		this.initiallyOpen = that.initiallyOpen;
		this.compilationUnit = that.compilationUnit;
		this.source = that.source;
	}

	public IFile getFile() {
		return file;
	}

	public ICompilationUnit getICompilationUnit() {
		// The handle is cached only when JDTUtils returns one, and the open state is captured
		// before the unit is used further.
		if (iCompilationUnit == null && (iCompilationUnit = JDTUtils.getCompilationUnit(file)) != null) {
			initiallyOpen = iCompilationUnit.isOpen();
			try {
				// Reconciles the unit with its buffer so that members and source ranges reflect
				// the current text; a failure is only logged and the unit is still returned.
				if (!iCompilationUnit.isConsistent()) {
					iCompilationUnit.makeConsistent(new NullProgressMonitor());
				}
			} catch (JavaModelException e) {
				System.err.println("Exception making ICompilationUnit consistent.  ICompilationUnit based in file name: " + file.getName());
			}
		}
		return iCompilationUnit;
	}

	public CompilationUnit getCompilationUnit() throws JavaModelException {
		if (compilationUnit == null) {
			// The first AST parsed here is cached and also reused by the boolean overload unless
			// it lacks bindings that are asked for.
			compilationUnit = (CompilationUnit) JDTUtils.getASTNode(getICompilationUnit());
		}
		return compilationUnit;
	}
	
	/**
	 * A cached AST is returned unless bindings are asked for and it was parsed without them.
	 */
	public CompilationUnit getCompilationUnit(boolean resolveBindings) throws JavaModelException {
		// Example: a call with false parses without bindings, a later call with true replaces the
		// cache, and a call with false after that keeps the bound AST.
		if (compilationUnit == null || (resolveBindings && !compilationUnit.getAST().hasResolvedBindings())) {
			compilationUnit = (CompilationUnit) JDTUtils.getASTNode(getICompilationUnit(), resolveBindings);
		}
		return compilationUnit;
	}

	public ITypeBinding getPrimaryTypeBinding() throws JavaModelException {
		if (typeBinding == null) {
			// Align the primary type with what the iCompilationUnit.findPrimaryType() is returning.
			List<ASTNode> nodes = ASTNodeFinder.getNodes(getCompilationUnit(true), new ASTTypeDeclarationMatchFilter(getPrimaryType()));
			// If no node matches, the binding stays null and the search runs again on the next
			// call.
			if (nodes != null && nodes.size() > 0) {
				TypeDeclaration td = (TypeDeclaration) nodes.get(0);
				typeBinding = td.resolveBinding();
			}
		}
		return typeBinding;
	}

	public String getSource() {
		// Read once and cached; editing through updateMember does not refresh it.
		if (source == null) {
			try {
				ICompilationUnit cu = getICompilationUnit();
				if (cu != null) {
					source = cu.getSource();
				}
			} catch (JavaModelException e) {
				throw new RuntimeException(e);
			}
		}
		return source;
	}

	public IType getPrimaryType() {
		ICompilationUnit cu = getICompilationUnit();
		if (cu != null) {
			// Per JDT, the primary type is the one named like the file, or null if there is none.
			return cu.findPrimaryType();
		}
		return null;
	}

	public IAnnotation[] getAnnotations() throws JavaModelException {
		return getPrimaryType().getAnnotations();
	}

	public boolean hasAnnotation(String name) {
		try {
			return hasAnnotation(getPrimaryType(), name);
		} catch (JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

	public String getJavadocAnnotationValue(String annotationName) {
		return getJavadocAnnotationValue(getPrimaryType(), annotationName);
	}

	public static IAnnotation getExistingAnnotation(IAnnotatable annotatable, String annotationName) throws JavaModelException {
		for (IAnnotation annotation : annotatable.getAnnotations()) {
			// Compares with the name as written in source, so "Deprecated" and
			// "java.lang.Deprecated" do not match each other.
			if (StringUtils.equals(annotation.getElementName(), annotationName)) {
				return annotation;
			}
		}
		return null;
	}

	public static Object getAnnotationValue(IAnnotatable annotatable, String annotationName, String attributeName) throws JavaModelException {
		IAnnotation iAnnotation = getExistingAnnotation(annotatable, annotationName);
		return getAnnotationValue(iAnnotation, attributeName);
	}

	public static Object getAnnotationValue(IAnnotation iAnnotation, String attributeName) throws JavaModelException {
		// A handle that does not exist yields null, and the first pair with the attribute name
		// wins; a single-member annotation reports its pair under "value".
		if (iAnnotation != null && iAnnotation.exists()) {
			for (IMemberValuePair pair :  iAnnotation.getMemberValuePairs()) {
				if (attributeName.equals(pair.getMemberName())) {
					return pair.getValue();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public static Object getAnnotationValue(IAnnotationBinding iAnnotation, String attributeName) throws JavaModelException {
		if (iAnnotation != null) {
			// Only pairs written out in source are searched, so an attribute left at its default
			// yields null.
			for (IMemberValuePairBinding pair :  iAnnotation.getDeclaredMemberValuePairs()) {
				if (attributeName.equals(pair.getName())) {
					return pair.getValue();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public String getJavadoc() throws JavaModelException {
		return getJavadoc(getPrimaryType());
	}

	public static String getJavadoc(IMember member) throws JavaModelException {
		ISourceRange r = member.getJavadocRange();
		if (r != null) {
			// The Javadoc range is relative to the whole unit's source, not to the member's own
			// source.
			return member.getCompilationUnit().getSource().substring(r.getOffset(), r.getOffset() + r.getLength());
		}
		return null;
	}

	public static String getJavadocAnnotationValue(IMember member, String annotationName) {
		if (member != null) {
			return new JavadocAnnotationExtractor(member).getValue(annotationName);
		} else {
			return null;
		}
	}

	/**
	 * A null annotatable counts as not annotated.
	 */
	public static boolean hasAnnotation(IAnnotatable annotatable, String annotationName) throws JavaModelException {
		if (annotatable != null) {
			for (IAnnotation annotation : annotatable.getAnnotations()) {
				if (annotationName.equals(annotation.getElementName())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public static boolean hasAnnotation(IAnnotatable[] annotatables, String annotationName) throws JavaModelException {
		// An empty array gives false.
		for (IAnnotatable annotatable : annotatables) {
			if (hasAnnotation(annotatable, annotationName)) {
				return true;
			}
		}
		return false;
	}

	public static String getMethodBody(IMethod method) throws JavaModelException {
		ISourceRange range = getMethodBodyRange(method);
		if (range != null) {
			// The body range is relative to the method's own source, so it is cut from
			// method.getSource().
			return method.getSource().substring(range.getOffset(), range.getOffset() + range.getLength());
		}
		return null;
	}

	public IMethod findMatchingMethod(IMethod m) throws JavaModelException {
		for (IMethod method : getPrimaryType().getMethods()) {
			if (comparator.equals(m, method)) {
				return method;
			}
		}
		return null;
	}

	public static String getInitialValue(IField field) throws JavaModelException {
		String initializationText = null;
		String fieldSource = field.getSource();

		// The name offset is made relative to the field's source so the search for '=' starts
		// after the name. Example: "int count = 5;" has the name at 4, '=' at 10 and ';' at 13,
		// giving "5".
		int nameIndex = field.getNameRange().getOffset() - field.getSourceRange().getOffset();
		int startIndex = fieldSource.indexOf("=", nameIndex);

		if (startIndex > 0) {
			int endIndex = fieldSource.indexOf(";", startIndex);
			if (endIndex > 0) {
				initializationText = fieldSource.substring(startIndex + 1, endIndex).trim();
				// A value that starts with a quote loses its first and last characters, so
				// "\"abc\"" becomes abc.
				if (initializationText.length() > 1 && initializationText.charAt(0) == '"') {
					initializationText = initializationText.substring(1, initializationText.length() - 1);
				}
			}
		}
		return initializationText;
	}

	/**
	 * Finds a parameter by name: the first textual occurrence of the name in the parameter list is
	 * handed to codeSelect, and the first selected element with that name that is a local variable
	 * is returned.
	 */
	public ILocalVariable getInputAsLocalVariable(IMethod method, String name) throws JavaModelException {
		IJavaElement[] elements = null;
		ISourceRange inputsRange = null;
		String inputsSource = null;
		int nameIndex = 0;
		
		if (method == null) {
			return null;
		}
		
		inputsRange = getMethodInputsRange(method);
		if (inputsRange == null) {
			return null;
		}
		
		// getMethodInputsRange returns offsets within the whole unit, so the unit's source is
		// sliced here.
		inputsSource = getICompilationUnit().getSource().substring(inputsRange.getOffset(), inputsRange.getOffset() + inputsRange.getLength());
		nameIndex = inputsRange.getOffset() + inputsSource.indexOf(name);
		elements = getICompilationUnit().codeSelect(nameIndex, name.length());
		if (elements != null && elements.length > 0) {
			for (IJavaElement element : elements) {
				if (element.getElementName().equals(name)) {
					if (element instanceof ILocalVariable) {
						return (ILocalVariable)element;
					} else {
						continue;
					}
				}
			}
		}
		return null;
	}

	public static ISourceRange getMethodInputsRange(IMethod method) throws JavaModelException {

		// The parameter list lies between the method name and the opening brace of the body.
		int start = method.getNameRange().getOffset() - method.getSourceRange().getOffset();
		// The first '{' after the method name, so a '{' inside the Javadoc does not end the range.
		int stop = method.getSource().indexOf("{", start);

		// Example: for "void run(int a) {" with the name at 5, src is "run(int a) " with '(' at 3
		// and ')' at 9, so the length is 5 and the range covers "int a".
		if ((start >= 0) && (stop >= 0)) {
			String src = method.getSource().substring(start, stop);
			int openParen = src.indexOf('(');
			int closeParen = src.indexOf(')', openParen);

			// Unlike getMethodBodyRange, this offset is absolute within the compilation unit.
			final int inputRangeLocation = method.getSourceRange().getOffset() + start + openParen + 1;
			final int length = closeParen - openParen - 1;

			return new ISourceRange() {
				@Override
				public int getLength() {
					return length;
				}

				@Override
				public int getOffset() {
					return inputRangeLocation;
				}
			};
		} else {
			return null;
		}
	}

	public static ISourceRange getMethodBodyRange(IMethod method) throws JavaModelException {
		if (Flags.isAbstract(method.getFlags())) {
			return null;
		} else {
			int nameOffset = method.getNameRange().getOffset() - method.getSourceRange().getOffset();
			String source = method.getSource();
			// Offsets are relative to the method's source. Example: "void f() { x(); }" has '{' at
			// 9 and the last '}' at 16, so the range is offset 10, length 6, which is " x(); ".
			final int openBrace = source.indexOf('{', nameOffset);
			final int closeBrace = source.lastIndexOf('}');
			// An interface method without the abstract keyword, or a native one, has no body.
			if (openBrace < 0) {
				return null;
			}

			return new ISourceRange() {
				@Override
				public int getLength() {
					return closeBrace - openBrace - 1;
				}
				@Override
				public int getOffset() {
					return openBrace + 1;
				}
			};
		}
	}

	public String addJavadoc(IMember member, String comment) throws JavaModelException {
		return addJavadoc(member, new String[] { comment });
	}

	public String addJavadoc(IMember member, String[] comments) throws JavaModelException {
		StringBuffer sb = new StringBuffer(member.getSource());
		if (sb.toString().trim().startsWith("/*")) {
			int i = sb.indexOf("*/");
			StringBuffer javadoc = new StringBuffer();

			javadoc.append("* ");
			javadoc.append('\n');
			for (String comment : comments) {
				javadoc.append("* ");
				javadoc.append(comment);
				javadoc.append('\n');
			}
			sb.insert(i, javadoc);
		} else {

			// With no leading comment, a new block is prepended with two empty "* " lines before
			// the given lines and no indentation.
			StringBuffer javadoc = new StringBuffer();

			javadoc.append("/**");
			javadoc.append('\n');
			javadoc.append("* ");
			javadoc.append('\n');
			javadoc.append("* ");
			javadoc.append('\n');
			for (String comment : comments) {
				javadoc.append("* ");
				javadoc.append(comment);
				javadoc.append('\n');
			}
			javadoc.append("*/");
			javadoc.append('\n');
			sb.insert(0, javadoc);
		}
		return sb.toString();
	}

	public String replaceJavadoc(IMember member, String newDoc) throws JavaModelException {
		StringBuffer sb = new StringBuffer(member.getSource());
		if (sb.toString().trim().startsWith("/*")) {
			int endIndex = sb.indexOf("*/");
			if (endIndex > 0) {
				sb.replace(0, endIndex + 2, newDoc);
			}
		}
		return sb.toString();
	}

	/**
	 * Picks the method or field of the primary type that starts nearest after the end of
	 * updatedMember, or null when none does. Nested types are not candidates, and on equal
	 * distance the first one seen in the set's order is kept.
	 */
	public IJavaElement getSibling(IMember updatedMember) throws JavaModelException {
		ISourceRange range = updatedMember.getSourceRange();
		int memberEnd = range.getOffset() + range.getLength();
		IMember bestMatch = null;
		int bestMatchDelta = 0;
		int newDelta = 0;
		Set<IMember> members = new HashSet<IMember>();

		members.addAll(Arrays.asList(getPrimaryType().getMethods()));
		members.addAll(Arrays.asList(getPrimaryType().getFields()));

		for (IMember member : members) {
			range = member.getSourceRange();
			// Members starting before the end of updatedMember are skipped, including
			// updatedMember itself.
			if (range.getOffset() >= memberEnd) {
				newDelta = range.getOffset() - memberEnd;
				if (bestMatch == null) {
					bestMatch = member;
					bestMatchDelta = newDelta;
				} else {
					if (newDelta < bestMatchDelta) {
						bestMatch = member;
						bestMatchDelta = newDelta;
					}
				}
			}
		}
		return bestMatch;
	}

	public void updateMember(IMember member, String newContent) throws JavaModelException {
		// Assert.isTrue throws on a binary primary type, which has no source to edit.
		Assert.isTrue(!getPrimaryType().isBinary());
		IProgressMonitor monitor = new NullProgressMonitor();
		boolean force = false;
		// The sibling is found before the delete, while the old member's range still exists; a
		// null sibling makes the new member go at the end.
		IJavaElement sibling = getSibling(member);

		// Delete, create and commit all happen on the working copy, in that order.
		getICompilationUnit().becomeWorkingCopy(monitor);
		try {
			member.delete(force, monitor);
			if (member instanceof IMethod) {
				getPrimaryType().createMethod(newContent, sibling, force, monitor);
			} else if (member instanceof IField) {
				getPrimaryType().createField(newContent, sibling, force, monitor);
			} else if (member instanceof IType) {
				getICompilationUnit().createType(newContent, sibling, force, monitor);
			}
			// With force false, the commit fails rather than overwrite a file whose contents
			// changed since the working copy was made.
			getICompilationUnit().commitWorkingCopy(force, monitor);
		} catch (JavaModelException e) {
			throw e;
		} finally {
			// Runs on success and failure to balance becomeWorkingCopy; the cached AST and source
			// are not reset.
			getICompilationUnit().discardWorkingCopy();
		}
	}
}
