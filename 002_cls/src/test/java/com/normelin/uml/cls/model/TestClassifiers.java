/*
 * Builds classifier handles as dynamic proxies backed by local state, and class or interface nodes
 * for them in a ClassDiagram created with null. The handle method fixes an identifier in project
 * "project" with a path derived from the qualified name. It also fills an attribute list from name
 * and type pairs and answers a fixed set of method names. The add method wraps a handle in a node
 * and adds it to the diagram, and association builds an unattached one-way association.
 */
package com.normelin.uml.cls.model;

import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.AttributeList;
import com.normelin.uml.model.DiagramHandle;
import com.normelin.uml.model.IClassifierHandle;
import com.normelin.uml.model.LanguageElementIdentifier;
import com.normelin.uml.model.LanguageElementType;
import com.normelin.uml.model.OperationList;
import com.normelin.uml.model.event.EventListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Path;

/**
 * Classifier handles without workspace (proxies answering what the class-diagram model reads) and
 * nodes of them in a class diagram without file.
 */
public class TestClassifiers {

	public final ClassDiagram diagram = new ClassDiagram(null);

	/**
	 * A bound handle of the given kind with the attributes (name, type name pairs) and super
	 * classifiers.
	 */
	public static IClassifierHandle handle(String qualifiedName, LanguageElementType type, final List<IClassifierHandle> supers,
			String... attributes) {
		// For p.A the path is /project/src/p/A.java: dots become slashes under /project/src/, and
		// .java is appended.
		final LanguageElementIdentifier identifier = new LanguageElementIdentifier(null, "project", qualifiedName,
				new Path("/project/src/" + qualifiedName.replace('.', '/') + ".java"));
		final Set<DiagramHandle<?>> diagrams = new HashSet<DiagramHandle<?>>();
		final Set<EventListener> listeners = new HashSet<EventListener>();
		final AttributeList attributeList = new AttributeList(null);
		final OperationList operationList = new OperationList(null);
		// Strings are read as name then type; with an odd count the last name has no type and is
		// dropped, so three strings give one attribute.
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			Attribute attribute = new Attribute(null);
			attribute.setName(attributes[i]);
			attribute.setTypeName(attributes[i + 1]);
			attributeList.add(attribute);
		}
		return (IClassifierHandle) Proxy.newProxyInstance(TestClassifiers.class.getClassLoader(),
				new Class<?>[] { IClassifierHandle.class }, (proxy, method, args) -> {
					// Dispatches on the method name alone, so overloads share an answer; any
					// unlisted method gets null, which makes the proxy throw NullPointerException
					// if that method returns a primitive.
					switch (method.getName()) {
					case "identifier":
						return identifier;
					case "diagrams":
						return diagrams;
					case "getType":
						return type;
					case "attributes":
						return attributeList;
					case "attribute":
						// Looks names up in the live list, so attributes that tests add or clear
						// later are found or missed accordingly.
						return attributeList.find((String) args[0]);
					case "operations":
						return operationList;
					case "getSuperClassifiers":
						// A null supers list is answered with a new empty list on each call.
						return supers == null ? new ArrayList<IClassifierHandle>() : supers;
					case "hasLanguageElement":
						return true;
					case "isBinary":
						return false;
					case "addListener":
						listeners.add((EventListener) args[0]);
						return null;
					case "removeListener":
						listeners.remove(args[0]);
						return null;
					case "hashCode":
						// Identity hashCode and equals make two handles equal only when they are
						// the same proxy, even if their qualified names match.
						return System.identityHashCode(proxy);
					case "equals":
						return proxy == args[0];
					case "toString":
						return qualifiedName;
					default:
						return null;
					}
				});
	}

	/**
	 * Shortcut for a CLASS handle with no super classifiers.
	 */
	public static IClassifierHandle handle(String qualifiedName, String... attributes) {
		return handle(qualifiedName, LanguageElementType.CLASS, null, attributes);
	}

	/**
	 * A node of the handle, added to the diagram.
	 */
	public ClassifierNode add(IClassifierHandle handle) {
		// Only INTERFACE handles get an InterfaceNode; a handle of any other type gets a
		// ClassNode.
		ClassifierNode node = handle.getType() == LanguageElementType.INTERFACE ? new InterfaceNode(handle)
				: new ClassNode(handle);
		diagram.addNode(node);
		return node;
	}

	public ClassifierNode add(String qualifiedName, String... attributes) {
		return add(handle(qualifiedName, attributes));
	}

	/**
	 * A detached association from the node's attribute of that name to the other node, navigable there.
	 */
	public static Association association(ClassifierNode from, ClassifierNode to, String attribute) {
		// The association is left unattached for the test to attach or hand on. Only the source
		// end gets an attribute node, looked up by name on the source's model, and only the target
		// end is marked navigable.
		Association association = new Association();
		association.sourceEnd().setNode(from);
		association.targetEnd().setNode(to);
		association.sourceEnd().setAttributeNode(new AttributeNode(from, from.model().attribute(attribute)));
		association.targetEnd().setNavigable(true);
		return association;
	}
}
