/*
 * Parses Java code from the Eclipse workspace into JDT syntax trees, runs visitors over them and
 * looks up method bindings. A single parsed tree is cached in static fields and shared by the
 * source and class-file visit paths. Each visit either reuses that tree or parses again, then
 * hands the root to the visitor. Callers enter through visit(IMember, ...), which picks the
 * class-file or compilation-unit path. Parse failures are rethrown as UMLException.
 */
package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ITypeRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

final public class ASTHelper {
	private static final Logger LOG = FeatureActivator.logger(ASTHelper.class);

	private ASTHelper() {
	}

	/**
	 * Searches the owner's own declared methods first, then recurses into the superclass, then
	 * into each interface in order, and returns the first hit or null. An empty methodName matches
	 * any constructor instead of a named method. Parameters match only when the counts agree and
	 * every binding key is equal, so getDeclaredMethod(t, "", intType) finds a constructor of t
	 * that takes one int.
	 */
	public static IMethodBinding getDeclaredMethod(final ITypeBinding owner, final String methodName,
			final ITypeBinding... parameterTypes) {
		for (final IMethodBinding method : owner.getDeclaredMethods())
			if (methodName.equals(method.getName()) || methodName.length() == 0 && method.isConstructor()) {
				final ITypeBinding[] types = method.getParameterTypes();
				if (types.length == parameterTypes.length) {
					boolean equal = true;
					for (int i = 0; i < types.length && equal; i++)
						equal = types[i].getKey().equals(parameterTypes[i].getKey());
					if (equal)
						return method;
				}
			}
		// The superclass chain is searched before any interface, so a class method hides a
		// matching interface method.
		if (owner.getSuperclass() != null) {
			final IMethodBinding method = getDeclaredMethod(owner.getSuperclass(), methodName, parameterTypes);
			if (method != null)
				return method;
		}
		for (final ITypeBinding current : owner.getInterfaces()) {
			final IMethodBinding method = getDeclaredMethod(current, methodName, parameterTypes);
			if (method != null)
				return method;
		}
		return null;
	}

	/**
	 * An anonymous class that extends Object and implements exactly one interface reports that
	 * interface, so new Runnable() {...} gives Runnable. Every other anonymous class reports its
	 * superclass.
	 */
	public static ITypeBinding getConcreteType(final ITypeBinding anonymous) {
		final ITypeBinding superclass = anonymous.getSuperclass();
		if (superclass.getQualifiedName().equals(Object.class.getName())) {
			final ITypeBinding[] interfaces = anonymous.getInterfaces();
			if (interfaces.length == 1)
				return interfaces[0];
		}
		return superclass;
	}

	public static CompilationUnit parse(final ITypeRoot source, final boolean resolveBindings) {
		// Parses at the JLS3 language level as a whole compilation unit. The null argument to
		// createAST means no progress monitor.
		final ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(source);
		parser.setResolveBindings(resolveBindings);
		try {
			return (CompilationUnit) parser.createAST(null);
		} catch (final RuntimeException e) {
			// The source is put into the message so the failing unit can be identified.
			throw new UMLException("parse(" + source + ")", e);
		}
	}

	/**
	 * Describes the cached root. At most one of previousSource and previousBinary is non-null,
	 * because each visit path clears the other field when it parses.
	 */
	private static ICompilationUnit previousSource = null;
	private static IClassFile previousBinary = null;
	/**
	 * Records whether the cached tree carries bindings. A tree parsed with bindings also serves
	 * requests that do not need them.
	 */
	private static boolean previousResolveBindings = false;
	private static ASTNode root = null;

	static void visit(final ICompilationUnit source, final ASTVisitor visitor, final boolean resolveBindings) {
		try {
			// The tree is parsed again when the unit is a different object, when the cached unit
			// has changes not yet reconciled, or when bindings are now needed but the cached tree
			// lacks them.
			if (root == null || source != previousSource
					|| previousSource != null && !previousSource.isConsistent()
					|| resolveBindings && !previousResolveBindings) {
				final long start = System.currentTimeMillis();
				// No tree until the parse succeeds, so a failed parse is not answered by the old tree.
				root = null;
				previousSource = source;
				previousBinary = null;
				previousResolveBindings = resolveBindings;
				root = parse(source, resolveBindings);
				if (LOG.isLoggable(Level.FINE))
					LOG.fine(
							"created parse tree for " + source.getElementName() + " " + (System.currentTimeMillis() - start) + "ms");
			}
		} catch (final JavaModelException e) {
			throw new UMLException(e);
		}
		root.accept(visitor);
	}

	/**
	 * A class file with no attached source cannot be parsed, so the visitor is not called at all.
	 */
	private static void visit(final IClassFile binary, final ASTVisitor visitor, final boolean resolveBindings) {
		try {
			if (binary.getSource() == null)
				return;
			if (root == null || binary != previousBinary
					|| previousBinary != null && !previousBinary.isConsistent()
					|| resolveBindings && !previousResolveBindings) {
				final long start = System.currentTimeMillis();
				root = null;
				previousSource = null;
				previousBinary = binary;
				previousResolveBindings = resolveBindings;
				final ASTParser parser = ASTParser.newParser(AST.JLS3);
				parser.setSource(binary);
				parser.setResolveBindings(resolveBindings);
				root = parser.createAST(null);
				if (LOG.isLoggable(Level.FINE))
					LOG.finer(
							"created parse tree for " + binary.getElementName() + " " + (System.currentTimeMillis() - start) + "ms");
			}
		} catch (final JavaModelException e) {
			throw new UMLException(e);
		}
		root.accept(visitor);
	}

	public static void visit(final IMember member, final ASTVisitor visitor, final boolean resolveBindings) {
		// Binary members are parsed from their class file and source members from their
		// compilation unit.
		if (member.isBinary())
			try {
				visit(member.getClassFile(), visitor, resolveBindings);
			} catch (final IllegalStateException e) {
				throw new UMLException(e);
			}
		else
			visit(member.getCompilationUnit(), visitor, resolveBindings);
	}
}
