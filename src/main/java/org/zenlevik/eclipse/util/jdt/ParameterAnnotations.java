/*
 * An ASTVisitor that, once accepted by an AST, records for each parameter of a matching method
 * declaration a map from simple annotation name to annotation node. Queries then look up by
 * parameter index and annotation name, returning null when either is absent. Attribute values come
 * only from annotations with named pairs, and are returned as unevaluated expression nodes.
 */
package org.zenlevik.eclipse.util.jdt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public class ParameterAnnotations extends ASTVisitor {
	/*
	 * A list of maps of annotations, one map per parameter
	 */
	private List<Map<String, Annotation>> parameterAnnotations;
	private MethodDeclaration methodDeclaration;
	private IMethod method;

	public ParameterAnnotations(IMethod method) {
		this.parameterAnnotations = new ArrayList<Map<String,Annotation>>();
		this.method = method;
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		// Matching is by name only; the list is never cleared, so with overloads each matching
		// declaration appends its parameters after those of the previous one.
		if (node.getName().getIdentifier().equals(method.getElementName())) {
			methodDeclaration = node;
			loadParameterAnnotations();
		}
		// Returning false skips the method body, but other method declarations are still visited.
		return false;
	}

	protected void loadParameterAnnotations() {
		Map<String, Annotation> annotations;
		Annotation annotation;
		List<SingleVariableDeclaration> parameters = methodDeclaration.parameters();

		for (SingleVariableDeclaration parameter : parameters) {
			annotations = new HashMap<String, Annotation>();
			parameterAnnotations.add(annotations);
			// Modifiers hold keywords such as final as well as annotations; only annotations are
			// kept, and a repeated name overwrites the earlier one.
			List modifiers = parameter.modifiers();
			for (Object modifier : modifiers) {
				if (modifier instanceof Annotation) {
					annotation = (Annotation) modifier;
					annotations.put(getName(annotation.getTypeName()), annotation);
				}
			}
		}
	}

	protected String getName(Name name) {
		String fullyQualifiedName = name.getFullyQualifiedName();
		// "javax.annotation.Nonnull" gives "Nonnull"; a name with no dot gives an empty result, so
		// the full name is used instead.
		String simpleName = StringUtils.substringAfterLast(fullyQualifiedName, ".");

		if (StringUtils.isBlank(simpleName)) {
			simpleName = fullyQualifiedName;
		}
		return simpleName;
	}

	public Annotation getAnnotation(int parameterIndex, String annotationName) {
		Annotation annotation = null;
		// An index past the recorded parameters yields null.
		if (parameterIndex < parameterAnnotations.size()) {
			Map<String, Annotation> annotations = parameterAnnotations.get(parameterIndex);
			annotation = annotations.get(annotationName);
		}
		return annotation;
	}

	public boolean hasAnnotation(int parameterIndex, String annotationName) {
		if (getAnnotation(parameterIndex, annotationName) != null) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	public Object getAnnotationValue(int parameterIndex, String annotationName, String attributeName) {
		Annotation annotation = getAnnotation(parameterIndex, annotationName);
		Object annotationValue = null;
		if (annotation instanceof NormalAnnotation) {
			// TODO: Add cases: (1) marker annotations, (2) single member annotations
			NormalAnnotation normalAnnotation = (NormalAnnotation) annotation;
			for (Object value : normalAnnotation.values()) {
				MemberValuePair annotationAttribute = (MemberValuePair) value;
				if (annotationAttribute.getName().getIdentifier().equals(attributeName)) {
					// The value is the Expression node as written, e.g. a StringLiteral for
					// name="x", not an evaluated value.
					annotationValue = annotationAttribute.getValue();
					break;
				}
			}
		}
		return annotationValue;
	}
}
