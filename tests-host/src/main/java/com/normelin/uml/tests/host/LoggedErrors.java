package com.normelin.uml.tests.host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Records the errors the platform logs (unhandled event loop exceptions, failed parts) from its
 * creation until {@link #close()}.
 */
final class LoggedErrors implements ILogListener, AutoCloseable {

    private final List<IStatus> errors = new ArrayList<IStatus>();

    LoggedErrors() {
        Platform.addLogListener(this);
    }

    public synchronized void logging(IStatus status, String plugin) {
        if (status.matches(IStatus.ERROR)) {
            errors.add(status);
        }
    }

    /** The exceptions of the logged errors that are not of the expected kind, as text. */
    synchronized String unexpected(Class<?> expected) {
        StringBuilder result = new StringBuilder();
        for (IStatus status : errors) {
            if (!expected.isInstance(status.getException())) {
                result.append(status.getMessage()).append(": ").append(status.getException()).append('\n');
            }
        }
        return result.toString();
    }

    public void close() {
        Platform.removeLogListener(this);
    }
}
