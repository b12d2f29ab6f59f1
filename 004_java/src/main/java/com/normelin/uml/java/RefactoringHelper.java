/*
 * Static helpers for Java refactorings that keep the plugin's diagrams and tracked elements in
 * step with workspace moves. The update methods scan every diagram, or every file with tracked
 * element handles, held by the FeatureActivator manager. For each path under the old prefix they
 * add a DiagramChange or CompilationUnitChange carrying the re-rooted path to the shared composite
 * change. needsRefactoring decides whether a Java element has tracked handles and so must take
 * part in such a change.
 */
package com.normelin.uml.java;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.cls.java.CompilationUnitChange;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.ILanguageElementFactory;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.LanguageHelper;
import com.normelin.uml.model.impl.CompositeClassDiagramChange;
import com.normelin.uml.model.impl.DiagramChange;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;

public final class RefactoringHelper {

    @SuppressWarnings("restriction")
    public static ILanguageElementHandle getLanguageElementHandle(final IJavaElement javaElement) {
        IJavaElement actualJavaElement;
        // In JDT the parent of a field or method is its declaring type, so handles are looked up
        // for that type rather than the member.
        if ((javaElement instanceof IField) || (javaElement instanceof IMethod)) {
            actualJavaElement = javaElement.getParent();
        } else {
            actualJavaElement = javaElement;
        }

        ILanguageElementFactory factory = FeatureActivator.manager().getFactory("java");
        return LanguageHelper.getLanguageElementHandle(actualJavaElement, factory);
    }

    public static void updateDiagramPathPrefixes(CompositeClassDiagramChange change, IPath oldPathPrefix, IPath newPathPrefix) {
        Collection<DiagramHandle> diagrams = FeatureActivator.manager().diagramHandles();
        for (DiagramHandle diagram : diagrams) {
            IPath diagramPath = diagram.path();
            // does the diagram's path match the package path prefix?
            if (oldPathPrefix.matchingFirstSegments(diagramPath) == oldPathPrefix.segmentCount()) {
                change.add(new DiagramChange(diagram, updatePathPrefix(diagramPath, oldPathPrefix, newPathPrefix)));
            }
        }
    }

    public static void updateElementPathPrefixes(CompositeClassDiagramChange change, IPath oldPathPrefix, IPath newPathPrefix) {
        Set<IPath> elementPaths = FeatureActivator.manager().languageElementHandlesByFile().keySet();
        for (IPath elementPath : elementPaths) {
            // does the element's path match the package path prefix?
            if (oldPathPrefix.matchingFirstSegments(elementPath) == oldPathPrefix.segmentCount()) {
                change.add(new CompilationUnitChange(elementPath, updatePathPrefix(elementPath, oldPathPrefix, newPathPrefix)));
            }
        }
    }

    /**
     * Keeps the segments after the old prefix and appends them to the new one: /p/src/a/b/X.java
     * with old /p/src/a and new /p/src/c drops three segments to b/X.java and gives
     * /p/src/c/b/X.java.
     */
    public static IPath updatePathPrefix(IPath path, IPath oldPathPrefix, IPath newPathPrefix) {
        IPath postfix = path.removeFirstSegments(oldPathPrefix.segmentCount());
        return newPathPrefix.append(postfix);
    }

    public static boolean needsRefactoring(IJavaElement element) {
        // Elements without a workspace resource have no file path to look up handles for, so they
        // never need refactoring.
        if (element.getResource() == null) {
            return false;
        }
        Set<ILanguageElementHandle> localHandles = FeatureActivator.manager()
                .languageElementHandles(element.getResource().getFullPath());
        // Null means the manager tracks no handles for this element's file.
        if (localHandles == null) {
            return false;
        } else if (element instanceof ICompilationUnit) {
            // A compilation unit only needs some tracked handle in its file; other elements need a
            // handle of their own or of their declaring type.
            return true;
        } else {
            ILanguageElementHandle remoteHandle = RefactoringHelper.getLanguageElementHandle(element);
            return remoteHandle != null;
        }
    }

    private RefactoringHelper() {
    }

}
