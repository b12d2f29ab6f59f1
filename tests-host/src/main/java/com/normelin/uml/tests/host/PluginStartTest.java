/*
 * Checks the start-up wiring in two ways. The first test uses the manager that FeatureActivator
 * holds and its factories. The second builds a fresh HandleManager, whose init schedules a startup
 * job that looks through the workspace for diagram files. Handles are read only after
 * joinStartupJob, so they reflect what the scan found. The count of two expects only the empty and
 * the saved diagram to be readable.
 */
package com.normelin.uml.tests.host;

import static com.normelin.uml.tests.host.HostTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.normelin.uml.FeatureActivator;
import com.normelin.uml.UMLException;
import com.normelin.uml.cls.Activator;
import com.normelin.uml.cls.model.ClassDiagram;
import com.normelin.uml.cls.model.ClassDiagramFactory;
import com.normelin.uml.cls.model.ClassDiagramHandle;
import com.normelin.uml.java.JavaElementFactory;
import com.normelin.uml.model.HandleManager;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;

/**
 * Job 1: the plug-ins start. The core activator builds the HandleManager, whose startup job finds
 * the diagram files of the workspace, and registers the resource listener; the class-diagram
 * activator builds the class-diagram factory, which the manager knows for the ucls extension.
 */
public class PluginStartTest {

    @Test
    public void activatorsBuildManagerListenerAndFactories() throws Exception {
        HandleManager manager = FeatureActivator.manager();
        // Diagram factories are keyed by the bare extension, without a dot.
        assertTrue(manager.diagramFactories().get("ucls") instanceof ClassDiagramFactory);
        assertTrue(Activator.instance().diagramFactory() instanceof ClassDiagramFactory);
        assertTrue(manager.getFactory(JavaElementFactory.TYPE) instanceof JavaElementFactory);
        try {
            // A txt path has no diagram factory, so addDiagram must throw a UMLException whose
            // message names ucls.
            manager.addDiagram(new Path("/start/notes.txt"), true);
            fail("no diagram factory for txt");
        } catch (UMLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("ucls"));
        }
        // the listener is registered: a new diagram file gets its handle at once
        IFile file = createFile(createProject("start"), "new.ucls", "");
        assertTrue(manager.diagramHandle(file.getFullPath()) instanceof ClassDiagramHandle);
    }

    @Test
    public void startupJobFindsDiagramFilesAndSkipsUnreadableOnes() throws Exception {
        IProject project = createProject("startup");
        IFile empty = createFile(project, "empty.ucls", "");
        // A file two folders deep checks that the scan goes below the project root.
        IFile saved = createFile(project, "sub/folder/saved.ucls", diagram("startup"));
        // broken.ucls is not well-formed XML, so it must be skipped without a handle.
        IFile broken = createFile(project, "broken.ucls", "<class-diagram><unclosed");
        IFile other = createFile(project, "notes.txt", "");

        // A new manager is used rather than FeatureActivator's, so the handles read below come
        // only from this manager's own startup job.
        HandleManager manager = new HandleManager();
        manager.init();
        // find(null) returns every job the job manager knows. The job is matched by name before
        // the join, so it must have been scheduled by init itself.
        assertTrue("startup job scheduled", Arrays.stream(Job.getJobManager().find(null))
                .anyMatch(job -> "Initializing UML Designer".equals(job.getName())));
        manager.joinStartupJob();

        assertTrue(manager.diagramHandle(empty.getFullPath()).diagram() instanceof ClassDiagram);
        // diagram("startup") names no types, so the saved file loads as a diagram with no nodes.
        assertTrue(manager.diagramHandle(saved.getFullPath()).diagram().nodes().isEmpty());
        assertNull(manager.diagramHandle(broken.getFullPath()));
        assertNull(manager.diagramHandle(other.getFullPath()));
        // Only the empty and the saved file get handles; the broken diagram and the txt file add
        // none.
        assertEquals(2, manager.diagramHandles().size());
    }
}
