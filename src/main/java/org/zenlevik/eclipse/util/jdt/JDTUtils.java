/*
 * Static helpers over the Eclipse workspace and the JDT Java model. They classify methods as bean
 * getters or setters and decide whether a type counts as a Java bean. They resolve simple, partial
 * or qualified class names to IType handles by project lookup, package-root walking or type-name
 * search, and list a project's source files, primary types, source roots and packages. They also
 * build a URLClassLoader from a project's output folder, libraries and dependent projects, and
 * parse compilation units into ASTs. The only static state is the public ignoreJavaBeanAnnotations
 * map, which isJavaBean reads on each call.
 */
package org.zenlevik.eclipse.util.jdt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.zenlevik.eclipse.ZenlevikEclipsePlugin;
import org.zenlevik.eclipse.util.ClassNameUtils;
import org.zenlevik.eclipse.util.JavaTypeNameMatchRequestor;
import org.zenlevik.eclipse.util.WorkspaceUtils;

public class JDTUtils
{
	/**
	 * Used as a set keyed by simple annotation names, as getElementName returns them; isJavaBean
	 * only tests get(...) != null, so each value only has to be non-null.
	 */
	public static Map<String, String> ignoreJavaBeanAnnotations = new HashMap<String, String>();
	static {
		ignoreJavaBeanAnnotations.put("Service", "");
		ignoreJavaBeanAnnotations.put("Component", "");
		ignoreJavaBeanAnnotations.put("Controller", "");
		ignoreJavaBeanAnnotations.put("Repository", "");
		ignoreJavaBeanAnnotations.put("Entity", "");
	}
	
	public static String getMethodName(IMethod method)
	{
		return method.getElementName();
	}

	/**
	 * With includeSubtypes true, marker types derived from the generic problem marker count too,
	 * and DEPTH_INFINITE takes in every descendant resource; one error-level marker anywhere below
	 * is enough to return true.
	 */
	public static boolean hasErrors(IResource r) throws CoreException
	{
		int i = r.findMaxProblemSeverity("org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE);
		if (i >= IMarker.SEVERITY_ERROR)
		{
			return true;
		}
		return false;
	}

	/**
	 * With includeSourceObject false, the text after the last dot is cut, so "com.acme.Foo"
	 * becomes "com.acme"; the idx > 0 guard returns a default-package name such as "Foo"
	 * unchanged.
	 */
	public static String getPath(IType sourceType, boolean includeSourceObject)
	{
		StringBuilder sb = new StringBuilder(sourceType.getFullyQualifiedName());
		
		if (!includeSourceObject)
		{
			int idx = sb.lastIndexOf(".");
			if (idx > 0)
			{
				sb.setLength(idx);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Splits the qualified name on dots, so "com.acme.Foo" gives [com, acme, Foo] and, without the
	 * last segment, [com, acme]; unlike getPath, a default-package "Foo" gives an empty list here.
	 */
	public static List<String> getPathAsList(IType sourceType, boolean includeSourceObject)
	{
		List<String> result = new ArrayList<String>();
		
		String[] segments = sourceType.getFullyQualifiedName().split("\\.");
		result.addAll(Arrays.asList(segments));
		
		if (!includeSourceObject && result.size() > 0)
		{
			result.remove(result.size() - 1);
		}
		return result;
	}
	
	/**
	 * The refresh runs later in a workspace job, so the method returns before the project is
	 * refreshed and callers cannot rely on new resource state right after it.
	 */
	public static void refreshProject(final IProject iProject)
	{
		WorkspaceJob workspaceJob = new WorkspaceJob("")
		{
			public IStatus runInWorkspace(IProgressMonitor monitor)
					throws CoreException
			{
				iProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
				return Status.OK_STATUS;
			}
		};
		workspaceJob.schedule();
	}

	/**
	 * IType.getMethod returns a handle whether or not the method exists, so exists() decides. For
	 * field "active" it tries getActive() and then isActive(), both with no parameters; the return
	 * type is not checked, and null comes back when neither exists.
	 */
	public static IMethod getGetterForProperty(IField field)
	{
		StringBuilder getterName = new StringBuilder("get");
		getterName.append(StringUtils.capitalize(field.getElementName()));
		IMethod getterMethod = field.getDeclaringType().getMethod(getterName.toString(), new String[] {});
		if (getterMethod == null || !getterMethod.exists())
		{
			getterName = new StringBuilder("is");
			getterName.append(StringUtils.capitalize(field.getElementName()));
			getterMethod = field.getDeclaringType().getMethod(getterName.toString(), new String[] {});
			if (getterMethod != null && !getterMethod.exists())
			{
				getterMethod = null;
			}
		}
		return getterMethod;
	}
	
	public static String getPropertyName(IMethod method)
	{
		return getPropertyName(method, false);
	}
	
	/**
	 * Drops the three-letter prefix and lowercases only the next character, so "getFirstName"
	 * gives "firstName" and "setX" gives "x". With verify false only the prefix and length are
	 * checked; "is" accessors always give null.
	 */
	public static String getPropertyName(IMethod method, boolean verify)
	{
		String methodName = method.getElementName();
		
		if (verify && !(isGetter(method) || isSetter(method)))
		{
			return null;
		}

		if (methodName != null && (methodName.startsWith("get") || methodName.startsWith("set")) && methodName.length() > 3)
		{
			return new StringBuilder(methodName.substring(3, 4).toLowerCase()).append(methodName.substring(4)).toString();
		}
		return null;
	}
	
	/**
	 * Turns the return type signature into source form, such as "I" into "int"; a Java model
	 * failure gives null.
	 */
	public static String getReturnType(IMethod method)
	{
		try
		{
			return Signature.toString(method.getReturnType());
		}
		catch (JavaModelException x)
		{
		}
		return null;
	}
	
	/**
	 * A getter here needs a "get" prefix plus at least one character, a non-void return type and
	 * no parameters; "is" methods never qualify, and a model exception is printed and gives false.
	 */
	public static boolean isGetter(IMethod method)
	{
		if (method == null)
		{
			return false;
		}
		
		try
		{
			String methodName = method.getElementName();
			if (methodName == null || !methodName.startsWith("get"))
			{
				return false;
			}
			if (methodName.length() <= 3)
			{
				return false;
			}

			String returnType = Signature.toString(method.getReturnType());
			if (returnType == null || returnType.equals("void"))
			{
				return false;
			}

			if (method.getParameterNames() == null || method.getParameterNames().length > 0)
			{
				return false;
			}
			return true;
		}
		catch (JavaModelException x)
		{
			x.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A setter needs a "set" prefix plus at least one character, a void return type and exactly
	 * one parameter; a model exception is printed and gives false.
	 */
	public static boolean isSetter(IMethod method)
	{
		if (method == null)
		{
			return false;
		}
		
		try
		{
			String methodName = method.getElementName();
			if (methodName == null || !methodName.startsWith("set"))
			{
				return false;
			}
			if (methodName.length() <= 3)
			{
				return false;
			}

			String returnType = Signature.toString(method.getReturnType());
			if (returnType == null || !returnType.equals("void"))
			{
				return false;
			}

			if (method.getParameterNames() == null || method.getParameterNames().length != 1)
			{
				return false;
			}
			return true;
		}
		catch (JavaModelException x)
		{
			x.printStackTrace();
		}
		return false;
	}
	
	public static boolean isJpaEntity(JavaSourceFile sourceFile)
	{
		return sourceFile.hasAnnotation("Entity");
	}
	
	/**
	 * Assumes the type's resource is a workspace file, since it is cast to IFile before it is
	 * wrapped.
	 */
	public static boolean isJpaEntity(IType type)
	{
		return isJpaEntity(new JavaSourceFile((IFile) type.getResource()));
	}
	
	/**
	 * Works in three stages: an ignored annotation stops the constructor and field checks;
	 * otherwise a no-argument or absent constructor is needed; finally at least one field.
	 */
	public static boolean isJavaBean(IType type) throws JavaModelException
	{
		// Rules:
		//	- Not to have annotations with names that match an entry in ignoreJavaBeanAnnotations
		//	- To have a no-argument constructor, or no constructor at all
		//	- To have at least one field
		
		boolean isJavaBean = true;
		if (type == null)
		{
			return false;
		}
		IAnnotation[] annotations = type.getAnnotations();
		for (IAnnotation annotation : annotations)
			{
			String annotationName = annotation.getElementName();
			// The loop keeps running after a match, but once the flag is false no later annotation
			// can set it back.
			if (ignoreJavaBeanAnnotations.get(annotationName) != null)
				{
				isJavaBean = false;
			}
		}
		if (isJavaBean)
		{
			isJavaBean = false;
			int constructorCount = 0;
		
			// JDT lists constructors among a type's methods, so they are counted here. A class
			// with only Foo(String) ends false; one with Foo() and Foo(String) stops at Foo() as
			// true.
			for (IMethod method : type.getMethods())
			{
				if (method.isConstructor())
				{
					constructorCount++;
					// TODO - make smarter, like, look at annotation elements for entity name
					// this is useful for Entity beans with a non-default constructor
					// where you specify an entity name in the @Entity annotation
					
					// if has default constructor we're ok
					String[] parameterNames = method.getParameterNames();
					if (parameterNames.length == 0)
					{
						isJavaBean = true;
						break;
					}
				}
			}
			// Here's a special case - no constructors, so can instantiate with default constructor
			if (constructorCount == 0)
			{
				// With no declared constructor at all, the compiler's implicit no-argument
				// constructor applies.
				isJavaBean = true;
			}
		}
		// getFields counts static fields too, so a class whose only field is a constant passes
		// this check.
		if (isJavaBean)
		{
			// Make sure we have at least one field in this class
			isJavaBean = type.getFields().length > 0;
		}
		return isJavaBean;
	}

	/**
	 * Any dot after the first character counts as already qualified, so the name comes back as
	 * given; otherwise each package fragment root of the project is searched for a type with that
	 * simple name, and the input is returned when nothing matches.
	 */
	public static String findFullyQualifiedClass(IProject project, String className) throws JavaModelException
	{
		List<IType> matches = new ArrayList<IType>();
		// if already fully qualified, just return it
		if (className.indexOf('.') > 0)
		{
			return className;
		}

		IJavaProject jProject = JavaCore.create(project);
		for (IPackageFragmentRoot pfr : jProject.getPackageFragmentRoots())
		{
			IType match = getMatchingChild(pfr, className);
			if (match != null)
			{
				if (pfr.getKind() == IPackageFragmentRoot.K_SOURCE)
				{
					// Source matches go to the front, so they beat library matches; as each is
					// inserted at index 0, the last source root that matches wins. Roots [library
					// A, source B, source C] give [C, B, A], and C is returned.
					matches.add(0, match);
				}
				else
				{
					matches.add(match);
				}
			}
		}
		if (matches.size() > 0)
		{
			IType match = matches.get(0);
			return match.getFullyQualifiedName();
		}
		return className;
	}

	/**
	 * Walks roots, packages, compilation units and class files depth first and returns the first
	 * type whose simple name matches; nested types are not searched because a type's children are
	 * never visited.
	 */
	public static IType getMatchingChild(IJavaElement element, String name) throws JavaModelException
	{
		if (element.getElementType() == IJavaElement.TYPE && StringUtils.equals(element.getElementName(), name))
		{
			return (IType) element;
		}
		else if (element.getElementType() == IJavaElement.PACKAGE_FRAGMENT)
		{
			IPackageFragment pkf = (IPackageFragment) element;
			for (IJavaElement child : pkf.getChildren())
			{
				IType match = getMatchingChild(child, name);
				if (match != null)
				{
					return match;
				}
			}
			return null;
		}
		else if (element.getElementType() == IJavaElement.PACKAGE_FRAGMENT_ROOT)
		{
			IPackageFragmentRoot pkf = (IPackageFragmentRoot) element;
			for (IJavaElement child : pkf.getChildren())
			{
				IType match = getMatchingChild(child, name);
				if (match != null)
				{
					return match;
				}
			}
			return null;
		}
		else if (element.getElementType() == IJavaElement.COMPILATION_UNIT)
		{
			ICompilationUnit icu = (ICompilationUnit) element;
			for (IJavaElement child : icu.getChildren())
			{
				IType match = getMatchingChild(child, name);
				if (match != null)
				{
					return match;
				}
			}
			return null;
		}
		else if (element.getElementType() == IJavaElement.CLASS_FILE && StringUtils.equals(element.getElementName(), name + ".class"))
		{
			// A library's class file is matched by its file name, so it is not read.
			return ((IClassFile) element).getType();
		}
		// Fields, methods, imports and package declarations end the walk here with null.
		return null;
	}
	
	/**
	 * For constructors the name is ignored, but both sides must agree on being a constructor;
	 * parameters must match in count and by simple type name.
	 */
	public static boolean isSameMethodSignature(String name, String[] paramTypes, boolean isConstructor, IMethod curr)
			throws JavaModelException
	{
		// must be same type of method
		if ((isConstructor || name.equals(curr.getElementName()))
				&& isConstructor == curr.isConstructor())
		{
			// check parameters
			String[] currParamTypes = curr.getParameterTypes();
			if (paramTypes.length == currParamTypes.length)
			{
				for (int i = 0; i < paramTypes.length; i++)
				{
					// Reducing to simple names lets source and binary signatures agree: "QList;"
					// becomes "List", and "Ljava.util.List;" becomes "java.util.List" and then
					// "List".
					String t1 = Signature.getSimpleName(Signature.toString(paramTypes[i]));
					String t2 = Signature.getSimpleName(Signature.toString(currParamTypes[i]));
					if (!t1.equals(t2))
					{
						return false;
					}
				}
			}
			else
			{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * For int add(int a, String b) in source this gives "int add(int, String)" with the name and
	 * "int(int, String)" without; binary members give qualified names such as "java.lang.String".
	 */
	public static String normalizeSignature(IMethod method, boolean includeMethodName)
		throws JavaModelException
	{
		String returnType = Signature.toString(method.getReturnType());
		StringBuilder parameters = new StringBuilder();
		StringBuilder signature = new StringBuilder();
		signature.append(returnType);
		for (String parameter : method.getParameterTypes())
		{
			if (parameters.length() > 0)
			{
				parameters.append(", ");
			}
			parameters.append(Signature.toString(parameter));
		}
		if (includeMethodName)
		{
			// The return type is already in the builder, so a space separates it from the method
			// name.
			if (signature.length() > 0)
			{
				signature.append(" ");
			}
			signature.append(method.getElementName());
		}
		signature.append("(").append(parameters).append(")");
		return signature.toString();
	}
	
	/**
	 * Only JavaModelException is swallowed into a null result; runtime exceptions from the lookup
	 * still propagate.
	 */
	public static IType safeGetType(String projectName, String className, boolean resolve)
	{
		IType type = null;
		try
		{
			type = getType(projectName, className, resolve);
		}
		catch (JavaModelException x)
		{
			// Ignore error - if can't find type, return null
			// This may not be the right thing, but should definitely have a LOG implementation here
		}
		return type;
	}
	
	/**
	 * With a project name, the class name goes to the project's findType, and the search-based
	 * resolveType is tried only when that fails and resolve is true; an empty class name then
	 * gives null. Without a project name the search runs whatever resolve says.
	 */
	public static IType getType(String projectName, String className, boolean resolve)
		throws JavaModelException
	{
		IType type = null;
		if (projectName != null && projectName.length() > 0)
		{
			IJavaProject javaProject = WorkspaceUtils.getJavaProject(projectName);
			if (className != null && className.length() > 0)
			{
				type = javaProject.findType(className);
				if (type == null && resolve)
				{
					type = resolveType(projectName, className);
				}
			}
		}
		else
		{
			type = resolveType(null, className);
		}
		return type;
	}

	/**
	 * The scope is taken as Object and anything that is not an IJavaSearchScope gives null;
	 * resolve is ignored and the first search result, if any, is returned.
	 */
	public static IType getType(Object searchScope, String className, boolean resolve)
			throws JavaModelException
	{
		if (!(searchScope instanceof IJavaSearchScope))
		{
			return null;
		}
		IJavaSearchScope scope = (IJavaSearchScope) searchScope;
		List<IType> types = resolveTypes(scope, className);
		return (types != null && types.size() > 0 ? types.get(0) : null);
	}
	
	/**
	 * Attempts to resolve a type in the workspace
	 * Can resolve incomplete class names or fully qualified names
	 * @param projectName
	 * @param className
	 * @return
	 * @throws JavaModelException
	 */
	public static IType resolveType(String projectName, String className) throws JavaModelException
	{
		// A non-empty name from ClassNameUtils is looked up with resolve false, so no search
		// follows; otherwise the type-name search runs with the name as given and its first match
		// is returned.
		String resolvedClassName = ClassNameUtils.resolveWellKnownClassName(className);
		if (StringUtils.isEmpty(resolvedClassName))
		{
			List<IType> types = resolveTypes(projectName, className);
			if (types.size() > 0)
			{
				return types.get(0);
			}
			return null;
		}
		else
		{
			return getType(projectName, resolvedClassName, false);
		}
	}
	
	public static List<IType> resolveTypes(String projectName, String className)
	{
		// Collects the IType of each TypeNameMatch, keeping the order in which the requestor
		// returns them.
		JavaTypeNameMatchRequestor matchRequestor = new JavaTypeNameMatchRequestor(projectName);
		List<IType> types = new ArrayList<IType>();
		Collection<TypeNameMatch> typeNameMatches = matchRequestor.getTypeNameMatches(className, null);
		for (TypeNameMatch match : typeNameMatches)
		{
			types.add(match.getType());
		}
		return types;
	}

	public static List<IType> resolveTypes(IJavaSearchScope scope, String className)
	{
		// Same as the project-name overload, except that the requestor is built over an explicit
		// search scope.
		JavaTypeNameMatchRequestor matchRequestor = new JavaTypeNameMatchRequestor(scope);
		List<IType> types = new ArrayList<IType>();
		Collection<TypeNameMatch> typeNameMatches = matchRequestor.getTypeNameMatches(className, null);
		for (TypeNameMatch match : typeNameMatches)
		{
			types.add(match.getType());
		}
		return types;
	}
	
	public static List<JavaSourceFile> getJavaSourceFiles(String projectName) throws CoreException
	{
		IJavaProject javaProject = WorkspaceUtils.getJavaProject(projectName);
		
		final List<JavaSourceFile> javaSourceFiles = new ArrayList<JavaSourceFile>();
		// Passing true ignores classpath entries that cannot be resolved instead of failing on
		// them.
		IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
		for (int i = 0; i < entries.length; ++i)
		{
			IClasspathEntry entry = entries[i];
			switch (entry.getEntryKind())
			{
			// Only source entries are scanned; the other kinds listed fall through to the end of
			// the switch and add nothing.
			case IClasspathEntry.CPE_SOURCE:
				javaSourceFiles.addAll(JDTUtils.getJavaSourceFiles(entry.getPath()));
				break;
			case IClasspathEntry.CPE_CONTAINER:
			case IClasspathEntry.CPE_LIBRARY:				
			case IClasspathEntry.CPE_PROJECT:	// Other projects
			case IClasspathEntry.CPE_VARIABLE:
			}
		}
		
		return javaSourceFiles;
	}
	
	public static List<JavaSourceFile> getJavaSourceFiles(IPath containerPath) throws CoreException
	{
		// The path must name an existing workspace container, because the result of findMember is
		// cast and used directly.
		IContainer sourceContainer = (IContainer) WorkspaceUtils.getRoot().findMember(containerPath);
		
		return getJavaSourceFiles(sourceContainer);
	}
	
	public static List<JavaSourceFile> getJavaSourceFiles(IContainer sourceContainer) throws CoreException
	{
		final List<JavaSourceFile> javaSourceFiles = new ArrayList<JavaSourceFile>();
		
		// The proxy visitor avoids building a full resource for each member, and flag NONE leaves
		// out phantom resources; requestResource is called only for files that match.
		sourceContainer.accept(
			new IResourceProxyVisitor()
		    {
				public boolean visit(IResourceProxy resourceProxy)
				{
					// The extension check ignores case, so "Foo.JAVA" is included, and a file name
					// with no dot gives an empty extension and is skipped; returning true descends
					// into every folder.
					if (
						IResource.FILE == resourceProxy.getType() &&
						StringUtils.substringAfterLast(resourceProxy.getName(), ".").equalsIgnoreCase("java"))
					{
						javaSourceFiles.add(new JavaSourceFile((IFile) resourceProxy.requestResource()));
					}
					return true;
				}
		    },
			IResource.NONE);
		
		return javaSourceFiles;
	}
	
	public static List<IType> getSourceTypes(String projectName) throws CoreException
	{
		return getSourceTypes(getJavaSourceFiles(projectName));
	}
	
	public static List<IType> getSourceTypes(IPath containerPath) throws CoreException
	{
		return getSourceTypes(getJavaSourceFiles(containerPath));
	}
	
	public static List<IType> getSourceTypes(IContainer sourceContainer) throws CoreException
	{
		return getSourceTypes(getJavaSourceFiles(sourceContainer));
	}
	
	public static List<IType> getSourceTypes(List<JavaSourceFile> javaSourceFiles) throws JavaModelException
	{
		List<IType> sourceTypes = new ArrayList<IType>();
		for (JavaSourceFile javaSourceFile : javaSourceFiles)
		{
			// One entry per source file, whatever that file's getPrimaryType returns.
			sourceTypes.add(javaSourceFile.getPrimaryType());
		}
		return sourceTypes;
	}
	
	public static ClassLoader getClassLoaderForProject(IJavaProject javaProject)
	{
		return getClassLoaderForProject(javaProject, null);
	}
	
	/**
	 * A null parent makes the URLClassLoader delegate only to the bootstrap loader, not to the
	 * plugin's loader; if the classpath cannot be computed, the exception is printed and null
	 * comes back.
	 */
	public static ClassLoader getClassLoaderForProject(IJavaProject javaProject, ClassLoader parentClassLoader)
	{
		URLClassLoader classLoader = null;
		try
		{
			classLoader = URLClassLoader.newInstance(getClasspathAsURLArray(javaProject), parentClassLoader);
		}
		catch (JavaModelException x)
		{
			x.printStackTrace();
		}
		return classLoader;
	}
	
	/**
	 * Returns the classpath as URL array for the given java project, including all
	 * exported dependent projects.
	 *
	 * @param javaProject the java project to compute the class path for
	 * @return the classpath as URL array
	 * @throws JavaModelException if <code>javaProject</code> does not exist
	 */
	public static URL[] getClasspathAsURLArray(IJavaProject javaProject)
			throws JavaModelException
	{
		// URLs come out in classpath order: the project's output folder first, then its entries,
		// with a dependent project's URLs placed where its entry appears. A null project gives
		// null, not an empty array.
		Set<IJavaProject> visited = new HashSet<IJavaProject>();
		List<URL> urls = new ArrayList<URL>(20);
		
		if (javaProject == null)
		{
			return null;
		}
		
		collectClasspathURLs(javaProject, urls, visited, true);
		
		return urls.toArray(new URL[urls.size()]);
	}
	
	private static void collectClasspathURLs(IJavaProject javaProject, List<URL> urls,
			Set<IJavaProject> visited, boolean isFirstProject) throws JavaModelException
	{
		// The visited set ends cycles such as A depending on B and B on A, and keeps any project
		// from being added twice.
		if (visited.contains(javaProject))
		{
			return;
		}
		visited.add(javaProject);
		
		IPath outputPath = javaProject.getOutputLocation();
		// Trim top-level project name
		outputPath = outputPath.removeFirstSegments(1);
		IFile outputDirectory = javaProject.getProject().getFile(outputPath);
		outputPath = outputDirectory.getLocation();
		// URLClassLoader treats a URL ending in a separator as a directory and anything else as a
		// jar, so the trailing separator is needed for the output folder to load classes.
		outputPath = outputPath.addTrailingSeparator();
		URL outputUrl = createFileURL(outputPath);
		urls.add(outputUrl);

		IClasspathEntry[] entries;
		try
		{
			// If this fails, the output folder URL added above is still in the list.
			entries = javaProject.getResolvedClasspath(true);
		}
		catch (JavaModelException e)
		{
			// The project has yet to exist. Ignore by returning
			return;
		}
		for (int i = 0; i < entries.length; i++)
		{
			IClasspathEntry entry = entries[i];
			switch (entry.getEntryKind())
			{
			case IClasspathEntry.CPE_LIBRARY: // archive file abstraction
			case IClasspathEntry.CPE_VARIABLE: // Linked resource, etc.
			case IClasspathEntry.CPE_CONTAINER:
				collectClasspathEntryURL(entry, urls);
				break;
			case IClasspathEntry.CPE_PROJECT: // Other projects
				// The starting project takes all of its project dependencies, while deeper
				// projects follow only exported ones; libraries of every visited project are added
				// whether exported or not.
				if (isFirstProject || entry.isExported())
				{
					collectClasspathURLs(getJavaProject(entry), urls, visited, false);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A null URL, such as one for a workspace folder, is skipped rather than added.
	 */
	private static void collectClasspathEntryURL(IClasspathEntry entry, List<URL> urls)
	{
		URL url = createFileURL(entry.getPath());
		if (url != null)
		{
			urls.add(url);
		}
	}
	
	private static URL createFileURL(IPath path)
	{
		URL url = null;
		try
		{
			File file = new File(path.toString());
			// A path counts as external only when it is absolute on disk and is not a workspace
			// member. On Unix "/proj/lib/a.jar" is absolute, but when the workspace holds it, it
			// goes through the workspace branch and is resolved to its real location.
			boolean absolute = file.isAbsolute() && ResourcesPlugin.getWorkspace().getRoot().findMember(path) == null;
			if (absolute)
			{
				url = new File(path.toString()).toURL();
			}
			else
			{
				// A path of the workspace is only turned into a URL when it names a jar, resolved through
				// the workspace root; folders give null and are skipped by the caller.
				if (path.toString().endsWith("jar"))
				{
					// get path relative to workspace 
					url = ResourcesPlugin.getWorkspace().getRoot().getFile(path).getLocation().toFile().toURL();
				}
			}
		}
		catch (MalformedURLException e)
		{
			// A malformed URL is printed and null is returned, so the caller skips the entry.
			e.printStackTrace();
		}
		return url;
	}
	
	private static IJavaProject getJavaProject(IClasspathEntry entry)
	{
		// The first segment of a project entry's path is the name of the project it refers to.
		IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(entry.getPath().segment(0));
		if (proj != null)
		{
			return WorkspaceUtils.getJavaProject(proj.getName());
		}
		return null;
	}

	public static ASTNode getASTNode(ICompilationUnit cu)
	{
		return getASTNode(cu, false);
	}
	
	public static ASTNode getASTNode(ICompilationUnit cu, boolean resolveBindings)
	{
		if (cu != null)
		{
			// The parser works at the JLS3 level with no progress monitor; for a compilation unit
			// source, createAST returns a CompilationUnit node, which getParameterAnnotations
			// relies on when it casts.
			ASTParser parser = ASTParser.newParser(AST.JLS3);
			parser.setSource(cu);
			parser.setResolveBindings(resolveBindings);
			return parser.createAST(null);
		}
		return null;
	}

	/**
	 * Prepends each element's name while walking up through parents, stopping before the package
	 * fragment root or project.
	 */
	public static String getFullyQualifiedJavaElementName(IJavaElement javaElement)
	{
		StringBuilder sb = new StringBuilder();
		do
		{
			// Empty names, such as the default package's, add no dot: "Foo.java" in the default
			// package stays "Foo.java" and becomes "Foo", while in package "a.b" it becomes
			// "a.b.Foo.java" and then "a.b.Foo".
			if (sb.length() > 0 && javaElement.getElementName().length() > 0)
			{
				sb.insert(0, ".");
			}
			sb.insert(0, javaElement.getElementName());
			
			javaElement = javaElement.getParent();
		}
		while (javaElement != null && !(javaElement instanceof IJavaProject) && !(javaElement instanceof IPackageFragmentRoot));
		
		// Remove .java extension
		if (sb.toString().endsWith(".java"))
		{
			sb.setLength(sb.length() - ".java".length());
		}
		return sb.toString();
	}
	
	public static ICompilationUnit getCompilationUnit(IFile file)
	{
		if (file != null)
		{
			// JavaCore.create gives null for files it does not know and an IClassFile for class
			// files, and both of those cases return null here.
			IJavaElement je = JavaCore.create(file);
			if (je != null && je instanceof ICompilationUnit)
			{
				return (ICompilationUnit) je;
			}
		}
		return null;
	}
	
	public static ParameterAnnotations getParameterAnnotations(IMethod method)
	{
		// Binary methods have no compilation unit, so getASTNode gets null and the method returns
		// null instead of a visitor.
		CompilationUnit compilationUnitNode = (CompilationUnit) getASTNode(method.getCompilationUnit(), false);
		ParameterAnnotations parameterAnnotations = null;
		if (compilationUnitNode != null)
		{
			parameterAnnotations = new ParameterAnnotations(method);
			// The visitor walks the whole parsed unit without bindings and is returned as the
			// result holder.
			compilationUnitNode.accept(parameterAnnotations);
		}
		return parameterAnnotations;
	}

	/**
	 * Returns all packages in the source roots of a project
	 */
	public static Object[] getPackages(final IJavaProject project,
			final boolean includeDefaultPackage, final boolean includeDuplicatePackageNames)
	{
		// Results go into a HashSet, so the returned array has no particular order.
		Set<String> packageNames = new HashSet<String>();
		Set<Object> packages = new HashSet<Object>();
		if (project != null && project.exists())
		{

			// Find all packages in each source root
			for (IPackageFragmentRoot aSourceRoot : getSourceRoots(project))
			{
				try
				{
					for (IJavaElement aPackage : aSourceRoot.getChildren())
					{
						String packageName = aPackage.getElementName();
						// The default package has the empty name. Without duplicates the first
						// source root to hold a package name supplies its fragment, and later
						// roots with the same name are skipped.
						if ((includeDefaultPackage || !"".equals(packageName)) &&
								(includeDuplicatePackageNames || !packageNames.contains(packageName)))
						{
							packageNames.add(packageName);
							packages.add(aPackage);
						}
					}
				}
				catch (JavaModelException ex)
				{
					// A failing root is logged, and the packages of the other roots are still
					// collected.
					ZenlevikEclipsePlugin.getDefault().logError("Error getting packages from source root " + aSourceRoot, ex);
				}
			}
		}
		return packages.toArray();
	}
	
	/**
	 * Returns the source roots in the Package explorer for a project
	 */
	public static IPackageFragmentRoot[] getSourceRoots(IJavaProject project)
	{
		ArrayList<IPackageFragmentRoot> result = new ArrayList<IPackageFragmentRoot>();

		try
		{
			// Any JavaModelException is swallowed, so the array holds only the source roots found
			// before the failure, or none if listing the roots failed.
			IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++)
			{
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
				{
					result.add(roots[i]);
				}
			}
		}
		catch (JavaModelException e)
		{
		}
		return result.toArray(new IPackageFragmentRoot[result.size()]);
	}
	
	/**
	 * Accessor method that returns the packages for a given fragment root.
	 *
	 * @param packageFragmentRoot the package fragment root to get fragments for
	 * @param showDefaultPackage indicates that the default package should be
	 *   included
	 * @return an array of package fragments
	 * @throws JavaModelException if there is an exception while accessing the
	 *   package fragments
	 */
	public static IPackageFragment[] getPackageFragmentsAsArray(
			final IPackageFragmentRoot packageFragmentRoot,
			final boolean showDefaultPackage)
		throws JavaModelException
	{
		// Copies the list from getPackageFragments into an array of exactly its size.
		List<IPackageFragment> packageFragments = getPackageFragments(packageFragmentRoot, showDefaultPackage);
		IPackageFragment[] packageFragmentsArray = new IPackageFragment[packageFragments.size()];
		packageFragments.toArray(packageFragmentsArray);
		return packageFragmentsArray;
	}
	
	/**
	 * Accessor method that returns the packages for a given fragment root.
	 *
	 * @param packageFragmentRoot the package fragment root to get fragments for
	 * @param showDefaultPackage indicates that the default package should be
	 *   included
	 * @return a list of package fragments
	 * @throws JavaModelException if there is an exception while accessing the
	 *   package fragments
	 */
	public static List<IPackageFragment> getPackageFragments(
			final IPackageFragmentRoot packageFragmentRoot,
			final boolean showDefaultPackage)
		throws JavaModelException
	{
		List<IPackageFragment> packageFragments = new ArrayList<IPackageFragment>();
		IJavaElement[] children = null;
		// A root that does not exist gives an empty list without its children being read.
		if (packageFragmentRoot.exists())
		{
			children = packageFragmentRoot.getChildren();
			if (children != null)
			{
				for (IJavaElement child : children)
				{
					if (child instanceof IPackageFragment)
					{
						IPackageFragment packageFragment = (IPackageFragment) child;
						if (!packageFragment.isDefaultPackage() || showDefaultPackage)
						{
							packageFragments.add(packageFragment);
						}
					}
				}
			}
		}
		return packageFragments;
	}
	
	/**
	 * A model failure while getting the resource is rethrown unchecked, with the root's name in
	 * the message.
	 */
	public static String getPackageFragmentRootPath(IPackageFragmentRoot packageFragmentRoot)
	{
		final IResource resource;
		try
		{
			resource = packageFragmentRoot.getCorrespondingResource();
		}
		catch (JavaModelException e)
		{
			throw new RuntimeException("Exception setting java source folder: " + packageFragmentRoot.getElementName(), e);
		}
		
		String sourceFolderName;
		// A workspace-backed root gives its project-relative path with a leading slash, so
		// "/proj/src/main/java" becomes "/src/main/java".
		if (resource != null)
		{
			sourceFolderName = packageFragmentRoot.getPath().toString();
			
			// Use the shortest possible path. The first segment will be the project name, which since it's already part of the project,
			// we can remove it and we will still be able to find the source folder based on the project name and the sourceFolderName returned.
			sourceFolderName = "/" + resource.getProjectRelativePath().toString();
		}
		else
		{
			// A root with no workspace resource, such as an external archive, gives "/" followed
			// by the root's element name.
			sourceFolderName = "/" + packageFragmentRoot.getElementName();
		}

		return sourceFolderName;
	}

}
