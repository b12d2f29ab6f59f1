package com.normelin.uml.tests.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Proves the harness: the workbench is up, the workspace is open, editors open, Java projects build;
 * and the project's bundles, when installed, resolve.
 */
public class WorkbenchSmokeTest {

    @After
    public void cleanUp() throws Exception {
        HostTests.cleanUp();
    }

    @Test
    public void workbenchIsUpInTheResourcePerspective() {
        assertTrue(PlatformUI.isWorkbenchRunning());
        assertNotNull("tests run in the UI thread", Display.getCurrent());
        assertEquals("org.eclipse.ui.resourcePerspective", HostTests.page().getPerspective().getId());
    }

    @Test
    public void workspaceIsOpenAtTheDataFolder() throws Exception {
        File data = new File(Platform.getInstanceLocation().getURL().getFile());
        assertEquals(data.getCanonicalFile(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getCanonicalFile());
        IProject project = HostTests.createProject("smoke");
        IFile file = HostTests.createFile(project, "notes/a.txt", "hello");
        assertTrue(new File(data, "smoke/notes/a.txt").isFile());
        IEditorPart editor = IDE.openEditor(HostTests.page(), file);
        assertEquals(editor, HostTests.page().getActiveEditor());
    }

    @Test
    public void javaProjectBuilds() throws Exception {
        IJavaProject project = HostTests.createJavaProject("smokejava");
        HostTests.createFile(project.getProject(), "src/p/A.java", "package p;\npublic class A { java.util.List<String> names; }\n");
        assertTrue(HostTests.waitForJobs());
        IMarker[] problems = project.getProject().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
        for (IMarker problem : problems) {
            assertFalse(String.valueOf(problem.getAttribute(IMarker.MESSAGE)),
                    problem.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR);
        }
        assertTrue(project.getProject().getFile("bin/p/A.class").exists());
        assertNotNull(project.findType("p.A"));
    }

    @Test
    public void projectBundlesResolve() {
        String[] names = { "com.normelin.uml", "com.normelin.uml.cls", "com.normelin.uml.java" };
        int installed = 0;
        for (Bundle bundle : FrameworkUtil.getBundle(Platform.class).getBundleContext().getBundles()) {
            for (String name : names) {
                if (name.equals(bundle.getSymbolicName())) {
                    installed++;
                    assertTrue(name + " does not resolve", (bundle.getState() & (Bundle.INSTALLED | Bundle.UNINSTALLED)) == 0);
                }
            }
        }
        Assume.assumeTrue("the project's bundles are not in the host (--no-project)", installed > 0);
        assertEquals(names.length, installed);
    }
}
