package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.AttributeList;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.OperationList;
import com.normelin.uml.model.RelationshipType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.ui.ITypeHierarchyViewPart;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Handle of a Java type: its attributes and operations are read from the type's fields and
 * methods, its super classifiers from its superclass and interfaces. The feature lists are
 * loaded when the type is bound and updated in place when it is read again, so the features
 * keep their instances and listeners only hear of real changes.
 */
public class JavaClassifierHandle extends JavaElementHandle implements IClassifierHandle {

	private static final Logger LOG = FeatureActivator.logger(JavaClassifierHandle.class);

	private final AttributeList attributes = new AttributeList(this);
	private final OperationList operations = new OperationList(this);
	private final Map<RelationshipType, Object> relationshipCandidateFactories = new EnumMap<RelationshipType, Object>(
			RelationshipType.class);

	public JavaClassifierHandle(JavaElementFactory factory, LanguageElementIdentifier identifier, LanguageElementType type) {
		super(factory, identifier, type);
		relationshipCandidateFactories.put(RelationshipType.ASSOCIATION, new JavaAssociationCandidateFactory());
	}

	public IType type() {
		return (IType) javaElement();
	}

	/**
	 * Lists that were read are updated at once; lists nobody has read yet are read on first use.
	 */
	@Override
	protected void reload() {
		if (!attributes.isReset() || !operations.isReset()) {
			load();
		}
	}

	/**
	 * Reads the fields and methods of the bound type into the feature lists.
	 */
	private void load() {
		IType type = type();
		if (type == null || !type.exists()) {
			return;
		}
		try {
			// an open editor's working copy may hold a buffer its structure does not show yet
			ICompilationUnit unit = type.getCompilationUnit();
			if (unit != null && !unit.isConsistent()) {
				unit.makeConsistent(null);
			}
			List<Attribute> newAttributes = new ArrayList<Attribute>();
			for (IField field : type.getFields()) {
				if (Flags.isSynthetic(field.getFlags())) {
					continue;
				}
				newAttributes.add(createAttribute(field));
			}
			List<Operation> newOperations = new ArrayList<Operation>();
			for (IMethod method : type.getMethods()) {
				// synthetic, bridge and class initializer methods of binary types are no operations
				if (Flags.isSynthetic(method.getFlags()) || Flags.isBridge(method.getFlags())
						|| method.getElementName().startsWith("<")) {
					continue;
				}
				newOperations.add(createOperation(factory, this, method));
			}
			attributes.update(newAttributes);
			operations.update(newOperations);
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
	}

	private Attribute createAttribute(IField field) {
		Attribute attribute = new Attribute(factory);
		attribute.setName(field.getElementName());
		attribute.setTypeName(JavaHelper.getTypeName(field));
		attribute.setVisibility(JavaHelper.getVisibility(field));
		attribute.setStatic(JavaHelper.isStatic(field));
		attribute.setAbstract(false);
		attribute.setInitialValue(JavaHelper.getInitialValue(field));
		return attribute;
	}

	/**
	 * An operation of the classifier built from a method: name, visibility, static, abstract,
	 * return type (none for constructors) and parameters.
	 */
	static Operation createOperation(JavaElementFactory factory, IClassifierHandle classifier, IMethod method) {
		Operation operation = new Operation(factory);
		operation.setClassifier(classifier);
		operation.setName(method.getElementName());
		boolean constructor = JavaHelper.isConstructor(method);
		operation.setConstructor(constructor);
		if (!constructor) {
			String returnTypeName = JavaHelper.getReturnTypeName(method);
			if (returnTypeName == null) {
				try {
					returnTypeName = JavaHelper.normalize(Signature.toString(method.getReturnType()));
				} catch (JavaModelException e) {
					throw new UMLException(e);
				}
			}
			operation.setTypeName(returnTypeName);
		}
		operation.setVisibility(JavaHelper.getVisibility(method));
		operation.setStatic(JavaHelper.isStatic(method));
		operation.setAbstract(JavaHelper.isAbstract(method));
		operation.setParameters(JavaHelper.getParameters(method));
		return operation;
	}

	public AttributeList attributes() {
		if (attributes.isReset() && hasLanguageElement()) {
			load();
		}
		return attributes;
	}

	public Attribute attribute(String name) {
		return attributes().find(name);
	}

	public OperationList operations() {
		if (operations.isReset() && hasLanguageElement()) {
			load();
		}
		return operations;
	}

	public Operation operation(String signature) {
		return operations().find(signature);
	}

	/**
	 * The handles of the superclass and the interfaces: the registered ones, else new ones.
	 */
	public Collection<IClassifierHandle> getSuperClassifiers() {
		IType type = type();
		if (type == null || !type.exists()) {
			return Collections.emptyList();
		}
		List<IClassifierHandle> result = new ArrayList<IClassifierHandle>();
		try {
			String superclassName = type.getSuperclassName();
			if (superclassName != null && !type.isInterface()) {
				addSuperClassifier(result, type, superclassName);
			}
			for (String interfaceName : type.getSuperInterfaceNames()) {
				addSuperClassifier(result, type, interfaceName);
			}
		} catch (JavaModelException e) {
			throw new UMLException(e);
		}
		return result;
	}

	private void addSuperClassifier(List<IClassifierHandle> result, IType type, String typeName) {
		String name = JavaHelper.getNonGenericTypeName(typeName);
		if (!type.isBinary()) {
			String resolved = JavaHelper.resolveType(type, name);
			if (resolved != null) {
				name = resolved;
			}
		}
		IType superType = JavaHelper.findType(type.getJavaProject(), name);
		if (superType == null) {
			LOG.fine("Cannot find super type " + name + " of " + identifier());
			return;
		}
		LanguageElementIdentifier superIdentifier = factory.createIdentifier(superType);
		ILanguageElementHandle handle = factory.manager().languageElementHandlesByIdentifier().get(superIdentifier);
		if (!(handle instanceof IClassifierHandle)) {
			handle = factory.createHandle(superType);
		}
		result.add((IClassifierHandle) handle);
	}

	public Map<RelationshipType, Object> relationshipCandidateFactories() {
		return relationshipCandidateFactories;
	}

	/**
	 * Shows the type in the Type Hierarchy view.
	 */
	public void openTypeHierarchy() {
		if (!hasLanguageElement()) {
			throw new UMLException("Cannot open the type hierarchy of " + identifier() + ": the type is not found");
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		IWorkbenchPage page = window.getActivePage();
		try {
			ITypeHierarchyViewPart view = (ITypeHierarchyViewPart) page.showView(JavaUI.ID_TYPE_HIERARCHY);
			view.setInputElement(type());
		} catch (CoreException e) {
			throw new UMLException("Error Opening Type Hierarchy", e);
		}
	}
}
