/*
 * Static helpers that connect Eclipse JDT's Java model to the UML model. They read modifiers,
 * parameters, return types and field types from JDT members, and they turn simple type names into
 * qualified ones by checking a compilation unit's imports, the project, its member types, a cache
 * of primitive and java.lang names, and finally the JDT. getParameters, getReturnTypeName and
 * getTypeName pass signature text through resolveType and normalize, which rewrites '$' nested
 * separators as '.'. Types are found either through a project (openJavaProject, findType) or
 * through a workspace-wide search (findJavaElements, findTypes, findNestedTypes). Most methods
 * wrap JavaModelException or CoreException in UMLException, but resolveParameterType declares
 * JavaModelException instead.
 */
package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.Parameter;
import com.normelin.uml.model.Visibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;

/**
 * Holds only static members and has a private constructor, so all shared state lives in the static
 * primitives set and the javaLang map.
 */
public final class JavaHelper {

	/**
	 * This class cannot be instantiated
	 */
	private JavaHelper() {
	}

	/**
	 * Used only for FINE and FINER diagnostics, mostly the elapsed milliseconds of each lookup.
	 */
	private static final Logger LOG = FeatureActivator.logger(JavaHelper.class);

	/** The character that separates nested type names in a qualified name. */
	public static final char ENCLOSING_TYPE_SEPARATOR = '.';

	/** The character that separates package names in a fully qualified name. */
	public static final char PACKAGE_SEPARATOR = '.';

	/** The superclass of all Java classes. */
	public static final String ROOT_CLASS = "java.lang.Object";

	/** The super type for enum types as a String */
	public static final String ENUM_ROOT_CLASS = "java.lang.Enum";

	/** The super type for annotation types as a String */
	public static final String ANNOTATION_ROOT_CLASS = "java.lang.annotation.Annotation";

	/** The void type */
	public static final String VOID_TYPE = Signature.toString(Signature.SIG_VOID);

	/**
	 * The character that separates a nested type name from the type name where
	 * it is nested.
	 */
	public static final char ECLIPSE_ENCLOSING_TYPE_SEPARATOR = '$';

	/**
	 * Turns a JDT element into a display name. A type gives its dotted qualified name, with '.'
	 * between enclosing and nested types. A package fragment gives its dotted package name. A
	 * package fragment root gives a portable path. Any other element, such as an import, gives its
	 * element name.
	 */
	public static String getQualifiedName(IJavaElement javaElement) {
		// java element could be a type member, a type, a package, or other
		// elements
		if (javaElement instanceof IType) {
			IType type = (IType) javaElement;
			return type.getFullyQualifiedName(ENCLOSING_TYPE_SEPARATOR);
		} else if (javaElement instanceof IPackageFragment) {
			IPackageFragment packageFragment = (IPackageFragment) javaElement;
			return packageFragment.getElementName();
		} else if (javaElement instanceof IPackageFragmentRoot) {
			IPackageFragmentRoot component = (IPackageFragmentRoot) javaElement;
			try {
				if (component.isExternal()) {
					// An external root, such as a library archive outside the workspace, is
					// reported by its own path, not by a workspace resource.
					return component.getPath().toPortableString();
				}

				// A root inside the workspace is reported relative to its project, so a source
				// folder at the project's src folder gives "src".
				return component.getUnderlyingResource().getProjectRelativePath().toPortableString();
			} catch (JavaModelException e) {
				throw new UMLException(e);
			}
		}
		// default case, e.g. IImportDeclaration
		return javaElement.getElementName();
	}

	/**
	 * Eclipse's JDT separates nested type names in a qualified name with a
	 * dollar sign '$', e.g. <code>java.lang.Exception$Test</code>. This
	 * replaces that separator with '.', giving
	 * <code>java.lang.Exception.Test</code>.
	 * 
	 * @param qualifiedName
	 *            full qualified name of the type
	 * @return a normalized qualified name
	 */
	public static String normalize(String qualifiedName) {
		return qualifiedName.replace(ECLIPSE_ENCLOSING_TYPE_SEPARATOR, ENCLOSING_TYPE_SEPARATOR);
	}

	/**
	 * The path is relative to the project. The file is wrapped as a compilation unit and opened
	 * only if it exists and is still closed. getAllTypes then returns its top-level types together
	 * with every nested type.
	 */
	public static IType[] getTypesFromPath(IProject project, IPath path) {
		IFile file = project.getFile(path);
		ICompilationUnit compilationUnit = JavaCore.createCompilationUnitFrom(file);
		IType[] types = null;
		try {
			if (compilationUnit.exists() && !compilationUnit.isOpen()) {
				compilationUnit.open(null);
			}
			types = compilationUnit.getAllTypes();
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
		return types;
	}

	/**
	 * Returns null when the project does not exist, and opens a closed project before returning
	 * it. getJavaProject on its own returns a handle even for a missing project, which is why
	 * exists() is checked first.
	 */
	public static IJavaProject openJavaProject(String projectName) {
		IJavaProject javaProject = getJavaProject(projectName);
		if (!javaProject.exists()) {
			return null;
		}
		if (!javaProject.isOpen()) {
			try {
				javaProject.open(null);
			} catch (JavaModelException e) {
				throw new UMLException(e);
			}
		}
		return javaProject;
	}

	public static IJavaProject getJavaProject(String projectName) {
		return getJavaModel().getJavaProject(projectName);
	}

	public static IJavaModel getJavaModel() {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		return JavaCore.create(workspaceRoot);
	}

	/**
	 * Needs an existing project and throws UMLException naming it otherwise. The raw classpath
	 * holds the entries as declared, before containers and variables are resolved.
	 */
	public static IClasspathEntry[] getRawClasspath(String projectName) {
		IJavaProject project = openJavaProject(projectName);
		if (project == null) {
			throw new UMLException("project '" + projectName + "' not found");
		}
		try {
			return project.getRawClasspath();
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Returns the names of the type's own type parameters, so a class declared as Map<K,V> gives
	 * {K, V}. The HashSet does not keep declaration order.
	 */
	public static Set<String> getTypeParameterNames(IType type) {
		try {
			Set<String> typeParameterNames = new HashSet<String>();
			for (ITypeParameter typeParameter : type.getTypeParameters()) {
				typeParameterNames.add(typeParameter.getElementName());
			}
			return typeParameterNames;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Explicit modifiers are checked first. Without one, enum constants and any member whose
	 * declaring type is an interface count as public, because Java makes them implicitly public.
	 * Every other member falls back to package visibility.
	 */
	public static Visibility getVisibility(IMember member) {
		try {
			int flags = member.getFlags();
			Visibility visibility;
			if (Flags.isPublic(flags)) {
				visibility = Visibility.PUBLIC;
			} else if (Flags.isProtected(flags)) {
				visibility = Visibility.PROTECTED;
			} else if (Flags.isPrivate(flags)) {
				visibility = Visibility.PRIVATE;
			} else if (member instanceof IField && ((IField) member).isEnumConstant()) {
				visibility = Visibility.PUBLIC;
			} else if (member.getDeclaringType() != null && member.getDeclaringType().isInterface()) {
				visibility = Visibility.PUBLIC;
			} else {
				visibility = Visibility.PACKAGE;
			}
			return visibility;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * A member reports abstract only if its flags say so and neither it nor its declaring type is
	 * an interface. An abstract method in an abstract class gives true; an interface, or a method
	 * declared in one, gives false.
	 */
	public static boolean isAbstract(IMember member) {
		try {
			boolean isInterface = false;
			if (member instanceof IType) {
				isInterface = ((IType) member).isInterface();
			} else if (member.getDeclaringType() != null) {
				isInterface = member.getDeclaringType().isInterface();
			}
			return Flags.isAbstract(member.getFlags()) && !isInterface;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Enum constants and interface fields are implicitly static, so true is returned for them
	 * whatever their flags say. A field always has a declaring type, so the interface check has
	 * one to test.
	 */
	public static boolean isStatic(IMember member) {
		try {
			if (member instanceof IField && ((IField) member).isEnumConstant()) {
				return true;
			} else if (member instanceof IField && member.getDeclaringType().isInterface()) {
				return true;
			}
			return Flags.isStatic(member.getFlags());
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Mirrors isStatic: enum constants and interface fields are implicitly final. Every other
	 * member is judged by its final flag alone.
	 */
	public static boolean isFinal(IMember member) {
		try {
			if (member instanceof IField && ((IField) member).isEnumConstant()) {
				return true;
			} else if (member instanceof IField && member.getDeclaringType().isInterface()) {
				return true;
			}
			return Flags.isFinal(member.getFlags());
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Reads only the abstract flag. Unlike isAbstract, it does not consider whether the declaring
	 * type is an interface.
	 */
	public static boolean isImplemented(IMethod method) {
		try {
			return !Flags.isAbstract(method.getFlags());
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Names and type signatures are paired by index, up to the shorter of the two arrays. Each
	 * type is resolved and then normalized. With an import of java.util.List, the signature
	 * "QList<QString;>;" becomes "java.util.List<java.lang.String>".
	 */
	public static List<Parameter> getParameters(IMethod method) {
		try {
			String[] paramterNames = method.getParameterNames();
			String[] parameterTypes = method.getParameterTypes();
			List<Parameter> parameters = new ArrayList<Parameter>(paramterNames.length);
			for (int i = 0; i < Math.min(paramterNames.length, parameterTypes.length); i++) {
				String resolvedTypeName = resolveParameterType(method, paramterNames[i], parameterTypes[i]);
				resolvedTypeName = normalize(resolvedTypeName);
				parameters.add(new Parameter(paramterNames[i], resolvedTypeName));
			}
			return parameters;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Resolve the type of a method parameter from its signature, including its
	 * type arguments, into a readable type name.
	 */
	public static String resolveParameterType(IMethod method, String parameterName, String typeSignature)
			throws JavaModelException {
		// Collects the readable erasure first, then "<", the recursively resolved type arguments
		// separated by commas, and ">".
		StringBuilder builder = new StringBuilder();
		// The erasure drops the type arguments, so only the outer type name is resolved here; its
		// arguments are handled by the recursion below.
		String typeErasure = Signature.getTypeErasure(typeSignature);
		// 'Q' marks an unresolved name in a source signature. A resolved ('L') or primitive
		// signature has none and skips straight to the conversion. In an array signature such as
		// "[QString;" the 'Q' sits at index 1.
		int begin = typeErasure.indexOf(Signature.C_UNRESOLVED);
		if (begin != -1) {
			int end = typeErasure.indexOf(Signature.C_SEMICOLON);
			// The simple or dotted name lies between the 'Q' and the first ';', for example
			// "String" in "QString;".
			String unresolvedTypeName = typeErasure.substring(begin + 1, end);
			String resolvedTypeName = null;
			// first attempt to resolve as a type parameter of the method
			for (ITypeParameter typeParameter : method.getTypeParameters()) {
				if (typeParameter.getElementName().equals(unresolvedTypeName)) {
					resolvedTypeName = unresolvedTypeName;
				}
			}
			// second attempt to resolve in the context of the declaring type
			if (resolvedTypeName == null) {
				// resolveType returns null when the JDT cannot find the name, which falls through
				// to the fallback below.
				resolvedTypeName = resolveType(method.getDeclaringType(), unresolvedTypeName);
			}
			if (resolvedTypeName == null) {
				LOG.fine("Cannot resolve type '" + unresolvedTypeName + "' of parameter '" + parameterName
						+ "' in method " + method);
				// An unresolvable name is kept as written and only logged, so the result can still
				// be a simple name.
				resolvedTypeName = unresolvedTypeName;
			}
			// "QString;" becomes "Qjava.lang.String;", which Signature.toString then renders as
			// "java.lang.String". An array "[QMap;" ends up as "java.util.Map[]".
			typeErasure = typeErasure.replace(unresolvedTypeName, resolvedTypeName);
		}
		builder.append(Signature.toString(typeErasure));

		// Type arguments are taken from the full signature, not from the erasure, and each one is
		// resolved with the same rules, so nesting such as Map<String,List<T>> recurses one level
		// per argument.
		String[] typeArguments = Signature.getTypeArguments(typeSignature);
		if (typeArguments.length == 0) {
			return builder.toString();
		}
		builder.append('<');
		for (String typeArgument : typeArguments) {
			// A comma is added only when the builder does not end in '<', that is, before every
			// argument except the first.
			if (builder.charAt(builder.length() - 1) != '<') {
				builder.append(',');
			}
			builder.append(resolveParameterType(method, parameterName, typeArgument));
		}
		builder.append('>');
		return builder.toString();
	}

	public static boolean isConstructor(IMethod method) {
		try {
			return method.isConstructor();
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Void returns the readable "void" directly, without a lookup. Every other return type goes
	 * through resolveType and can therefore come back null if the JDT cannot find it. A binary
	 * declaring type returns the readable text unchanged.
	 */
	public static String getReturnTypeName(IMethod method) {
		try {
			String returnType = normalize(Signature.toString(method.getReturnType()));
			if (method.getReturnType().equals(Signature.SIG_VOID)) {
				return returnType;
			}
			return resolveType(method.getDeclaringType(), returnType);
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Type parameters of the declaring type come back as written, so "T value" in class Box<T>
	 * gives "T". Binary fields keep the signature's own text. Source fields are resolved, and if
	 * that fails, the readable signature is used instead of null.
	 */
	public static String getTypeName(IField field) {
		try {
			String typeSignature = field.getTypeSignature();
			String typeName = Signature.toString(typeSignature);
			IType type = field.getDeclaringType();
			for (ITypeParameter typeParameter : type.getTypeParameters()) {
				if (typeName.equals(typeParameter.getElementName())) {
					return normalize(typeName);
				}
			}
			if (field.isBinary()) {
				return normalize(typeName);
			}
			typeName = resolveType(type, typeName);
			if (typeName == null) {
				typeName = Signature.toString(typeSignature);
			}
			return normalize(typeName);
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * A binary field has no source, so its initial value is null. Otherwise the field's whole
	 * compilation unit is parsed and walked by InitialValueVisitor, which is the costly step that
	 * is timed and logged.
	 */
	public static String getInitialValue(IField field) {
		if (field.isBinary()) {
			return null;
		}
		long start = System.currentTimeMillis();
		InitialValueVisitor initialValueVisitor = new InitialValueVisitor(field);
		ASTHelper.visit(field.getCompilationUnit(), initialValueVisitor, false);
		if (LOG.isLoggable(Level.FINE)) {
			LOG.fine(field.getElementName() + " " + (System.currentTimeMillis() - start) + "ms");
		}
		return initialValueVisitor.initialValue();

	}

	/**
	 * Cuts everything from the first '<' on, so "java.util.List<String>" becomes "java.util.List".
	 * Array brackets without type arguments, as in "int[]", are kept.
	 */
	public static String getNonGenericTypeName(String typeName) {
		int generic = typeName.indexOf('<');
		if (generic > -1) {
			typeName = typeName.substring(0, generic);
		}
		return typeName;
	}

	/**
	 * Determine whether one type name is a subtype of another. Type arguments
	 * are stripped before the types are looked up.
	 */
	public static boolean isInstanceOf(String projectName, String child, String parent) {
		// Identical names are accepted before any lookup, so ("int", "int") is true. Any other
		// primitive child is false. A type that cannot be found throws UMLException instead of
		// giving false.
		if (child.equals(parent)) {
			return true;
		} else if (isPrimitive(child)) {
			return false;
		}
		IType childType = findType(projectName, getNonGenericTypeName(child));
		if (childType == null) {
			throw new UMLException("failed to find type " + projectName + ":" + getNonGenericTypeName(child));
		}
		IType parentType = findType(projectName, getNonGenericTypeName(parent));
		if (parentType == null) {
			throw new UMLException("failed to find type " + projectName + ":" + getNonGenericTypeName(parent));
		}
		return isInstanceOf(childType, parentType);
	}

	/**
	 * Treats a null inheritance trail from JavaService as meaning the child is not a subtype.
	 */
	public static boolean isInstanceOf(IType child, IType parent) {
		return JavaService.INSTANCE.getInheritanceTrail(child, parent) != null;
	}

	public static List<IType> getInheritanceTrail(IType child, IType parent) {
		return JavaService.INSTANCE.getInheritanceTrail(child, parent);
	}

	/**
	 * Splits a type name at its first '<', or, if there is none, at its first '['.
	 * "Map.Entry<K,V>" gives base "Map.Entry", extension "<K,V>" and isGeneric true. "int[]" gives
	 * base "int", extension "[]" and isGeneric false.
	 */
	public static class TypeName {
		public final String base;
		public final String extension;
		public final boolean isGeneric;

		public TypeName(String typeName) {
			int index = typeName.indexOf('<');
			if (index == -1) {
				index = typeName.indexOf('[');
				isGeneric = false;
			} else {
				isGeneric = true;
			}
			// Only a name with a suffix has its base normalized. A plain name keeps any '$', and
			// findType looks for that '$' in base.
			base = index == -1 ? typeName : normalize(typeName.substring(0, index));
			extension = index == -1 ? "" : normalize(typeName.substring(index));
		}

		/**
		 * Matches the base against the last segment of an imported name and returns the qualified
		 * base, or null. Base "List" with import "java.util.List" gives "java.util.List". Base
		 * "Map.Entry" with import "java.util.Map" matches on "Map" and gives
		 * "java.util.Map.Entry". The extension is left for the caller to append.
		 */
		public String compose(String importedType) {
			int index = importedType.lastIndexOf('.');
			String baseType = index == -1 ? importedType : importedType.substring(index + 1);
			int dot = base.indexOf('.');
			if (dot == -1) {
				if (!baseType.equals(base)) {
					return null;
				}
				return importedType;
			}
			if (!baseType.equals(base.substring(0, dot))) {
				return null;
			}
			// For an import without a dot, index is -1, so the prefix is empty and the dotted base
			// comes back unchanged.
			return importedType.substring(0, index + 1) + base;
		}
	}

	/**
	 * Holds the eight primitive keywords. "void" is not among them, so isPrimitive("void") is
	 * false.
	 */
	private static final Set<String> primitives = new HashSet<String>();
	static {
		primitives.add("boolean");
		primitives.add("byte");
		primitives.add("char");
		primitives.add("double");
		primitives.add("float");
		primitives.add("int");
		primitives.add("long");
		primitives.add("short");
	}

	public static boolean isPrimitive(String typeName) {
		return primitives.contains(typeName);
	}

	/**
	 * Seeded with each primitive mapped to itself. resolveType adds java.lang types as the JDT
	 * finds them. The map is private and only ever grows.
	 */
	private static Map<String, String> javaLang = new HashMap<String, String>();
	static {
		for (String primitive : primitives) {
			javaLang.put(primitive, primitive);
		}
	}

	/**
	 * Used by getOperation as the name for constructors. A null operation name is treated as this
	 * value.
	 */
	public static final String CONSTRUCTOR_NAME = "<init>";

	/**
	 * Resolve a type name with respect to the scope of the context type. The
	 * name is looked up in the single-type imports, the project (for qualified
	 * names), the member types of the context, the cache of primitive and
	 * java.lang types, and finally by the JDT.
	 * 
	 * @param context
	 *            context type
	 * @param typeName
	 *            type name
	 * @return the resolved type name, or null if the JDT cannot find it
	 */
	public static String resolveType(IType context, String typeName) {
		// Lookup order is the binary shortcut, then single-type imports, qualified names in the
		// project, member types of the context, the primitive and java.lang cache, and finally the
		// JDT. The first hit wins, and the type arguments or array suffix are appended unchanged.
		try {
			if (context.isBinary()) {
				// binary names are kept as they are
				return typeName;
			}

			long start = System.currentTimeMillis();

			// The name is parsed once. Every successful branch returns a qualified base followed
			// by the unchanged extension, so type arguments inside the extension are not resolved
			// here.
			TypeName type = new TypeName(typeName);
			String resolvedType;
			// search the imports
			for (IImportDeclaration importDeclaration : context.getCompilationUnit().getImports()) {
				if (importDeclaration.isOnDemand() || Flags.isStatic(importDeclaration.getFlags())) {
					// onDemand is for imports like Element.*
					// static imports are skipped
					continue;
				}
				String importedType = importDeclaration.getElementName();
				// For "List<String>" with import java.util.List, compose gives "java.util.List",
				// and the return is "java.util.List<String>".
				resolvedType = type.compose(importedType);
				if (resolvedType != null) {
					if (LOG.isLoggable(Level.FINE)) {
						LOG.fine("found " + typeName + " in imports " + (System.currentTimeMillis() - start) + "ms");
					}
					return resolvedType + type.extension;
				}
			}

			// A dotted base may already be fully qualified. It is accepted only if the project can
			// find that type; otherwise the search continues with member types.
			if (type.base.indexOf('.') > -1) {
				IType javaType = findType(context.getJavaProject().getElementName(), type.base);
				if (javaType != null) {
					return normalize(type.base) + type.extension;
				}
			}

			// check the member types of the context type
			for (IType javaType : context.getTypes()) {
				if (javaType.getElementName().equals(type.base)) {
					if (LOG.isLoggable(Level.FINE)) {
						LOG.fine("found " + typeName + " inside " + (System.currentTimeMillis() - start) + "ms");
					}
					return getQualifiedName(javaType) + type.extension;
				}
			}
			// check the cache of primitive and java.lang types, which imports and member types shadow
			resolvedType = javaLang.get(type.base);
			if (resolvedType != null) {
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("found " + resolvedType + " in cache " + (System.currentTimeMillis() - start) + "ms");
				}
				return resolvedType + type.extension;
			}
			// Use the JDT as a last attempt.
			String[][] resolvedTypes = context.resolveType(type.base);
			if (resolvedTypes == null) {
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine(" JDT cannot find " + typeName + " " + (System.currentTimeMillis() - start) + "ms");
				}
				return null;
			}
			// An ambiguous simple name is rejected with an exception, not settled by picking one
			// of the matches.
			if (resolvedTypes.length > 1) {
				throw new UMLException(typeName + " resolved into " + resolvedTypes.length + " types");
			}
			resolvedType = getTypeName(resolvedTypes[0]);

			// The last dot at index 9 is the one right after "java.lang", so only types directly
			// in that package are cached. "java.lang.String" is cached, while
			// "java.lang.reflect.Method", whose last dot is at 17, is not. The key is typeName as
			// passed.
			if (resolvedType.startsWith("java.lang.") && resolvedType.lastIndexOf('.') == 9) {
				javaLang.put(typeName, resolvedType);
			}
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine(typeName + " " + (System.currentTimeMillis() - start) + "ms");
			}
			return resolvedType + type.extension;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * Joins a package and a type name, adding the dot only for a non-empty package. {"java.util",
	 * "Map$Entry"} gives "java.util.Map.Entry", and {"", "Foo"} gives "Foo".
	 */
	public static String getTypeName(String[] typeNameComponents) {
		return typeNameComponents[0] + (typeNameComponents[0].length() > 0 ? "." : "")
				+ normalize(typeNameComponents[1]);
	}

	/**
	 * Loads the classifier's language element if it is missing. A null name means a constructor.
	 * Own operations are matched on the constructor flag or the name, and on parameter types; the
	 * first match wins. If none matches, each super classifier is searched depth-first in the
	 * order getSuperClassifiers returns them.
	 */
	public static Operation getOperation(IClassifierHandle classifier, String operationName,
			List<String> parameterTypes) {
		if (!classifier.hasLanguageElement()) {
			classifier.refreshLanguageElement();
		}
		if (operationName == null) {
			operationName = CONSTRUCTOR_NAME;
		}
		if (operationName.equals(CONSTRUCTOR_NAME)) {
			for (Operation current : classifier.operations()) {
				if (!current.isConstructor() || !matches(current.getParameters(), parameterTypes)) {
					continue;
				}
				return current;
			}
		} else {
			for (Operation current : classifier.operations()) {
				if (!current.name().equals(operationName) || !matches(current.getParameters(), parameterTypes)) {
					continue;
				}
				return current;
			}
		}
		for (IClassifierHandle parent : classifier.getSuperClassifiers()) {
			Operation operation = getOperation(parent, operationName, parameterTypes);
			if (operation != null) {
				return operation;
			}
		}
		return null;
	}

	/**
	 * A null type list matches any parameters. Otherwise counts must agree and each type name must
	 * be exactly equal as a string, so "String" does not match "java.lang.String".
	 */
	private static boolean matches(List<Parameter> parameters, List<String> parameterTypes) {
		if (parameterTypes == null) {
			return true;
		} else if (parameters.size() != parameterTypes.size()) {
			return false;
		} else {
			for (int i = 0; i < parameterTypes.size(); i++) {
				if (!parameters.get(i).getTypeName().equals(parameterTypes.get(i))) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Builds a candidate operation from the JDT method through the classifier's factory and
	 * returns the first own operation equal to it. Super classifiers are not searched here.
	 */
	public static Operation getOperation(IClassifierHandle classifier, IMethod method) {
		Operation toBeFound = classifier.factory().createOperation(classifier, method);
		for (Operation current : classifier.operations()) {
			if (current.equals(toBeFound)) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Both names are required. A missing project gives null, with a FINE log, not an exception.
	 */
	public static IType findType(String projectName, String typeName) {
		if (projectName == null) {
			throw new UMLException("projectName == null");
		}
		if (typeName == null) {
			throw new UMLException("typeName == null");
		}
		IJavaProject javaProject = JavaHelper.openJavaProject(projectName);
		if (javaProject == null || !javaProject.exists()) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine("project '" + projectName + "' not found, cannot resolve " + typeName);
			}
			return null;
		}
		return JavaHelper.findType(javaProject, typeName);
	}

	/**
	 * Type arguments are stripped first. A name containing '$' is split at its first '$': the part
	 * before it is found as a top-level type, and the rest is requested as a member.
	 * "java.util.Map$Entry" looks up "java.util.Map", then "Entry". For "A$B$C" the member name
	 * asked for is "B$C".
	 */
	public static IType findType(IJavaProject javaProject, String typeName) {
		if (typeName == null) {
			throw new UMLException("typeName == null");
		}
		typeName = getNonGenericTypeName(typeName);
		try {
			long start = System.currentTimeMillis();
			TypeName parsedType = new TypeName(typeName);
			IType type;
			int index = parsedType.base.indexOf('$');
			if (index > -1) {
				type = javaProject.findType(parsedType.base.substring(0, index), new NullProgressMonitor());
				if (type == null) {
					return null;
				}
				// getType is handle-only, so the returned member type may not actually exist.
				type = type.getType(parsedType.base.substring(index + 1));
			} else {
				type = javaProject.findType(parsedType.base, new NullProgressMonitor());
				if (type == null && LOG.isLoggable(Level.FINE)) {
					LOG.finer("Cannot find " + javaProject.getElementName() + ":" + parsedType.base);
				}
			}
			if (LOG.isLoggable(Level.FINE)) {
				LOG.fine(typeName + " " + (System.currentTimeMillis() - start) + "ms");
			}
			return type;
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	/**
	 * @param qualifiedName
	 *            Qualified name of the type to find in the workspace. Nested
	 *            types are separated with '$', e.g.
	 *            "java.net.URLClassLoader$FactoryURL".
	 * @return first type in workspace that matches name, or null
	 */
	public static IType findTypeInWorkspace(String qualifiedName) {
		// Searches the whole workspace with no progress monitor. With several matches, the first
		// one in search-result order is returned.
		IType[] types = findTypes(qualifiedName, null);
		if (types.length > 0) {
			return types[0];
		}
		return null;
	}

	/**
	 * Runs an exact-match declaration search over the whole workspace. elementType is an
	 * IJavaSearchConstants kind. The requestor keeps only matches whose element is an instance of
	 * elementClass and casts them. The list is filled during the search call and returned
	 * afterwards.
	 */
	public static <T> List<T> findJavaElements(final Class<T> elementClass, int elementType, String pattern,
			IProgressMonitor monitor) {
		SearchEngine engine = new SearchEngine();
		SearchPattern searchPattern = SearchPattern.createPattern(pattern, elementType, IJavaSearchConstants.DECLARATIONS,
				SearchPattern.R_EXACT_MATCH);
		final List<T> results = new ArrayList<T>();
		SearchRequestor collector = new SearchRequestor() {
			@Override
			public void acceptSearchMatch(SearchMatch match) throws CoreException {
				Object element = match.getElement();
				if (elementClass.isInstance(element)) {

					results.add(elementClass.cast(element));
				}
			}
		};
		try {
			engine.search(searchPattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
					SearchEngine.createWorkspaceScope(), collector, monitor);
		} catch (CoreException e) {
			throw new UMLException(e);
		}
		return results;
	}

	public static IType[] findTypes(String qualifiedName, IProgressMonitor monitor) {
		// The workspace is searched only for the part before the first '$'.
		// "java.net.URLClassLoader$FactoryURL" searches "java.net.URLClassLoader" and then looks
		// for "FactoryURL" inside each match.
		int index = qualifiedName.indexOf('$');
		String baseType = qualifiedName;
		if (index > -1) {
			baseType = qualifiedName.substring(0, index);
		}
		List<IType> results = findJavaElements(IType.class, IJavaSearchConstants.TYPE, baseType, monitor);
		if (index > -1) {
			// The enclosing types are copied before the shared results list is cleared and
			// refilled with nested matches.
			List<IType> enclosingTypes = new ArrayList<IType>(results);
			results.clear();
			String searchType = qualifiedName.substring(index + 1);
			for (IType type : enclosingTypes) {
				results.addAll(findNestedTypes(type, searchType));
			}
		}
		return results.toArray(new IType[results.size()]);
	}

	/**
	 * Matches direct children by simple name. Each further '$' segment descends one level by
	 * recursion, so "B$C" under A finds every child B of A and then every child C of each B. Every
	 * match is kept, so the result can hold several types or none.
	 */
	public static List<IType> findNestedTypes(IType enclosingType, String baseName) {
		int index = baseName.indexOf('$');
		String simpleName = baseName;
		if (index > -1) {
			simpleName = baseName.substring(0, index);
		}
		List<IType> result = new ArrayList<IType>();
		try {
			// not recursive
			for (IJavaElement element : enclosingType.getChildren()) {
				if (!(element instanceof IType)) {
					continue;
				}
				if (element.getElementName().equals(simpleName)) {
					result.add((IType) element);
				}
			}
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
		if (index > -1) {
			String nestedName = baseName.substring(index + 1);
			List<IType> nested = new ArrayList<IType>(result);
			result.clear();
			for (IType type : nested) {
				result.addAll(findNestedTypes(type, nestedName));
			}
		}
		return result;
	}
}
