/*
 * A diagram handle for tests that keeps its diagram in memory. The persisted form is the Diagram
 * object itself, so marshal and unmarshal pass it through unchanged and connect and disconnect do
 * nothing. The static factory builds proxy language element handles that answer identifier,
 * diagrams and the Object methods, and throw on anything else.
 */
package com.normelin.uml.model;

import com.normelin.uml.model.diagram.Diagram;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Path;

/**
 * Diagram handle of a plain Diagram without file, factory or manager, and a handle stub for
 * language elements.
 */
public class TestDiagramHandle extends DiagramHandle<Diagram> {

    public TestDiagramHandle() {
        super(null, null, new Path("/project/test.diagram"));
    }

    @Override
    protected Diagram createDiagram() {
        return new Diagram(this);
    }

    @Override
    protected Diagram unmarshal(Object persistedDiagram) {
        // The cast holds because marshal hands back the Diagram itself, the one type
        // persistedTypes lists.
        return (Diagram) persistedDiagram;
    }

    @Override
    protected Object marshal(Diagram diagram) {
        return diagram;
    }

    @Override
    protected void connect(Object persistedDiagram) {
    }

    @Override
    protected void disconnect(Object persistedDiagram) {
    }

    @Override
    protected Class<?>[] persistedTypes() {
        return new Class<?>[] { Diagram.class };
    }

    /**
     * A language element handle answering identifier() and diagrams() only.
     */
    public static ILanguageElementHandle languageElementHandle(String qualifiedName) {
        final LanguageElementIdentifier identifier = new LanguageElementIdentifier(null, "project", qualifiedName,
                new Path("/project/" + qualifiedName + ".java"));
        // The same set is returned on every diagrams() call, so entries added to it stay visible
        // later; ModelCommandTest checks its content after the handle adds and removes the
        // element.
        final Set<DiagramHandle<?>> diagrams = new HashSet<DiagramHandle<?>>();
        return (ILanguageElementHandle) Proxy.newProxyInstance(TestDiagramHandle.class.getClassLoader(),
                new Class<?>[] { ILanguageElementHandle.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "identifier":
                        return identifier;
                    case "diagrams":
                        return diagrams;
                    case "hashCode":
                        // Identity-based hashCode and equals let the proxy sit in hash sets; two
                        // proxies made for the same qualified name are not equal.
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return qualifiedName;
                    default:
                        // Any other interface method fails loudly with its name, so a test that
                        // needs more from the stub shows up at once.
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
