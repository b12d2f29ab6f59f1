package com.normelin.uml;

/**
 * Unchecked exception of the UML plug-ins; wraps checked exceptions of the platform and the
 * language support.
 */
public class UMLException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UMLException(String message) {
        super(message);
    }

    public UMLException(Throwable cause) {
        super(cause);
    }

    public UMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
