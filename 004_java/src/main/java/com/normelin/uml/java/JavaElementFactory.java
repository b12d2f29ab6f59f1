package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.cls.model.persistence.PersistedAnnotation;
import com.normelin.uml.cls.model.persistence.PersistedComponent;
import com.normelin.uml.cls.model.persistence.PersistedEnumeration;
import com.normelin.uml.cls.model.persistence.PersistedInterface;
import com.normelin.uml.cls.model.persistence.PersistedPackage;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipNode;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILabelPresenter;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.diagram.IDisplayOptions;
import com.normelin.uml.model.impl.MessagePresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IOrdinaryClassFile;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * The language element factory of Java: it understands the elements of the Java model (types,
 * compilation units, packages and package fragment roots, and the fields and methods of a type),
 * identifies them by project name, qualified name and resource path, and builds their handles.
 */
public class JavaElementFactory implements ILanguageElementFactory {

	private static final Logger LOG = FeatureActivator.logger(JavaElementFactory.class);

	/** The language name stored in the diagram files. */
	public static final String TYPE = "java";

	private HandleManager manager;

	public void setManager(HandleManager manager) {
		this.manager = manager;
	}

	/**
	 * The manager set by the HandleManager that loaded this factory, or the activator's.
	 */
	public HandleManager manager() {
		return manager != null ? manager : FeatureActivator.manager();
	}

	public String type() {
		return TYPE;
	}

	public boolean understands(Object languageElement) {
		if (languageElement instanceof PersistedRelationshipNode) {
			return TYPE.equals(((PersistedRelationshipNode) languageElement).language());
		}
		IJavaElement javaElement = toJavaElement(languageElement);
		return javaElement instanceof IType || javaElement instanceof ICompilationUnit || javaElement instanceof IClassFile
				|| javaElement instanceof IPackageFragment || javaElement instanceof IPackageFragmentRoot
				|| javaElement instanceof IField || javaElement instanceof IMethod;
	}

	/**
	 * Java elements pass as they are; resources and other adaptables give their Java element, or
	 * null when they have none.
	 */
	static IJavaElement toJavaElement(Object languageElement) {
		if (languageElement instanceof IJavaElement) {
			return (IJavaElement) languageElement;
		}
		if (languageElement instanceof IResource) {
			return JavaCore.create((IResource) languageElement);
		}
		if (languageElement instanceof IAdaptable) {
			IJavaElement javaElement = ((IAdaptable) languageElement).getAdapter(IJavaElement.class);
			if (javaElement != null) {
				return javaElement;
			}
			IResource resource = ((IAdaptable) languageElement).getAdapter(IResource.class);
			return resource == null ? null : JavaCore.create(resource);
		}
		return null;
	}

	/**
	 * The element a handle stands for: fields and methods give their declaring type, compilation
	 * units and class files their primary type, the others themselves.
	 */
	static IJavaElement handledElement(IJavaElement javaElement) {
		if (javaElement instanceof IField || javaElement instanceof IMethod) {
			return ((IMember) javaElement).getDeclaringType();
		}
		if (javaElement instanceof ICompilationUnit) {
			ICompilationUnit compilationUnit = (ICompilationUnit) javaElement;
			IType type = compilationUnit.findPrimaryType();
			if (type == null) {
				try {
					IType[] types = compilationUnit.getTypes();
					type = types.length == 0 ? null : types[0];
				} catch (JavaModelException e) {
					throw new UMLException(e);
				}
			}
			return type;
		}
		if (javaElement instanceof IOrdinaryClassFile) {
			return ((IOrdinaryClassFile) javaElement).getType();
		}
		return javaElement;
	}

	public LanguageElementIdentifier createIdentifier(Object languageElement) {
		if (languageElement instanceof PersistedRelationshipNode) {
			PersistedRelationshipNode node = (PersistedRelationshipNode) languageElement;
			if (node.fileName() != null) {
				return createIdentifier(node.projectName(), node.qualifiedName(), Path.fromPortableString(node.fileName()));
			}
			// a node saved without its file takes the path of the element it names
			LanguageElementIdentifier identifier = createIdentifier(node.projectName(), node.qualifiedName(), null);
			Object javaElement = lookupLanguageElement(identifier);
			return javaElement == null ? identifier : createIdentifier(javaElement);
		}
		IJavaElement javaElement = handledElement(toJavaElement(languageElement));
		if (javaElement == null) {
			throw new UMLException("Not a Java element: " + languageElement);
		}
		return createIdentifier(javaElement.getJavaProject().getElementName(), JavaHelper.getQualifiedName(javaElement),
				javaElement.getPath());
	}

	LanguageElementIdentifier createIdentifier(String projectName, String qualifiedName, IPath path) {
		return new LanguageElementIdentifier(this, projectName, qualifiedName, path);
	}

	/**
	 * Builds a new handle; the caller registers it. A persisted node gives a handle whose element
	 * is looked up, and stays unloaded when the element cannot be found.
	 */
	public ILanguageElementHandle createHandle(Object languageElement) {
		if (languageElement instanceof PersistedRelationshipNode) {
			LanguageElementIdentifier identifier = createIdentifier(languageElement);
			IJavaElement javaElement = (IJavaElement) lookupLanguageElement(identifier);
			LanguageElementType type = persistedType((PersistedRelationshipNode) languageElement);
			JavaElementHandle handle = type == LanguageElementType.PACKAGE || type == LanguageElementType.COMPONENT
					? new JavaElementHandle(this, identifier, type) : new JavaClassifierHandle(this, identifier, type);
			handle.setBinary(((PersistedRelationshipNode) languageElement).isBinary());
			if (javaElement != null && handle.isMatchingElement(javaElement)) {
				handle.setLanguageElement(javaElement);
			}
			return handle;
		}
		IJavaElement javaElement = handledElement(toJavaElement(languageElement));
		if (javaElement == null) {
			throw new UMLException("Not a Java element: " + languageElement);
		}
		LanguageElementType type = getLanguageElementType(javaElement);
		JavaElementHandle handle = javaElement instanceof IType ? new JavaClassifierHandle(this, createIdentifier(javaElement), type)
				: new JavaElementHandle(this, createIdentifier(javaElement), type);
		handle.setLanguageElement(javaElement);
		return handle;
	}

	/**
	 * The kind of element a persisted node stands for, by the node's class.
	 */
	private static LanguageElementType persistedType(PersistedRelationshipNode node) {
		if (node instanceof PersistedPackage) {
			return LanguageElementType.PACKAGE;
		} else if (node instanceof PersistedComponent) {
			return LanguageElementType.COMPONENT;
		} else if (node instanceof PersistedInterface) {
			return LanguageElementType.INTERFACE;
		} else if (node instanceof PersistedEnumeration) {
			return LanguageElementType.ENUMERATION;
		} else if (node instanceof PersistedAnnotation) {
			return LanguageElementType.ANNOTATION;
		}
		return LanguageElementType.CLASS;
	}

	/**
	 * A compilation unit or class file gives its types, a package the types of all of its
	 * compilation units and class files; a field or method gives its declaring type and every other
	 * element itself.
	 */
	public Collection<Object> decompose(Object languageElement) {
		IJavaElement javaElement = toJavaElement(languageElement);
		Collection<Object> result = new ArrayList<Object>();
		if (javaElement == null) {
			return result;
		}
		try {
			if (javaElement instanceof ICompilationUnit) {
				Collections.addAll(result, (Object[]) ((ICompilationUnit) javaElement).getTypes());
			} else if (javaElement instanceof IPackageFragment) {
				IPackageFragment packageFragment = (IPackageFragment) javaElement;
				for (ICompilationUnit compilationUnit : packageFragment.getCompilationUnits()) {
					Collections.addAll(result, (Object[]) compilationUnit.getTypes());
				}
				for (IOrdinaryClassFile classFile : packageFragment.getOrdinaryClassFiles()) {
					IType type = classFile.getType();
					// nested types of a binary package come with their enclosing type
					if (type.getDeclaringType() == null && !type.isAnonymous()) {
						result.add(type);
					}
				}
			} else if (javaElement instanceof IClassFile || javaElement instanceof IField || javaElement instanceof IMethod) {
				IJavaElement handled = handledElement(javaElement);
				if (handled != null) {
					result.add(handled);
				}
			} else {
				result.add(javaElement);
			}
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
		return result;
	}

	public SelectionDialog getLanguageElementSelectionDialog(Shell shell) {
		try {
			return JavaUI.createTypeDialog(shell, PlatformUI.getWorkbench().getProgressService(),
					SearchEngine.createWorkspaceScope(), IJavaElementSearchConstants.CONSIDER_ALL_TYPES, false);
		} catch (JavaModelException e) {
			throw new UMLException("Error Opening Type Dialog", e);
		}
	}

	public LanguageElementType getLanguageElementType(Object languageElement) {
		if (languageElement instanceof PersistedRelationshipNode) {
			return persistedType((PersistedRelationshipNode) languageElement);
		}
		IJavaElement javaElement = toJavaElement(languageElement);
		try {
			if (javaElement instanceof IType) {
				IType type = (IType) javaElement;
				if (type.isAnnotation()) {
					return LanguageElementType.ANNOTATION;
				} else if (type.isEnum()) {
					return LanguageElementType.ENUMERATION;
				} else if (type.isInterface()) {
					return LanguageElementType.INTERFACE;
				}
				return LanguageElementType.CLASS;
			}
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
		if (javaElement instanceof IMethod) {
			return LanguageElementType.OPERATION;
		} else if (javaElement instanceof IField) {
			return LanguageElementType.ATTRIBUTE;
		} else if (javaElement instanceof IPackageFragment) {
			return LanguageElementType.PACKAGE;
		} else if (javaElement instanceof IPackageFragmentRoot) {
			return LanguageElementType.COMPONENT;
		}
		return null;
	}

	public Operation createOperation(IClassifierHandle classifier, Object method) {
		return JavaClassifierHandle.createOperation(this, classifier, (IMethod) toJavaElement(method));
	}

	public ILabelPresenter createPresenter(ILabelPresenter.Type type, IDisplayOptions options) {
		if (type == ILabelPresenter.Type.MESSAGE) {
			return new MessagePresenter(this, options);
		}
		return new JavaLabelPresenter(this, type, options);
	}

	/**
	 * Finds the element of an identifier: a package or package fragment root when the path is a
	 * folder of one, else the type by project and qualified name, else a package fragment root
	 * with that path. Null when none exists (any more).
	 */
	public Object lookupLanguageElement(LanguageElementIdentifier identifier) {
		IPath path = identifier.path();
		if (path != null && path.segmentCount() > 0) {
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
			if (resource instanceof IContainer) {
				IJavaElement javaElement = JavaCore.create(resource);
				if ((javaElement instanceof IPackageFragment || javaElement instanceof IPackageFragmentRoot)
						&& javaElement.exists()) {
					return javaElement;
				}
			}
		}
		String qualifiedName = identifier.qualifiedName();
		if (qualifiedName == null) {
			return null;
		}
		if (identifier.projectName() == null) {
			return JavaHelper.findTypeInWorkspace(qualifiedName);
		}
		IJavaProject javaProject = JavaHelper.openJavaProject(identifier.projectName());
		if (javaProject == null) {
			LOG.fine("project '" + identifier.projectName() + "' not found for " + qualifiedName);
			return null;
		}
		IType type = JavaHelper.findType(javaProject, qualifiedName);
		if (type != null && type.exists()) {
			return type;
		}
		if (path != null) {
			try {
				IPackageFragmentRoot root = javaProject.findPackageFragmentRoot(path);
				if (root != null && root.exists() && qualifiedName.equals(JavaHelper.getQualifiedName(root))) {
					return root;
				}
			} catch (JavaModelException e) {
				throw new UMLException(e);
			}
		}
		return null;
	}

	/**
	 * Same as {@link #lookupLanguageElement(LanguageElementIdentifier)}: the Java model answers
	 * for the current state of the workspace.
	 */
	public Object findLanguageElement(LanguageElementIdentifier identifier) {
		return lookupLanguageElement(identifier);
	}
}
