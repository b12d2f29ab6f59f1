/*
 * Builds the diagram-model updates that go with a Java move refactoring. The refactoring framework
 * calls initialize with the moved element, and createChange then dispatches on that element's kind
 * and returns a change, usually a CompositeDiagramChange. Each builder finds model handles through
 * languageElementHandle, which turns a Java element into an identifier with the Java factory and
 * asks the shared LanguageElementManager for the matching handle. Elements without a handle are
 * skipped. A type moved to something other than a package is deleted from the model instead of
 * renamed.
 */
package com.normelin.uml.java;

import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.manage.DiagramManager;
import com.normelin.uml.model.manage.LanguageElementManager;
import com.normelin.uml.model.refactor.ClassifierHandleDelete;
import com.normelin.uml.model.refactor.CompilationUnitChange;
import com.normelin.uml.model.refactor.CompositeDiagramChange;
import com.normelin.uml.model.refactor.DiagramChange;
import com.normelin.uml.model.refactor.LanguageElementIdentifierChange;
import com.normelin.uml.util.Helper;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;

public class JavaMoveParticipant extends MoveParticipant {
    /**
     * Factory registered under the key "java" and fetched once per participant;
     * languageElementHandle uses it to build identifiers.
     */
    private final ILanguageElementFactory factory;

    public JavaMoveParticipant() {
        factory = LanguageElementManager.getInstance().getFactory("java");
    }
    /**
     * Set by initialize and read by createChange, so initialize must run first; it stays null for
     * declined kinds.
     */
    private IJavaElement element = null;
    @Override
    protected boolean initialize(Object element) {
        // Only package roots, packages, compilation units and types are accepted; for any other
        // object the participant declines by returning false.
        if (!(element instanceof IPackageFragmentRoot || element instanceof IPackageFragment || element instanceof ICompilationUnit || element instanceof IType))
            return false;
        this.element = (IJavaElement)element;
        // Packages and roots always take part, while compilation units and types take part only
        // when RefactoringHelper reports that they need refactoring.
        return element instanceof IPackageFragment || element instanceof IPackageFragmentRoot || RefactoringHelper.needsRefactoring(this.element);
    }
    public String getName() {
        return Helper.baseClassName(getClass().getName());
    }
    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
        return null;
    }
    @Override
    public Change createChange(IProgressMonitor pm) throws CoreException {
        // Dispatches on the kind stored by initialize; a kind matching none of the branches yields
        // null, which adds no change.
        if (element instanceof IType)
            return createTypeChange();
        if (element instanceof ICompilationUnit) {
            // A compilation unit is followed only when it lands in a package; any other
            // destination contributes no change.
            if (!(getArguments().getDestination() instanceof IPackageFragment))
                return null;
            IPath oldPath = element.getResource().getFullPath();
            IPackageFragment destination = (IPackageFragment)getArguments().getDestination();
            // The file name is kept and the folder swapped: Foo.java moved into the package at
            // /p/src/c gets /p/src/c/Foo.java.
            IPath newPath = destination.getPath().append(element.getResource().getName());
            return new CompilationUnitChange(oldPath, newPath);
        }
        if (element instanceof IPackageFragment)
            return createPackageFragmentChange();
        if (element instanceof IPackageFragmentRoot)
            return createPackageFragmentRootChange();
        return null;
    }
    private Change createTypeChange() {
        IType type = (IType)element;
        // When the destination is not a package, each type the iterator yields that has a model
        // handle gets a ClassifierHandleDelete.
        if (!(getArguments().getDestination() instanceof IPackageFragment)) {
            CompositeDiagramChange change = new CompositeDiagramChange("Type Delete");
            for (TypeIterator iterator = new TypeIterator(type);iterator.hasNext();) {
                IType current = iterator.next();
                IClassifierHandle handle = (IClassifierHandle)languageElementHandle(current);
                if (handle == null)
                    continue;
                change.add(new ClassifierHandleDelete(handle));
            }
            return change;
        }
        IPackageFragment destination = (IPackageFragment)getArguments().getDestination();
        String destinationName = destination.getElementName();
        String oldPackageName = type.getPackageFragment().getElementName();
        // The project name is taken from the destination, so a move across projects also rewrites
        // the identifier's project.
        String newProjectName = destination.getJavaProject().getElementName();
        CompositeDiagramChange change = new CompositeDiagramChange("Type Move");
        for (TypeIterator iterator = new TypeIterator(type);iterator.hasNext();) {
            IType current = iterator.next();
            IClassifierHandle handle = (IClassifierHandle)languageElementHandle(current);
            if (handle == null)
                continue;
            // The old package prefix is cut off the qualified name and the destination package is
            // put in its place. For example, "a.b.Foo" moved from "a.b" to "c" gives "c.Foo"; the
            // default package ("") has no prefix and no dot.
            String newPackageName = (destinationName.length() == 0 ? "" : destinationName + ".") +
                handle.getIdentifier().getQualifiedName().substring(oldPackageName.length() == 0 ? 0 : oldPackageName.length() + 1);
            // The new path is the destination package's path plus the last segment of the type's
            // own path.
            IPath path = destination.getPath().append(current.getPath().lastSegment());
            change.add(new LanguageElementIdentifierChange(handle, newProjectName, newPackageName, path));
        }
        return change;
    }
    private Change createPackageFragmentChange()
    throws CoreException {
        IPackageFragment packageFragment = (IPackageFragment)element;
        IPath packageFragmentPath = packageFragment.getPath();
        ILanguageElementHandle handle = languageElementHandle(element);
        CompositeDiagramChange change = new CompositeDiagramChange("Package Move");
        // Package moves expect a package root as the destination.
        IPackageFragmentRoot destination = (IPackageFragmentRoot)getArguments().getDestination();
        IPath rootPath = packageFragment.getParent().getPath();
        // The package's path relative to its old root is re-rooted under the destination: package
        // a/b under /p/src moved to root /q/gen gives /q/gen/a/b.
        IPath destinationPath = destination.getPath().append(
            packageFragmentPath.removeFirstSegments(rootPath.segmentCount())
        );
        // The package keeps its qualified name, since moving between roots does not change the
        // dotted name, and gets the destination project and folder.
        if (handle != null)
            change.add(new LanguageElementIdentifierChange(
                handle,
                destination.getJavaProject().getElementName(),
                handle.getIdentifier().getQualifiedName(),
                destinationPath)
            );
        // Every type in every compilation unit of the package gets a change with the destination
        // project name; qualified name and path are passed as null.
        for (ICompilationUnit compilationUnit : packageFragment.getCompilationUnits())
            for (IType type : compilationUnit.getAllTypes()) {
                IClassifierHandle typeHandle = (IClassifierHandle)languageElementHandle(type);
                if (typeHandle == null)
                    continue;
                change.add(new LanguageElementIdentifierChange(
                    typeHandle,
                    destination.getJavaProject().getElementName(),
                    null,
                    null));
        }
        IFolder folder = (IFolder)packageFragment.getResource();
        // Diagram files stored inside the package folder follow it: a member counts as a diagram
        // when its extension equals a key of DiagramManager's factory map, and it is retargeted to
        // the same file name under destinationPath.
        for (IResource resource : folder.members()) {
            IPath path = resource.getFullPath();
            boolean isDiagram = false;
            for (String extension : DiagramManager.getInstance().getFactories().keySet())
                if (extension.equals(path.getFileExtension()))
                    isDiagram = true;
            if (isDiagram) {
                DiagramHandle current = (DiagramHandle)DiagramManager.getInstance().get(resource.getFullPath());
                change.add(new DiagramChange(
                    current,
                    destinationPath.append(current.getPath().lastSegment()))
                );
            }
        }
        return change;
    }
    private Change createPackageFragmentRootChange() {
        IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot)element;
        ILanguageElementHandle handle = languageElementHandle(element);
        // Root moves expect a Java project as the destination. Paths are rewritten by handing
        // RefactoringHelper.updatePathPrefix the old project path as the prefix to replace and the
        // destination project path as its replacement.
        IJavaProject destination = (IJavaProject)getArguments().getDestination();
        IPath sourcePath = packageFragmentRoot.getJavaProject().getPath();
        IPath destinationPath = destination.getPath();
        IPath rootPath = packageFragmentRoot.getPath();
        CompositeDiagramChange change = new CompositeDiagramChange("Package Root Move");
        if (handle != null)
            change.add(new LanguageElementIdentifierChange(
                handle,
                destination.getElementName(),
                handle.getIdentifier().getQualifiedName(),
                null)
            );
        // diagrams
        for (DiagramHandle current : DiagramManager.getInstance().getAll()) {
            // A diagram belongs to the root when every segment of rootPath leads its path:
            // rootPath /p/src matches /p/src/a/d.x, but for /p/srcx/d.x only one segment matches,
            // so that diagram is left alone.
            if (rootPath.matchingFirstSegments(current.getPath()) == rootPath.segmentCount())
                change.add(new DiagramChange(current, RefactoringHelper.updatePathPrefix(
                    current.getPath(),
                    sourcePath,
                    destinationPath))
                );
        }
        // languageElements
        for (ILanguageElementHandle current : LanguageElementManager.getInstance().getLanguageElementHandles("java")) {
            if (current == handle)
                // the root handle itself was already updated above
                continue;
            if (rootPath.matchingFirstSegments(current.getIdentifier().getPath()) == rootPath.segmentCount())
                change.add(new LanguageElementIdentifierChange(
                    current,
                    destination.getJavaProject().getElementName(),
                    current.getIdentifier().getQualifiedName(),
                    RefactoringHelper.updatePathPrefix(
                        current.getIdentifier().getPath(),
                        sourcePath,
                        destinationPath))
                );
        }
        return change;
    }
    private ILanguageElementHandle languageElementHandle(IJavaElement javaElement) {
        // Handles are found by identifier, so the lookup succeeds when the manager holds a handle
        // for an equal identifier; callers treat a null result as nothing to update.
        LanguageElementIdentifier identifier = factory.createIdentifier(javaElement);
        return LanguageElementManager.getInstance().get(identifier);
    }
}
