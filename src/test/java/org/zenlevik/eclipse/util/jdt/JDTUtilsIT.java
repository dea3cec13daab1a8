/*
 * Integration tests of JDTUtils on one Java project, "jdt", built once for the class with sources
 * in two folders, src and src2. The sources are shaped for the checks. Person mixes getters,
 * setters and near misses, and Point, Svc and Empty each differ from Person in a visible way.
 * Order carries @Entity, and Api has annotated parameters. Tests cover bean and signature
 * introspection, type search and resolution, the listing of files, types, packages and roots, a
 * project class loader, error markers, AST parsing and small path helpers. The static fields are
 * assigned only in createProject.
 */
package org.zenlevik.eclipse.util.jdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.search.SearchEngine;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zenlevik.eclipse.JavaProjectFixture;
import org.zenlevik.eclipse.util.ResourceUtils;

public class JDTUtilsIT {

	private static IJavaProject project;
	private static IType person;

	@BeforeClass
	public static void createProject() throws Exception {
		project = JavaProjectFixture.create("jdt", "src", "src2");
		JavaProjectFixture.write(project, "src/beans/Person.java", "package beans;", "public class Person {",
				"	private String name;", "	private boolean active;", "	private int age;", "	public Person() {}",
				"	public String getName() { return name; }", "	public void setName(String name) { this.name = name; }",
				"	public boolean isActive() { return active; }", "	public void get() {}",
				"	public int getAge(int year) { return age; }", "	public void setBoth(String a, String b) {}",
				"	public int compute(java.util.Date date, boolean flag) { return 0; }", "}");
		JavaProjectFixture.write(project, "src/beans/Point.java", "package beans; public class Point { int x; Point(int x) {} }");
		// @Service names no type that the file declares or imports, which gives this file the
		// compile error that hasErrors finds later.
		JavaProjectFixture.write(project, "src/beans/Svc.java", "package beans; @Service public class Svc { int x; }");
		JavaProjectFixture.write(project, "src/beans/Empty.java", "package beans; public class Empty { }");
		// isJpaEntity is expected to accept Order by the annotation as written, with no import.
		JavaProjectFixture.write(project, "src/beans/Order.java", "package beans; @Entity public class Order { int id; }");
		JavaProjectFixture.write(project, "src/beans/sub/Api.java", "package beans.sub; public class Api {",
				"	public void call(@Deprecated String a, @SuppressWarnings(value = \"x\") int b, long c) {}", "}");
		JavaProjectFixture.write(project, "src/Main.java", "public class Main { }");
		JavaProjectFixture.write(project, "src2/beans/Extra.java", "package beans; public class Extra { }");
		// Looked up after all files are written; Person serves the introspection tests.
		person = project.findType("beans.Person");
	}

	/**
	 * Returns the first Person method with the name, or null. Person has no overloads, and its
	 * constructor is listed under the name "Person".
	 */
	private static IMethod method(String name) throws Exception {
		for (IMethod method : person.getMethods()) {
			if (method.getElementName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	@Test
	public void introspectsBeansAndSignatures() throws Exception {
		assertTrue(JDTUtils.isGetter(method("getName")));
		// isActive, the bare get, getAge with its parameter and a setter are each rejected as
		// getters.
		assertFalse(JDTUtils.isGetter(method("isActive")));
		assertFalse(JDTUtils.isGetter(method("get")));
		assertFalse(JDTUtils.isGetter(method("getAge")));
		assertFalse(JDTUtils.isGetter(method("setName")));
		assertTrue(JDTUtils.isSetter(method("setName")));
		// Two parameters make setBoth no setter.
		assertFalse(JDTUtils.isSetter(method("setBoth")));
		assertFalse(JDTUtils.isSetter(method("getName")));
		assertEquals("name", JDTUtils.getPropertyName(method("setName")));
		// The prefix is stripped and the next letter lowercased even though getAge takes a
		// parameter. Passing true turns that case into null.
		assertEquals("age", JDTUtils.getPropertyName(method("getAge")));
		assertNull(JDTUtils.getPropertyName(method("getAge"), true));
		// The "is" prefix yields no property name here.
		assertNull(JDTUtils.getPropertyName(method("isActive")));
		assertEquals(method("getName"), JDTUtils.getGetterForProperty(person.getField("name")));
		// Unlike getPropertyName, the getter lookup does accept isActive for the boolean field
		// active.
		assertEquals(method("isActive"), JDTUtils.getGetterForProperty(person.getField("active")));
		// age has only getAge(int), so no getter is found.
		assertNull(JDTUtils.getGetterForProperty(person.getField("age")));
		// The return type comes as written, the simple name String.
		assertEquals("String", JDTUtils.getReturnType(method("getName")));
		assertEquals("getName", JDTUtils.getMethodName(method("getName")));

		assertTrue(JDTUtils.isJavaBean(person));
		// Point has only a package-private one-argument constructor, Svc an annotation and Empty
		// no fields. Each is expected to fail the bean test.
		assertFalse(JDTUtils.isJavaBean(project.findType("beans.Point")));
		assertFalse(JDTUtils.isJavaBean(project.findType("beans.Svc")));
		assertFalse(JDTUtils.isJavaBean(project.findType("beans.Empty")));
		assertTrue(JDTUtils.isJpaEntity(project.findType("beans.Order")));
		assertFalse(JDTUtils.isJpaEntity(person));

		IMethod compute = method("compute");
		// Parameter types are kept as written in source and joined by ", ".
		assertEquals("int compute(java.util.Date, boolean)", JDTUtils.normalizeSignature(compute, true));
		assertEquals("int(java.util.Date, boolean)", JDTUtils.normalizeSignature(compute, false));
		// Parameter types are given as JDT type signatures: "QDate;" is an unresolved Date and "Z"
		// a boolean. This matches the java.util.Date parameter, so the qualifier is not compared.
		assertTrue(JDTUtils.isSameMethodSignature("compute", new String[] { "QDate;", "Z" }, false, compute));
		assertFalse(JDTUtils.isSameMethodSignature("compute", new String[] { "QDate;", "I" }, false, compute));
		// A wrong second type, a wrong count and a wrong name each fail.
		assertFalse(JDTUtils.isSameMethodSignature("compute", new String[] { "QDate;" }, false, compute));
		assertFalse(JDTUtils.isSameMethodSignature("other", new String[] { "QDate;", "Z" }, false, compute));
		// The third argument is true for the constructor check.
		assertTrue(JDTUtils.isSameMethodSignature("Person", new String[0], true, method("Person")));
	}

	@Test
	public void findsAndResolvesTypes() throws Exception {
		// The simple name of a JDK class resolves within the project.
		assertEquals("java.lang.String", JDTUtils.resolveType("jdt", "String").getFullyQualifiedName());
		assertEquals(person, JDTUtils.resolveType("jdt", "Person"));
		// Without a project name, a qualified name still finds Person.
		assertEquals(person, JDTUtils.resolveType(null, "beans.Person"));
		// The package part of a qualified name must match as well, so other.Person finds nothing.
		assertTrue(JDTUtils.resolveTypes("jdt", "other.Person").isEmpty());
		IPackageFragmentRoot src = project.getPackageFragmentRoot(project.getProject().getFolder("src"));
		// A scope limited to the src root still holds Person.
		assertEquals(person, JDTUtils.getType(SearchEngine.createJavaSearchScope(new IJavaElement[] { src }), "Person", false));
		// Anything other than a search scope gives null.
		assertNull(JDTUtils.getType((Object) "not a scope", "Person", false));
		// An unknown type yields null instead of an exception.
		assertNull(JDTUtils.safeGetType("jdt", "NoSuchType", true));
		assertEquals(person, JDTUtils.getType("jdt", "beans.Person", false));

		assertEquals("beans.Person", JDTUtils.findFullyQualifiedClass(project.getProject(), "Person"));
		// An unresolved name comes back unchanged.
		assertEquals("Nope", JDTUtils.findFullyQualifiedClass(project.getProject(), "Nope"));
		assertEquals("java.util.ArrayList", JDTUtils.findFullyQualifiedClass(project.getProject(), "ArrayList"));
		// Api is found in beans.sub below src.
		assertEquals("beans.sub.Api", JDTUtils.getMatchingChild(src, "Api").getFullyQualifiedName());
	}

	@Test
	public void listsSourceFilesAndTypes() throws Exception {
		Set<String> names = new HashSet<String>();
		for (JavaSourceFile file : JDTUtils.getJavaSourceFiles("jdt")) {
			names.add(file.getFile().getName());
		}
		// Eight sources across both folders: seven in src and Extra in src2.
		assertEquals(new HashSet<String>(Arrays.asList("Person.java", "Point.java", "Svc.java", "Empty.java", "Order.java",
				"Api.java", "Main.java", "Extra.java")), names);
		assertEquals(8, JDTUtils.getSourceTypes("jdt").size());
		// Given the src2 folder or its full path, only Extra is returned.
		assertEquals(Arrays.asList(project.findType("beans.Extra")), JDTUtils.getSourceTypes(project.getProject().getFolder("src2")));
		assertEquals(Arrays.asList(project.findType("beans.Extra")), JDTUtils.getSourceTypes(project.getProject().getFolder("src2").getFullPath()));
	}

	@Test
	public void buildsAClassLoaderAndFindsErrors() throws Exception {
		// A full build first writes the class files that the project class loader reads.
		project.getProject().build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals("beans.Person", JDTUtils.getClassLoaderForProject(project).loadClass("beans.Person").getName());
		// Svc's unresolved annotation gives its file an error; Person's file has none.
		assertTrue(JDTUtils.hasErrors(project.getProject().getFile("src/beans/Svc.java")));
		assertFalse(JDTUtils.hasErrors(person.getResource()));

		File zip = File.createTempFile("res", ".jar");
		ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip));
		// The jar holds a single empty entry, res.txt.
		stream.putNextEntry(new ZipEntry("res.txt"));
		stream.close();
		IJavaProject jars = JavaProjectFixture.create("jars");
		IFile jar = jars.getProject().getFile("lib/res.jar");
		// This overload takes the workspace file first; the lib folder does not exist beforehand.
		ResourceUtils.copyExternalFile(jar, zip, null);
		List<IClasspathEntry> entries = new ArrayList<IClasspathEntry>(Arrays.asList(jars.getRawClasspath()));
		entries.add(JavaCore.newLibraryEntry(jar.getFullPath(), null, null));
		// This setRawClasspath overload keeps the current output location.
		jars.setRawClasspath(entries.toArray(new IClasspathEntry[0]), null);
		// Resources of a library jar on the classpath are visible through the loader.
		assertNotNull(JDTUtils.getClassLoaderForProject(jars).getResource("res.txt"));
	}

	@Test
	public void listsPackagesAndSourceRoots() throws Exception {
		// The two flags change the count from 2 to 3 when either is set, and to 5 when both are.
		assertEquals(2, JDTUtils.getPackages(project, false, false).length);
		assertEquals(3, JDTUtils.getPackages(project, true, false).length);
		assertEquals(3, JDTUtils.getPackages(project, false, true).length);
		assertEquals(5, JDTUtils.getPackages(project, true, true).length);
		IPackageFragmentRoot[] roots = JDTUtils.getSourceRoots(project);
		// One root for src and one for src2.
		assertEquals(2, roots.length);
		List<String> packages = new ArrayList<String>();
		for (IJavaElement fragment : JDTUtils.getPackageFragments(roots[0], false)) {
			packages.add(fragment.getElementName());
		}
		// Without the flag, src yields just its two named packages; with it, the array holds three
		// elements.
		assertEquals(Arrays.asList("beans", "beans.sub"), packages);
		assertEquals(3, JDTUtils.getPackageFragmentsAsArray(roots[0], true).length);
		// The root path is given relative to the workspace, as "/src".
		assertEquals("/src", JDTUtils.getPackageFragmentRootPath(roots[0]));
	}

	@Test
	public void parsesUnitsAndParameterAnnotations() throws Exception {
		IType api = project.findType("beans.sub.Api");
		// The AST of Api's unit has one top-level type.
		assertEquals(1, ((CompilationUnit) JDTUtils.getASTNode(api.getCompilationUnit())).types().size());
		// Api's only method, call, with three parameters.
		ParameterAnnotations annotations = JDTUtils.getParameterAnnotations(api.getMethods()[0]);
		assertTrue(annotations.hasAnnotation(0, "Deprecated"));
		assertFalse(annotations.hasAnnotation(2, "Deprecated"));
		// Index 3 lies past the three parameters and gives false rather than an exception.
		assertFalse(annotations.hasAnnotation(3, "Deprecated"));
		// A marker annotation has no value.
		assertNull(annotations.getAnnotationValue(0, "Deprecated", "value"));
		// The member value comes back as its AST expression, a StringLiteral.
		assertEquals("x", ((StringLiteral) annotations.getAnnotationValue(1, "SuppressWarnings", "value")).getLiteralValue());
	}

	@Test
	public void smallHelpers() throws Exception {
		// false gives the package, and true appends the type name.
		assertEquals("beans", JDTUtils.getPath(person, false));
		assertEquals("beans.Person", JDTUtils.getPath(person, true));
		// For a type in the default package, the false form gives the type's own name.
		assertEquals("Main", JDTUtils.getPath(project.findType("Main"), false));
		assertEquals(Arrays.asList("beans", "sub"), JDTUtils.getPathAsList(project.findType("beans.sub.Api"), false));
		// getCompilationUnit maps the .java file back to its unit, whose name is then qualified.
		assertEquals("beans.Person", JDTUtils.getFullyQualifiedJavaElementName(JDTUtils.getCompilationUnit((IFile) person.getResource())));
		assertEquals("Main", JDTUtils.getFullyQualifiedJavaElementName(project.findType("Main").getCompilationUnit()));
		// A non-Java file has no compilation unit.
		assertNull(JDTUtils.getCompilationUnit(project.getProject().getFile(".project")));

		IFile written = project.getProject().getFile("written.txt");
		// Written to disk outside the workspace API, so only a refresh makes the resource exist.
		FileUtils.writeStringToFile(new File(written.getLocation().toOSString()), "on disk");
		JDTUtils.refreshProject(project.getProject());
		// Waits up to 100 polls of 100 ms, about ten seconds, for the refresh to show the file.
		for (int wait = 0; wait < 100 && !written.exists(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(written.exists());
	}
}
