/*
 * Builds the diagram-model updates that go with a Java rename refactoring. initialize accepts any
 * Java element. It takes part for packages, package roots and projects, and for other elements
 * only when RefactoringHelper says they need refactoring. createChange dispatches on the stored
 * element. It renames a method's operation directly and hands types, packages, roots and projects
 * to builders. Those builders collect OperationRename, LanguageElementIdentifierChange and
 * DiagramChange entries into a CompositeDiagramChange. The new simple name always comes from
 * getArguments().getNewName().
 */
package com.normelin.uml.java;

import com.normelin.uml.UMLException;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.manage.DiagramManager;
import com.normelin.uml.model.manage.LanguageElementManager;
import com.normelin.uml.model.refactor.CompositeDiagramChange;
import com.normelin.uml.model.refactor.DiagramChange;
import com.normelin.uml.model.refactor.LanguageElementIdentifierChange;
import com.normelin.uml.model.refactor.OperationRename;
import com.normelin.uml.util.Helper;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class JavaRenameParticipant extends RenameParticipant {
    /**
     * Set by initialize and read by createChange, so initialize must run first.
     */
    private IJavaElement element = null;
    @Override
    protected boolean initialize(Object element) {
        if (!(element instanceof IJavaElement))
            return false;
        this.element = (IJavaElement)element;
        return element instanceof IPackageFragment || element instanceof IPackageFragmentRoot || element instanceof IJavaProject || RefactoringHelper.needsRefactoring(this.element);
    }
    public String getName() {
        return Helper.baseClassName(getClass().getName());
    }
    @Override
    public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) throws OperationCanceledException {
        return null;
    }
    @Override
    public Change createChange(IProgressMonitor pm) throws OperationCanceledException, CoreException {
        if (element instanceof IType)
            return createTypeChange();
        if (element instanceof IMethod) {
            IMethod method = (IMethod)element;
            // A method's handle is the classifier declaring it; its language element is refreshed
            // when the classifier does not hold one, before its operations are searched.
            IClassifierHandle classifier = (IClassifierHandle)RefactoringHelper.getLanguageElementHandle(method);
            if (!classifier.hasLanguageElement())
                classifier.refreshLanguageElement();
            // The Operation built from the JDT method is only a search key: indexOf relies on
            // equals, and the equal instance taken from the classifier's own list is the one
            // renamed.
            Operation operation = classifier.getFactory().createOperation(classifier, method);
            int index = classifier.getOperations().indexOf(operation);
            // No equal operation means the model and the code disagree, so the change fails with a
            // UMLException.
            if (index == -1)
                throw new UMLException("Cannot find method '" + method + "' in " + classifier);
            operation = classifier.getOperations().get(index);
            return new OperationRename(operation, getArguments().getNewName());
        }
        if (element instanceof ICompilationUnit) {
            IPath oldPath = element.getResource().getFullPath();
            IPath newPath = oldPath.removeLastSegments(1).append(getArguments().getNewName());
            return null;
        }
        if (element instanceof IPackageFragment)
            return createPackageFragmentChange();
        if (element instanceof IPackageFragmentRoot)
            return createPackageFragmentRootChange();
        if (element instanceof IJavaProject)
            return createJavaProjectChange();
        return null;
    }
    private Change createTypeChange() {
        IType type = (IType)element;
        String qualifiedName = JavaHelper.getQualifiedName(type);
        // Only the last dotted segment is replaced: renaming Outer in "a.b.Outer" to "Top" gives
        // "a.b.Top"; a name without a dot is replaced whole.
        int dot = qualifiedName.lastIndexOf('.');
        String newQualifiedName = dot == -1 ? getArguments().getNewName() : qualifiedName.substring(0, dot + 1) + getArguments().getNewName();
        IPath newPath = null;
        // Only a type without a declaring type renames its file, keeping the extension:
        // /p/src/a/Outer.java becomes /p/src/a/Top.java; for nested types newPath stays null.
        if (type.getDeclaringType() == null) {
            String extension = type.getPath().getFileExtension();
            newPath = type.getPath().removeLastSegments(1);
            newPath = newPath.append(getArguments().getNewName());
            newPath = newPath.addFileExtension(extension);
        }
        CompositeDiagramChange change = new CompositeDiagramChange("Type Rename");
        IClassifierHandle classifier = (IClassifierHandle)RefactoringHelper.getLanguageElementHandle(type);
        // Constructors carry the type's name, so each constructor operation of the classifier is
        // renamed as well.
        for (Operation operation : classifier.getOperations()) {
            if (!operation.isConstructor())
                continue;
            change.add(new OperationRename(operation, getArguments().getNewName()));
        }
        for (TypeIterator iterator = new TypeIterator(type);iterator.hasNext();) {
            IType current = iterator.next();
            IClassifierHandle handle = (IClassifierHandle)RefactoringHelper.getLanguageElementHandle(current);
            if (handle == null)
                continue;
            change.add(new LanguageElementIdentifierChange(
                handle,
                null,
                newQualifiedName + handle.getIdentifier().getQualifiedName().substring(qualifiedName.length()),
                newPath));
        }
        return change;
    }
    private Change createPackageFragmentChange()
    throws CoreException {
        IPackageFragment packageFragment = (IPackageFragment)element;
        CompositeDiagramChange change = new CompositeDiagramChange("Package Rename");
        String oldPackageName = packageFragment.getElementName();
        String newPackageName = getArguments().getNewName();
        // The new folder comes from the dotted name under the old root: renaming to x.y under
        // /p/src gives /p/src/x/y.
        IPath packagePath = packageFragment.getParent().getPath().append(
            Path.fromPortableString(newPackageName.replace('.', '/')));
        ILanguageElementHandle handle = RefactoringHelper.getLanguageElementHandle(packageFragment);
        if (handle != null) {
            change.add(new LanguageElementIdentifierChange(
                handle,
                null,
                newPackageName,
                packagePath));
        }
        IFolder folder = (IFolder)packageFragment.getResource();
        // Diagrams in the old package folder move into the new folder under their own file names;
        // a diagram file DiagramManager does not know yet is registered first, so a handle exists
        // to move.
        for (IResource resource : folder.members()) {
            IPath path = resource.getFullPath();
            boolean isDiagram = false;
            for (String extension : DiagramManager.getInstance().getFactories().keySet())
                if (extension.equals(path.getFileExtension()))
                    isDiagram = true;
            if (isDiagram) {
                DiagramManager diagramManager = DiagramManager.getInstance();
                DiagramHandle current = (DiagramHandle)diagramManager.get(resource.getFullPath());
                if (current == null)
                    current = diagramManager.add(resource.getFullPath(), true);
                change.add(new DiagramChange(
                    current,
                    packagePath.append(current.getPath().lastSegment()))
                );
            }
        }
        // types
        for (ICompilationUnit compilationUnit : packageFragment.getCompilationUnits()) {
            for (IType type : compilationUnit.getAllTypes()) {
                IClassifierHandle typeHandle = (IClassifierHandle)RefactoringHelper.getLanguageElementHandle(type);
                if (typeHandle == null)
                    continue;
                change.add(new LanguageElementIdentifierChange(
                    typeHandle,
                    typeHandle.getIdentifier().getProjectName(),
                    newPackageName + typeHandle.getIdentifier().getQualifiedName().substring(oldPackageName.length()),
                    packagePath.append(typeHandle.getIdentifier().getPath().lastSegment())));
            }
        }
        return change;
    }
    private Change createPackageFragmentRootChange() {
        IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot)element;
        ILanguageElementHandle handle = RefactoringHelper.getLanguageElementHandle(packageFragmentRoot);
        CompositeDiagramChange change = new CompositeDiagramChange("Package Root Rename");
        if (handle != null) {
            // The root handle's name is cut after its last '/' and the new name appended: "p/src"
            // renamed to "gen" gives "p/gen"; with no '/', index + 1 is 0 and the whole name is
            // replaced.
            int index = handle.getIdentifier().getQualifiedName().lastIndexOf('/');
            String qualifiedName = handle.getIdentifier().getQualifiedName().substring(0, index + 1) + getArguments().getNewName();
            change.add(new LanguageElementIdentifierChange(
                handle,
                handle.getIdentifier().getProjectName(),
                qualifiedName,
                null));
        }
        if (packageFragmentRoot.isArchive())
            // don't deal with archives
            return change;
        IPath sourcePath = packageFragmentRoot.getPath();
        // The renamed root is a sibling of the old one, e.g. /p/src becomes /p/gen; diagram and
        // element paths under it are handed to RefactoringHelper for the prefix swap.
        IPath destinationPath = sourcePath.removeLastSegments(1).append(getArguments().getNewName());
        RefactoringHelper.updateDiagramPathPrefixes(change, sourcePath, destinationPath);
        RefactoringHelper.updateElementPathPrefixes(change, sourcePath, destinationPath);
        return change;
    }
    private Change createJavaProjectChange()
    {
        IJavaProject javaProject = (IJavaProject)element;
        IPath sourcePath = javaProject.getPath();
        // The project path is renamed the same way, e.g. /old becomes /new, and that prefix swap
        // is applied to diagrams and element paths.
        IPath destinationPath = sourcePath.removeLastSegments(1).append(getArguments().getNewName());
        CompositeDiagramChange change = new CompositeDiagramChange("Project Rename");
        RefactoringHelper.updateDiagramPathPrefixes(change, sourcePath, destinationPath);
        RefactoringHelper.updateElementPathPrefixes(change, sourcePath, destinationPath);
        // language elements
        for (ILanguageElementHandle handle : LanguageElementManager.getInstance().getLanguageElementHandles("java")) {
            // Handles are matched by the project's current name; they take the new project name,
            // keep their qualified names and have their paths re-prefixed.
            if (handle.getIdentifier().getProjectName().equals(javaProject.getElementName())) {
                change.add(new LanguageElementIdentifierChange(
                    handle,
                    getArguments().getNewName(),
                    handle.getIdentifier().getQualifiedName(),
                    RefactoringHelper.updatePathPrefix(
                        handle.getIdentifier().getPath(),
                        sourcePath,
                        destinationPath))
                );
            }
        }
        return change;
    }
}
