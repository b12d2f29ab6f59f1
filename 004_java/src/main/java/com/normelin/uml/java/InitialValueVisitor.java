/*
 * Finds the initializer of one field and keeps it as display text. The visitor walks a syntax tree
 * of the field's compilation unit and stops at the field declaration whose fragment carries the
 * field's name. An anonymous class creation with a simple type name is shortened to "new Name()
 * {...}". Any other initializer is copied verbatim from the compilation unit's source text. The
 * result stays null when no matching declaration with an initializer is visited.
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

class InitialValueVisitor extends ASTVisitor {
	private final IField field;
	/**
	 * Holds the full source text read at construction. Node offsets index into this string, so the
	 * visited tree must come from the same text.
	 */
	private final String source;

	public InitialValueVisitor(final IField field) {
		this.field = field;
		try {
			source = field.getCompilationUnit().getSource();
		} catch (final JavaModelException e) {
			throw new RuntimeException(e);
		}
	}

	private String initialValue = null;

	public String initialValue() {
		return initialValue;
	}

	@Override
	public boolean visit(final FieldDeclaration node) {
		final List<?> fragments = node.fragments();
		for (final Iterator<?> i = fragments.iterator(); i.hasNext();) {
			final VariableDeclarationFragment declaration = (VariableDeclarationFragment) i.next();
			if (declaration.getName().getIdentifier().equals(field.getElementName())) {
				final Expression expression = declaration.getInitializer();
				AnonymousClassDeclaration anonymousClassDeclaration = null;
				if (expression instanceof ClassInstanceCreation) {
					ClassInstanceCreation instanceCreation = (ClassInstanceCreation) expression;
					anonymousClassDeclaration = instanceCreation.getAnonymousClassDeclaration();
					if (anonymousClassDeclaration != null) {
						final Type type = instanceCreation.getType();
						if (type instanceof SimpleType) {
							final SimpleType simpleType = (SimpleType) type;
							// Only the type name is kept, normalized, and the body of the
							// anonymous class is hidden.
							initialValue =
									"new " + JavaHelper.normalize(simpleType.getName().getFullyQualifiedName()) + "() {...}";
							return false;
						}
					}
				}
				// A field declared without an initializer keeps initialValue null. For int x = 1 +
				// 2; the expression's start and length cut out "1 + 2".
				if (expression != null)
					try {
						initialValue = source.substring(expression.getStartPosition(),
								expression.getStartPosition() + expression.getLength());
					} catch (final StringIndexOutOfBoundsException e) {
						// The message records the offsets and the source length, so a mismatch
						// between tree and text can be traced.
						throw new UMLException("declaration=" + declaration + " getStartPosition()=" + expression.getStartPosition() +
								" getLength()=" + expression.getLength() + " source.length()=" + source.length(),
								e);
					}
				return false;
			}
		}
		return true;
	}
}
