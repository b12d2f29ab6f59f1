/*
 * Takes part in Java move refactorings and builds the diagram-side changes that keep class
 * diagrams in step with moved package roots, packages, compilation units, types, fields and
 * methods. initialize stores the moved element and decides whether to take part; createChange then
 * branches on its kind and returns a single change or a CompositeClassDiagramChange. Each branch
 * finds the diagram model's handle for a Java element through languageElementHandle, and elements
 * without a handle are skipped. Moved units and types get a new project and qualified name, while
 * packages and roots get new paths, and the ucls diagram files under them move too.
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.java.RefactoringHelper;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.impl.CompositeClassDiagramChange;
import com.normelin.uml.model.impl.DiagramChange;
import com.normelin.uml.util.Helper;

import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;

@SuppressWarnings("restriction")
public class JavaMoveParticipant extends MoveParticipant {

	private final HandleManager diagramManager = FeatureActivator.manager();
	/**
	 * Identifier factory for Java elements, fetched once in the constructor; every handle lookup
	 * in languageElementHandle goes through it.
	 */
	private final ILanguageElementFactory factory;

	/**
	 * Set by initialize and read by createChange and its helpers, so initialize has to run before
	 * any of them.
	 */
	private IJavaElement element = null;

	public JavaMoveParticipant() {
		factory = diagramManager.getFactory("java");
		diagramManager.joinStartupJob(); // the first refactoring after a start needs the diagrams the startup job finds
	}

	/**
	 * Any element of another kind returns false without being stored, which keeps the participant
	 * out of that refactoring.
	 */
	@Override protected boolean initialize(Object element) {
		if (!(
			   element instanceof IPackageFragmentRoot
			|| element instanceof IPackageFragment
			|| element instanceof ICompilationUnit
			|| element instanceof IType
			|| element instanceof IField
			|| element instanceof IMethod
		)) { return false; }
		this.element = (IJavaElement)element;
		// Package fragments and roots always participate; types, fields, methods and compilation
		// units only when RefactoringHelper.needsRefactoring is true for them.
		return element instanceof IPackageFragment || element instanceof IPackageFragmentRoot || RefactoringHelper.needsRefactoring(this.element);
	}

	@Override public String getName() {
		return Helper.baseClassName(getClass().getName());
	}

	/**
	 * Returns null and so adds no status of its own to the refactoring's checks.
	 */
	@Override public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
		return null;
	}

	/**
	 * Fields and methods each give one change; the other kinds build a composite. A null result
	 * means no diagram change, for example when a field's target type has no handle.
	 */
	@Override public Change createChange(IProgressMonitor pm) throws CoreException {
		if (element instanceof IField) {
			// The destination is cast to IType, so a field move expects a type as its destination.
			IClassifierHandle targetHandle = (IClassifierHandle)languageElementHandle((IType)getArguments().getDestination());
			if (targetHandle == null) { return null; }
			IField field = (IField)element;
			IClassifierHandle typeHandle = (IClassifierHandle)languageElementHandle(field.getParent());
			Attribute attribute = typeHandle.attribute(field.getElementName());
			return new FieldMove(typeHandle, attribute, targetHandle);
		}
		if (element instanceof IMethod) {
			IMethod method = (IMethod)element;
			IClassifierHandle typeHandle = (IClassifierHandle)languageElementHandle(method.getParent());
			// Only the owning type's handle is passed on; neither the method's name nor the
			// destination is used here.
			return new MethodMove(typeHandle);
		}
		if (element instanceof IType) {
			return createTypeChange();
		}
		if (element instanceof ICompilationUnit) {
			// A unit moved to anything other than a package fragment gives no diagram change.
			if (!(getArguments().getDestination() instanceof IPackageFragment)) { return null; }
			IPath oldPath = element.getResource().getFullPath();
			IPackageFragment destination = (IPackageFragment)getArguments().getDestination();
			// The new path is the destination package's path plus the file name, e.g. X.java moved
			// to a package whose path is /p/src/c gives /p/src/c/X.java.
			IPath newPath = destination.getPath().append(element.getResource().getName());
			// The types of the unit move with it: they get the destination's package and project.
			CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Compilation Unit Move");
			change.add(new CompilationUnitChange(oldPath, newPath));
			String oldPackageName = element.getParent().getElementName();
			for (IType type : ((ICompilationUnit)element).getAllTypes()) {
				IClassifierHandle handle = (IClassifierHandle)languageElementHandle(type);
				if (handle == null) { continue; }
				// Strips the old package name and its dot, e.g. package "a.b" and name "a.b.X"
				// give "X"; in the default package the whole name is kept.
				String typeName = handle.identifier().qualifiedName().substring(oldPackageName.isEmpty() ? 0 : oldPackageName.length() + 1);
				// A null path keeps each handle's current path; the file itself is renamed by the
				// CompilationUnitChange added above.
				change.add(new JavaElementHandleChange(handle, destination.getJavaProject().getElementName(),
					destination.getElementName().isEmpty() ? typeName : destination.getElementName() + "." + typeName, null));
			}
			return change;
		}
		if (element instanceof IPackageFragment) {
			return createPackageFragmentChange();
		}
		if (element instanceof IPackageFragmentRoot) {
			return createPackageFragmentRootChange();
		}
		return null;
	}

	/**
	 * A destination that is not a package fragment is handled as a delete: for each type the
	 * TypeIterator yields from the moved type and that has a handle, its nodes are removed from
	 * open class diagrams.
	 */
	private Change createTypeChange() {
		IType type = (IType)element;
		if (!(getArguments().getDestination() instanceof IPackageFragment)) {
			CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Type Delete");
			Iterator<IType> i = new TypeIterator(type);
			while (i.hasNext()) {
				IType current = i.next();
				IClassifierHandle handle = (IClassifierHandle)languageElementHandle(current);
				if (handle == null) { continue; }
				change.add(new JavaElementHandleDelete(handle));
			}
			return change;
		}
		IPackageFragment destination = (IPackageFragment)getArguments().getDestination();
		String destinationName = destination.getElementName();
		String oldPackageName = type.getPackageFragment().getElementName();
		// The project name comes from the destination, so a move into another project retargets
		// the handles to that project too.
		String newProjectName = destination.getJavaProject().getElementName();
		CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Type Move");
		Iterator<IType> i = new TypeIterator(type);
		while (i.hasNext()) {
			IType current = i.next();
			IClassifierHandle handle = (IClassifierHandle)languageElementHandle(current);
			if (handle == null) { continue; }
			// Swaps the old package prefix for the destination's, e.g. old package "a.b", name
			// "a.b.Outer.Inner", destination "c" gives "c.Outer.Inner"; the default package ("")
			// has no prefix and no dot. A null path keeps each handle's path.
			change.add(new JavaElementHandleChange(handle, newProjectName,
				(destinationName.isEmpty() ? "" : destinationName + ".")
					+ handle.identifier().qualifiedName().substring(oldPackageName.isEmpty() ? 0 : oldPackageName.length() + 1),
				null
			));
		}
		return change;
	}

	/**
	 * The destination is cast to a package fragment root. The package's path below its old root is
	 * appended to the destination root, e.g. /p/src/a/b under root /p/src moved to root /q/src
	 * gives /q/src/a/b.
	 */
	private Change createPackageFragmentChange() throws CoreException {
		IPackageFragment packageFragment = (IPackageFragment)element;
		IPath packageFragmentPath = packageFragment.getPath();
		ILanguageElementHandle handle = languageElementHandle(element);
		CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Package Move");

		IPackageFragmentRoot destination = (IPackageFragmentRoot)getArguments().getDestination();
		IPath rootPath = packageFragment.getParent().getPath();
		IPath destinationPath = destination.getPath()
			.append(packageFragmentPath.removeFirstSegments(rootPath.segmentCount()));

		if (handle != null) {
			// The package handle keeps its qualified name and gets the new folder path.
			change.add(new JavaElementHandleChange(handle,
				destination.getJavaProject().getElementName(),
				handle.identifier().qualifiedName(),
				destinationPath
			));
		}

		// Only compilation units directly in this package are scanned, since subpackages are
		// separate fragments in JDT.
		for (ICompilationUnit compilationUnit : packageFragment.getCompilationUnits()) {
			for (IType type : compilationUnit.getAllTypes()) {
				IClassifierHandle typeHandle = (IClassifierHandle)languageElementHandle(type);
				if (typeHandle == null) { continue; }
				// Contained types keep their qualified name; their files move to the destination folder.
				change.add(new JavaElementHandleChange(typeHandle,
					destination.getJavaProject().getElementName(),
					null,
					destinationPath.append(typeHandle.identifier().path().lastSegment())
				));
			}
		}

		// Diagram files stored in the package folder move with it; only members with the ucls
		// extension that the manager has a handle for get a DiagramChange.
		IFolder folder = (IFolder)packageFragment.getResource();
		for (IResource resource : folder.members()) {
			IPath path = resource.getFullPath();
			if (!"ucls".equals(path.getFileExtension())) { continue; }
			DiagramHandle<?> current = diagramManager.diagramHandle(resource.getFullPath());
			if (current == null) { continue; }
			change.add(new DiagramChange(current,
				destinationPath.append(current.path().lastSegment())));
		}
		return change;
	}

	/**
	 * The destination is cast to a Java project. Paths under the root are rewritten by swapping
	 * the source project's path for the destination's, e.g. /p/src/D.ucls with project /p moved to
	 * /q gives /q/src/D.ucls.
	 */
	private Change createPackageFragmentRootChange() {
		IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot)element;
		ILanguageElementHandle handle = languageElementHandle(element);
		IJavaProject destination = (IJavaProject)getArguments().getDestination();
		IPath sourcePath = packageFragmentRoot.getJavaProject().getPath();
		IPath destinationPath = destination.getPath();
		IPath rootPath = packageFragmentRoot.getPath();
		CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Package Root Move");

		// The root's own handle keeps its qualified name, and the null path keeps its current
		// path.
		if (handle != null) {
			change.add(new JavaElementHandleChange(handle,
				destination.getElementName(),
				handle.identifier().qualifiedName(),
				null
			));
		}
		for (DiagramHandle<?> current : diagramManager.diagramHandles()) {
			// A diagram counts as inside the root when every segment of the root's path matches the
			// start of the diagram's path.
			if (rootPath.matchingFirstSegments(current.path()) == rootPath.segmentCount()) {
				change.add(new DiagramChange(current,
					updatePathPrefix(current.path(), sourcePath, destinationPath)));
			}
		}

		// Every Java handle under the root except the root's own handle gets the destination
		// project and a rewritten path, while its qualified name stays the same.
		for (ILanguageElementHandle current : diagramManager.languageElementHandles("java")) {
			if (   current != handle
				&& rootPath.matchingFirstSegments(current.identifier().path()) == rootPath.segmentCount()) {
				change.add(new JavaElementHandleChange(current,
					destination.getJavaProject().getElementName(),
					current.identifier().qualifiedName(),
					updatePathPrefix(current.identifier().path(), sourcePath, destinationPath)));
			}
		}

		return change;
	}

	/**
	 * A null result means the manager holds no handle under that identifier, and callers skip such
	 * elements.
	 */
	@SuppressWarnings("unchecked")
	private ILanguageElementHandle languageElementHandle(IJavaElement javaElement) {
		LanguageElementIdentifier identifier = factory.createIdentifier(javaElement);
		return diagramManager.languageElementHandlesByIdentifier().get(identifier);
	}

	/**
	 * Drops as many leading segments as oldPrefix has and puts newPrefix in front, e.g. /p/src/a
	 * with prefixes /p and /q gives /q/src/a.
	 */
	private static IPath updatePathPrefix(IPath path, IPath oldPrefix, IPath newPrefix) {
		IPath postfix = path.removeFirstSegments(oldPrefix.segmentCount());
		return newPrefix.append(postfix);
	}

}
