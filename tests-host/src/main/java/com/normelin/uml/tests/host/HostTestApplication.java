/*
 * Runs the bundle's JUnit tests inside a live IDE workbench and turns their outcome into the
 * application's exit code. start creates the display and blocks in the workbench loop; the
 * advisor's postStartup queues runTestsAndClose, which waits for jobs, runs the tests and closes
 * the workbench, so that the loop ends and start returns. The exitCode field is written in the UI
 * thread by runTestsAndClose and read by start only after the loop has ended. stop can end the run
 * early by closing the workbench on its display thread.
 */
package com.normelin.uml.tests.host;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The in-host test application: starts the IDE workbench (the IDE's own advisor, so the host is the one
 * users get), runs every JUnit 4 class of this bundle whose name ends in "Test" in the UI thread once the
 * workbench is up and its start-up jobs are done, cleans up after each (HostTests.cleanUp()), prints
 * "N passed, N failed" and closes the workbench.
 * The application's exit code is 0 when every test passed, 1 otherwise.
 * The system property host.tests (a regular expression) selects test classes by qualified name.
 */
public class HostTestApplication implements IApplication {

    /**
     * Starts as 1, so a run that throws before runTests returns still exits as a failure.
     */
    private int exitCode = 1;

    public Object start(IApplicationContext context) throws Exception {
        Display display = PlatformUI.createDisplay();
        try {
            PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
                @Override
                public void postStartup() {
                    super.postStartup();
                    // Queued with asyncExec so that the tests run once postStartup has returned
                    // and the event loop dispatches, rather than blocking start-up.
                    Display.getCurrent().asyncExec(HostTestApplication.this::runTestsAndClose);
                }
            });
        } finally {
            display.dispose();
        }
        // A non-zero code is boxed and returned as the exit object, and 0 maps to EXIT_OK.
        return exitCode == 0 ? IApplication.EXIT_OK : Integer.valueOf(exitCode);
    }

    public void stop() {
        if (!PlatformUI.isWorkbenchRunning()) {
            return;
        }
        IWorkbench workbench = PlatformUI.getWorkbench();
        // syncExec runs close on the display thread, since stop may be called from another thread.
        workbench.getDisplay().syncExec(() -> workbench.close());
    }

    private void runTestsAndClose() {
        try {
            HostTests.waitForJobs();
            exitCode = runTests();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
            // Prints the usual summary line so that a thrown error still reads as one failure,
            // while exitCode stays 1.
            System.out.println("0 passed, 1 failed");
        } finally {
            // Closing the workbench, even after an error, is what lets createAndRunWorkbench
            // return to start.
            IWorkbench workbench = PlatformUI.getWorkbench();
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                if (window.getActivePage() != null) {
                    window.getActivePage().closeAllEditors(false);
                }
            }
            workbench.close();
        }
    }

    private int runTests() {
        Bundle bundle = FrameworkUtil.getBundle(HostTestApplication.class);
        Pattern filter = Pattern.compile(System.getProperty("host.tests", ".*"));
        List<Class<?>> classes = new ArrayList<>();
        int loadFailures = 0;
        for (String name : testClassNames(bundle)) {
            // find accepts a partial match, so "Diagram" selects com.x.ClassDiagramTest, and the
            // default ".*" selects all.
            if (!filter.matcher(name).find()) {
                continue;
            }
            try {
                classes.add(bundle.loadClass(name));
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("FAILED to load " + name + ": " + e);
                loadFailures++;
            }
        }
        // An empty selection exits with 1, so a filter that matches nothing does not pass.
        if (classes.isEmpty() && loadFailures == 0) {
            System.out.println("no test class matches " + filter.pattern() + " in " + bundle.getSymbolicName());
            System.out.println("0 passed, 0 failed");
            return 1;
        }
        JUnitCore junit = new JUnitCore();
        junit.addListener(new RunListener() {
            @Override
            public void testStarted(Description description) {
                System.out.println("test " + description.getClassName() + "." + description.getMethodName());
            }

            @Override
            public void testFinished(Description description) throws Exception {
                // Called after each test method, whether it passed or failed.
                HostTests.cleanUp();
            }

            @Override
            public void testFailure(Failure failure) {
                String trace = failure.getTrace();
                // Cuts the trace at the first JUnit runner frame; -1 (not found) or 0 prints it
                // whole.
                int junitFrames = trace.indexOf("\tat org.junit.runners.");
                System.out.println("FAILED " + failure.getTestHeader() + ": "
                        + (junitFrames > 0 ? trace.substring(0, junitFrames) : trace).trim());
            }
        });
        Result result = junit.run(classes.toArray(new Class<?>[0]));
        int failed = result.getFailureCount() + loadFailures;
        int skipped = result.getIgnoreCount() + result.getAssumptionFailureCount();
        // The run count includes failures and assumption failures, so 10 run, 2 failed and 1
        // assumption failure give 7 passed.
        int passed = result.getRunCount() - result.getFailureCount() - result.getAssumptionFailureCount();
        System.out.println(passed + " passed, " + failed + " failed" + (skipped > 0 ? ", " + skipped + " skipped" : ""));
        return failed == 0 ? 0 : 1;
    }

    private static List<String> testClassNames(Bundle bundle) {
        List<String> names = new ArrayList<>();
        Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
        while (entries != null && entries.hasMoreElements()) {
            String path = entries.nextElement().getPath();
            // Skips nested and anonymous classes, whose names contain $.
            if (!path.contains("$")) {
                // "/p/ATest.class" becomes "p.ATest" by dropping the leading slash and the suffix.
                names.add(path.substring(1, path.length() - ".class".length()).replace('/', '.'));
            }
        }
        Collections.sort(names);
        return names;
    }
}
