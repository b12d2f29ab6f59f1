package com.normelin.uml.tests.host;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the in-host tests. The tests run in the UI thread: waiting spins the event loop, so
 * jobs that need the display (syncExec/asyncExec) go on while a test waits.
 */
public final class HostTests {

    /** Longest wait of {@link #waitForJobs()}, in milliseconds. */
    public static final long TIMEOUT = 120000;

    private HostTests() {
    }

    public static Display display() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    public static IWorkbenchPage page() {
        return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
    }

    /** Dispatches every pending UI event. */
    public static void processEvents() {
        Display display = Display.getCurrent();
        if (display != null) {
            while (display.readAndDispatch()) {
                // dispatch all
            }
        }
    }

    /** Spins the event loop until the condition holds; false on time-out. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            processEvents();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        processEvents();
        return true;
    }

    /**
     * Waits until no job runs or waits to run (resource listeners, start-up jobs) and no build is
     * scheduled (the auto-build job sleeps a moment after a change), twice in a row 100 ms apart.
     */
    public static boolean waitForJobs() {
        BooleanSupplier idle = () -> Job.getJobManager().isIdle()
                && Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
                && Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD).length == 0;
        return waitUntil(idle, TIMEOUT) && waitUntil(() -> sleep(100) && idle.getAsBoolean(), TIMEOUT);
    }

    public static IProject createProject(String name) throws CoreException {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (!project.exists()) {
            project.create(null);
        }
        project.open(null);
        return project;
    }

    /** A Java project with the source folder src, the output folder bin and the running JRE. */
    public static IJavaProject createJavaProject(String name) throws CoreException {
        IProject project = createProject(name);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] { JavaCore.NATURE_ID });
        project.setDescription(description, null);
        IJavaProject javaProject = JavaCore.create(project);
        createFolder(project.getFolder("src"));
        javaProject.setRawClasspath(new IClasspathEntry[] {
                JavaCore.newSourceEntry(project.getFullPath().append("src")),
                JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) },
                project.getFullPath().append("bin"), null);
        return javaProject;
    }

    /** Creates or overwrites a file, with its missing parent folders. */
    public static IFile createFile(IContainer container, String path, String contents) throws CoreException {
        IFile file = container.getFile(new Path(path));
        ByteArrayInputStream stream = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
        if (file.exists()) {
            file.setContents(stream, true, false, null);
        } else {
            if (file.getParent() instanceof IFolder) {
                createFolder((IFolder) file.getParent());
            }
            file.create(stream, true, null);
        }
        return file;
    }

    public static void createFolder(IFolder folder) throws CoreException {
        if (!folder.exists()) {
            if (folder.getParent() instanceof IFolder) {
                createFolder((IFolder) folder.getParent());
            }
            folder.create(true, true, null);
        }
    }

    /** Closes every editor without saving and deletes every project with its contents. */
    public static void cleanUp() throws CoreException {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
            if (window.getActivePage() != null) {
                window.getActivePage().closeAllEditors(false);
            }
        }
        processEvents();
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            project.delete(true, true, null);
        }
        waitForJobs();
    }

    private static boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
