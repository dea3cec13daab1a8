package org.zenlevik.eclipse.util.jdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TagElement;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zenlevik.eclipse.JavaProjectFixture;
import org.zenlevik.eclipse.util.ASTNodeFinder;
import org.zenlevik.eclipse.util.ResourceUtils;

public class JavaSourceFileIT {

	private static final String[] NONE = new String[0];
	private static IJavaProject project;
	private static JavaSourceFile customer;
	private static IType type;
	private static IType helper;

	@BeforeClass
	public static void createProject() throws Exception {
		project = JavaProjectFixture.create("sources", "src");
		customer = new JavaSourceFile(JavaProjectFixture.write(project, "src/shop/Customer.java", "package shop;",
				"class Helper {", "	public int size() { return 0; }", "	void other() {}", "	class Inner {}", "}",
				"/**", " * A customer.", " * @table customers", " */", "@SuppressWarnings(value = \"unchecked\")", "@Deprecated",
				"public class Customer {", "	private String name = \"Ann\";", "	private int count = 42;",
				"	/** Like {@link String#valueOf(int)}. */", "	public String greet(String who, int times) {", "		return \"Hi \" + who;", "	}",
				"	public int size() { return count; }", "}"));
		type = customer.getPrimaryType();
		helper = customer.getICompilationUnit().getType("Helper");
		JavaProjectFixture.write(project, "src/shop/Model.java", "package shop;", "public class Model {",
				"	/** @generated */", "	private int a;", "	/** @generated NOT */", "	private int b;",
				"	/**", "	 * @generated", "	 * @auxiliarymodelcomponent", "	 */", "	private int c;", "	private int d;",
				"	/** @generated */", "	public int getA() { return a; }", "	@Deprecated", "	public void old() {}", "}");
	}

	@Test
	public void readsAnnotationsAndJavadoc() throws Exception {
		assertEquals(2, customer.getAnnotations().length);
		assertTrue(customer.hasAnnotation("Deprecated"));
		assertFalse(customer.hasAnnotation("Entity"));
		assertEquals("unchecked", JavaSourceFile.getAnnotationValue(type, "SuppressWarnings", "value"));
		assertNull(JavaSourceFile.getAnnotationValue(type, "Deprecated", "value"));
		assertNull(JavaSourceFile.getAnnotationValue(type, "Missing", "value"));
		assertTrue(customer.getJavadoc().startsWith("/**\n * A customer."));
		assertNull(JavaSourceFile.getJavadoc(type.getField("name")));
		assertEquals("customers", customer.getJavadocAnnotationValue("table"));
		assertNull(customer.getJavadocAnnotationValue("column"));
		assertEquals("", JavaSourceFile.getJavadocAnnotationValue(project.findType("shop.Model").getField("c"), "generated"));
		assertTrue(new JavadocAnnotationExtractor(type).hasAnnotation("@table"));
	}

	@Test
	public void readsMembers() throws Exception {
		IMethod greet = type.getMethod("greet", new String[] { "QString;", "I" });
		IMethod size = type.getMethod("size", NONE);
		assertEquals("return \"Hi \" + who;", JavaSourceFile.getMethodBody(greet).trim());
		JavaProjectFixture.write(project, "src/shop/Port.java", "package shop; interface Port { void open(); }");
		assertNull(JavaSourceFile.getMethodBody(project.findType("shop.Port").getMethods()[0]));
		assertEquals("Ann", JavaSourceFile.getInitialValue(type.getField("name")));
		assertEquals("42", JavaSourceFile.getInitialValue(type.getField("count")));
		assertEquals("I", customer.getInputAsLocalVariable(greet, "times").getTypeSignature());
		assertNull(customer.getInputAsLocalVariable(null, "times"));
		assertEquals(size, customer.findMatchingMethod(helper.getMethod("size", NONE)));
		assertNull(customer.findMatchingMethod(helper.getMethod("other", NONE)));
		assertEquals(type.getField("count"), customer.getSibling(type.getField("name")));
		assertEquals(size, customer.getSibling(greet));
		assertNull(customer.getSibling(size));
	}

	@Test
	public void resolvesTheBindingOfThePrimaryType() throws Exception {
		assertEquals("shop.Customer", new JavaSourceFile(customer.getFile()).getPrimaryTypeBinding().getQualifiedName());
		JavaSourceFile parsedFirst = new JavaSourceFile(customer.getFile());
		parsedFirst.getCompilationUnit();
		assertEquals("shop.Customer", parsedFirst.getPrimaryTypeBinding().getQualifiedName());
	}

	@Test
	public void editsJavadocAndMembers() throws Exception {
		IFile file = JavaProjectFixture.write(project, "src/shop/Editable.java", "package shop;", "public class Editable {",
				"	/** Old doc. */", "	public int first() { return 1; }", "	public int second() { return 2; }",
				"	public int third() { return 3; }", "}");
		JavaSourceFile editable = new JavaSourceFile(file);
		IMethod first = editable.getPrimaryType().getMethod("first", NONE);
		IMethod second = editable.getPrimaryType().getMethod("second", NONE);
		assertEquals("/**\n* \n* \n* note\n*/\npublic int second() { return 2; }", editable.addJavadoc(second, "note"));
		assertEquals("/** Old doc. * \n* note\n*/\n	public int first() { return 1; }", editable.addJavadoc(first, "note"));
		assertEquals("/** New doc. */\n	public int first() { return 1; }", editable.replaceJavadoc(first, "/** New doc. */"));
		assertEquals("public int second() { return 2; }", editable.replaceJavadoc(second, "/** New doc. */"));

		editable.updateMember(second, "public int second() { return 22; }");
		String source = ResourceUtils.readFile(file);
		assertFalse(source.contains("return 2;"));
		assertTrue(source.indexOf("first()") < source.indexOf("return 22;"));
		assertTrue(source.indexOf("return 22;") < source.indexOf("third()"));
	}

	@Test
	public void filtersMembersOfAType() throws Exception {
		IType model = project.findType("shop.Model");
		MemberList generated = new MemberList(new ZenlevikMemberFilter(), model);
		assertEquals(new HashSet<String>(Arrays.asList("a", "getA")), generated.getMemberNames());
		assertEquals(model.getField("a"), generated.getMemberForName("a"));
		assertEquals(Arrays.asList(model.getField("a")), new MemberList(new ZenlevikMemberFilter(true, false, false), model));
		assertEquals(Arrays.asList(model.getMethod("getA", NONE)), new MemberList(new ZenlevikMemberFilter(false, true, false), model));
		assertEquals(new HashSet<String>(Arrays.asList("b", "d", "old")),
				new MemberList(new ZenlevikMemberFilter(true, true, true), model).getMemberNames());
		assertEquals(Arrays.asList(model.getMethod("old", NONE)), new MemberList(new AnnotationFilter("Depr.*"), model));
		try {
			new ZenlevikMemberFilter(false, false, false);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void visitsTheNodesThatPassTheFilter() throws Exception {
		CompilationUnit unit = (CompilationUnit) JDTUtils.getASTNode(customer.getICompilationUnit());
		List<String> methods = new ArrayList<String>();
		for (ASTNode node : ASTNodeFinder.getNodes(unit, new ASTTypeFilter(ASTNode.METHOD_DECLARATION))) {
			methods.add(((MethodDeclaration) node).getName().getIdentifier());
		}
		assertEquals(Arrays.asList("size", "other", "greet", "size"), methods);
		// Helper is rejected, yet its member type is reached
		assertEquals(1, ASTNodeFinder.getNodes(unit, new ASTTypeDeclarationMatchFilter(helper.getType("Inner"))).size());
		List<String> tags = new ArrayList<String>();
		for (ASTNode node : ASTNodeFinder.getNodes(unit, new ASTTypeFilter(ASTNode.TAG_ELEMENT))) {
			tags.add(((TagElement) node).getTagName());
		}
		assertTrue(tags.contains("@table"));
	}
}
