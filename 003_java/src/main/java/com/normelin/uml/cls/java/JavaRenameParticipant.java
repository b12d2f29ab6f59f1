/*
 * Mirrors Eclipse rename refactorings of Java elements in the UML model held by the HandleManager.
 * initialize filters the renamed object and stores it; createChange then branches on its kind.
 * Fields, methods and compilation units get single changes. Types, packages, package roots and
 * projects get a CompositeClassDiagramChange that collects handle, diagram and file path updates.
 * Handles are found by turning a Java element into an identifier with the "java" factory and
 * reading the manager's identifier map, and createChange depends on the element that initialize
 * stored.
 */
package com.normelin.uml.cls.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.java.JavaHelper;
import com.normelin.uml.java.RefactoringHelper;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.HandleManager;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.Operation;
import com.normelin.uml.model.impl.CompositeClassDiagramChange;
import com.normelin.uml.model.impl.DiagramChange;
import com.normelin.uml.util.Helper;

import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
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
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

/** Renames java elements within the model. */
public class JavaRenameParticipant extends RenameParticipant {
  // Fields ///////////////////////////////////////////////////////////////////////////////////////////////////////////

  private static final Logger LOG = FeatureActivator.logger(JavaRenameParticipant.class);

  /**
   * Shared model state: every handle lookup, diagram list and composite change in this class goes
   * through this manager.
   */
  private final HandleManager diagramManager = FeatureActivator.manager();
  private final ILanguageElementFactory factory;
  {
    // Runs at each construction, before initialize, so the factory that languageElementHandle
    // relies on is ready by the time createChange runs.
    factory = diagramManager.getFactory("java");
    diagramManager.joinStartupJob(); // the first refactoring after a start needs the diagrams the startup job finds
  }

  /**
   * Set only by initialize; if it rejected the object this stays null and createChange matches no
   * branch and returns null.
   */
  private IJavaElement element = null;

  // RenameParticipant Methods ////////////////////////////////////////////////////////////////////////////////////////

  @Override
  @SuppressWarnings("rawtypes")
  protected boolean initialize(Object element)
  {
    // Any other object, including null, for which every instanceof test is false, is turned down
    // before the cast.
    if (!(element instanceof IField) && !(element instanceof IMethod)
      && !(element instanceof ICompilationUnit) && !(element instanceof IType)
      && !(element instanceof IJavaProject) && !(element instanceof IPackageFragmentRoot)
      && !(element instanceof IPackageFragment))
    {
      return false;
    }

    // Stored even if needsRefactoring then returns false.
    this.element = (IJavaElement) element;

    // Packages, package roots and projects always take part; fields, methods, types and
    // compilation units only when RefactoringHelper.needsRefactoring accepts them.
    return element instanceof IPackageFragment || element instanceof IPackageFragmentRoot
      || element instanceof IJavaProject || RefactoringHelper.needsRefactoring(this.element);
  }

  @Override
  public String getName() {
    // The participant is named after its own class.
    return Helper.baseClassName(getClass().getName());
  }

  @Override
  public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
    throws OperationCanceledException {
    // No conditions are checked here.
    return null;
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws OperationCanceledException, CoreException {
    if (element instanceof IField) {
      // Handle variable rename.
      final IField field = (IField) element;
      // The field's parent is its declaring type; the cast assumes the handle stored for a type is
      // a classifier handle.
      final IClassifierHandle typeHandle = (IClassifierHandle) languageElementHandle(field.getParent());
      if (typeHandle == null) {
        LOG.severe("Cannot find IClassifierHandle for " + field);
        return null;
      }

      // A field that the classifier has no attribute for yields no change, only a fine-level log
      // entry.
      if (typeHandle.attribute(field.getElementName()) == null) {
        LOG.fine("Attribute '" + field.getElementName() + "' not found in " + typeHandle);
        return null;
      }

      return new FieldRename(typeHandle, field.getElementName(), getArguments().getNewName());
    }
    else if (element instanceof IMethod) {
      // Handle the method rename.
      final IMethod method = (IMethod) element;
      final IClassifierHandle typeHandle = (IClassifierHandle) languageElementHandle(method.getParent());

      // A declaring type that is not in the model, or a classifier without a language element,
      // yields no change.
      if (typeHandle == null || !typeHandle.hasLanguageElement()) {
        return null;
      }

      // The new Operation built from the method only serves as a key: indexOf finds the equal
      // operation already in the classifier, and that stored instance is the one renamed. Unlike a
      // missing field, a missing operation throws.
      Operation operation = typeHandle.factory().createOperation(typeHandle, method);
      final int index = typeHandle.operations().indexOf(operation);
      if (index == -1) {
        throw new UMLException("Cannot find method '" + method + "' in " + typeHandle);
      }
      operation = typeHandle.operations().get(index);
      return new MethodRename(operation, getArguments().getNewName());
    }
    else if (element instanceof IType) {
      return createTypeChange();
    }
    else if (element instanceof ICompilationUnit) {
      // The new name replaces the last segment as given, e.g. /p/src/a/Foo.java with new name
      // Bar.java becomes /p/src/a/Bar.java.
      final IPath oldPath = element.getResource().getFullPath();
      final IPath newPath = oldPath.removeLastSegments(1).append(getArguments().getNewName());

      return new CompilationUnitChange(oldPath, newPath);
    }
    else if (element instanceof IPackageFragment) {
      return createPackageFragmentChange();
    }
    else if (element instanceof IPackageFragmentRoot) {
      return createPackageFragmentRootChange();
    }
    else if (element instanceof IJavaProject) {
      return createJavaProjectChange();
    }
    else {
      return null;
    }
  }

  // A top level type rename changes the path of the file.
  private Change createTypeChange() {
    final IType type = (IType) element;
    final String qualifiedName = JavaHelper.getQualifiedName(type);
    // Example: a.b.Outer renamed to New gives a.b.New; a name without a dot becomes just the new
    // name.
    final int dot = qualifiedName.lastIndexOf('.');
    final String newQualifiedName = dot == -1
      ? getArguments().getNewName()
      : qualifiedName.substring(0, dot + 1) + getArguments().getNewName();
    IPath newPath = null;

    // Only a top level type moves its file; for a nested type newPath stays null and is passed on
    // as null.
    if (type.getDeclaringType() == null) {
      final String extension = type.getPath().getFileExtension();
      newPath = type.getPath().removeLastSegments(1);
      newPath = newPath.append(getArguments().getNewName());
      // Example: /p/src/a/Outer.java becomes /p/src/a/New.java, keeping the old extension.
      newPath = newPath.addFileExtension(extension);
    }

    final CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Type Rename");

    // Walks the type and its nested types. Each handle's name keeps whatever follows the old
    // qualified name's length, appended to the new qualified name, so nested types follow their
    // renamed outer type.
    for (Iterator<IType> iterator = new TypeIterator(type); iterator.hasNext(); ) {
      final IType member = iterator.next();
      final IClassifierHandle handle = (IClassifierHandle) languageElementHandle(member);

      // Types with no handle in the model are skipped.
      if (handle == null) {
        continue;
      }

      change.add(
        new JavaElementHandleChange(
          handle, null, newQualifiedName + handle.identifier().qualifiedName().substring(qualifiedName.length()), newPath));
    }

    return change;
  }

  // A package rename potentially affects many types and their diagrams.
  private Change createPackageFragmentChange() throws CoreException {
    final IPackageFragment packageFragment = (IPackageFragment) element;
    final CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Package Rename");
    final String oldPackageName = packageFragment.getElementName();
    final String newPackageName = getArguments().getNewName();
    // Example: a root at /p/src and new name x.y give /p/src/x/y.
    final IPath packagePath =
      packageFragment.getParent().getPath().append(Path.fromPortableString(newPackageName.replace('.', '/')));
    final ILanguageElementHandle handle = languageElementHandle(packageFragment);

    if (handle != null) {
      change.add(new JavaElementHandleChange(handle, null, newPackageName, packagePath));
    }

    // The cast assumes the package's resource is a folder.
    final IFolder folder = (IFolder) packageFragment.getResource();

    for (IResource resource : folder.members()) {
      final IPath path = resource.getFullPath();

      // Only .ucls files directly inside the package folder are moved, each keeping its file name.
      if (path.getFileExtension() != null && path.getFileExtension().equals("ucls")) {
        final DiagramHandle diagramHandle = diagramManager.diagramHandle(resource.getFullPath());
        if (diagramHandle == null) {
          continue; // an unreadable diagram has no handle
        }

        change.add(new DiagramChange(diagramHandle, packagePath.append(diagramHandle.path().lastSegment())));
      }
    }

    // getAllTypes includes nested types. Each keeps its project and file name, and its old package
    // prefix is cut by length: with old a.b and new x.y, a.b.C becomes x.y.C.
    for (ICompilationUnit compilationUnit : packageFragment.getCompilationUnits()) {
      for (IType type : compilationUnit.getAllTypes()) {
        final IClassifierHandle typeHandle = (IClassifierHandle) languageElementHandle(type);

        if (typeHandle != null) {
          change.add(
            new JavaElementHandleChange(
              typeHandle, typeHandle.identifier().projectName(),
              newPackageName + typeHandle.identifier().qualifiedName().substring(oldPackageName.length()),
              packagePath.append(typeHandle.identifier().path().lastSegment())));
        }
      }
    }

    return change;
  }

  // A package root rename potentially affects the location of many packages and diagrams.
  private Change createPackageFragmentRootChange() {
    final IPackageFragmentRoot packageFragmentRoot = (IPackageFragmentRoot) element;
    final ILanguageElementHandle handle = languageElementHandle(packageFragmentRoot);
    final CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Package Root Rename");

    if (handle != null) {
      // Only the text after the last '/' is replaced; with no '/', index is -1 and the whole name
      // becomes the new name. Example: p/src renamed to lib gives p/lib.
      final int index = handle.identifier().qualifiedName().lastIndexOf('/');
      final String qualifiedName =
        handle.identifier().qualifiedName().substring(0, index + 1) + getArguments().getNewName();
      change.add(new JavaElementHandleChange(handle, handle.identifier().projectName(), qualifiedName, null));
    }

    // An archive root only renames its handle; no diagram or file paths move.
    if (packageFragmentRoot.isArchive()) {
      return change;
    }

    final IPath sourcePath = packageFragmentRoot.getPath();
    // Example: /p/src renamed to lib gives /p/lib.
    final IPath destinationPath = sourcePath.removeLastSegments(1).append(getArguments().getNewName());

    updateDiagramPathPrefixes(change, sourcePath, destinationPath);

    updateElementPathPrefixes(change, sourcePath, destinationPath);

    return change;
  }

  // A project name change affects the path of all declared and referenced types.
  private Change createJavaProjectChange() {
    final IJavaProject javaProject = (IJavaProject) element;
    final IPath sourcePath = javaProject.getPath();
    // Example: /old renamed to new gives /new.
    final IPath destinationPath = sourcePath.removeLastSegments(1).append(getArguments().getNewName());
    final CompositeClassDiagramChange change = new CompositeClassDiagramChange(diagramManager, "Project Rename");

    updateDiagramPathPrefixes(change, sourcePath, destinationPath);

    updateElementPathPrefixes(change, sourcePath, destinationPath);

    for (ILanguageElementHandle handle : diagramManager.languageElementHandles("java")) {
      // Handles are matched by project name; their qualified name stays and their path gets the
      // new project prefix.
      if (handle.identifier().projectName().equals(javaProject.getElementName())) {
        change.add(
          new JavaElementHandleChange(
            handle, getArguments().getNewName(), handle.identifier().qualifiedName(),
            updatePathPrefix(handle.identifier().path(), sourcePath, destinationPath)));
      }
    }

    return change;
  }

  private void updateDiagramPathPrefixes(CompositeClassDiagramChange change, IPath sourcePath, IPath destinationPath) {
    for (DiagramHandle diagramHandle : diagramManager.diagramHandles()) {
      // Equal counts mean sourcePath is a prefix of the diagram path, so only diagrams at or under
      // it move.
      if (sourcePath.matchingFirstSegments(diagramHandle.path()) != sourcePath.segmentCount()) {
        continue;
      }

      change.add(new DiagramChange(diagramHandle, updatePathPrefix(diagramHandle.path(), sourcePath, destinationPath)));
    }
  }

  private void updateElementPathPrefixes(CompositeClassDiagramChange change, IPath sourcePath, IPath destinationPath) {
    // Each file holding element handles that lies under sourcePath gets a CompilationUnitChange to
    // its re-prefixed path.
    for (IPath path : diagramManager.languageElementHandlesByFile().keySet()) {
      if (sourcePath.matchingFirstSegments(path) != sourcePath.segmentCount()) {
        continue;
      }

      change.add(new CompilationUnitChange(path, updatePathPrefix(path, sourcePath, destinationPath)));
    }
  }

  private ILanguageElementHandle languageElementHandle(IJavaElement javaElement) {
    // Depends on identifier equality in the map; yields null when the element has no handle in the
    // model.
    final LanguageElementIdentifier identifier = factory.createIdentifier(javaElement);
    return diagramManager.languageElementHandlesByIdentifier().get(identifier);
  }

  /** Returns a path with the same segments after an old prefix, with a new prefix as its head. */
  private static IPath updatePathPrefix(IPath path, IPath oldPrefix, IPath newPrefix) {
    // Callers first check that oldPrefix leads path. Example: /p/src/a/D.ucls with old /p/src and
    // new /p/lib leaves a/D.ucls, giving /p/lib/a/D.ucls.
    final IPath postfix = path.removeFirstSegments(oldPrefix.segmentCount());

    return newPrefix.append(postfix);
  }
}
