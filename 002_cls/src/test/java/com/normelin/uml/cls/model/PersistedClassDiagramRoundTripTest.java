package com.normelin.uml.cls.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.normelin.uml.cls.model.persistence.PersistedAssociation;
import com.normelin.uml.cls.model.persistence.PersistedAttribute;
import com.normelin.uml.cls.model.persistence.PersistedClass;
import com.normelin.uml.cls.model.persistence.PersistedClassDiagram;
import com.normelin.uml.cls.model.persistence.PersistedGeneralization;
import com.normelin.uml.cls.model.persistence.PersistedInterface;
import com.normelin.uml.cls.model.persistence.PersistedMultiplicity;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipEnd;
import com.normelin.uml.cls.model.persistence.PersistedRelationshipNode;
import com.normelin.uml.controller.action.ImageType;
import com.normelin.uml.model.diagram.Node;
import com.normelin.uml.model.persistence.PersistedConnection;
import com.normelin.uml.util.XMLFormatter;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/**
 * A persisted class diagram written and read with the XStream set-up and the formatting of
 * ClassDiagramHandle comes back with the same nodes, positions, options, relationships and
 * bendpoints.
 */
public class PersistedClassDiagramRoundTripTest {

	@Test
	public void roundTripKeepsDiagram() {
		PersistedClassDiagram diagram = new PersistedClassDiagram();
		diagram.setVersion("1.0.0");
		diagram.setShowIcons(false);
		diagram.setAutomaticImage(ImageType.PNG);
		diagram.setAddDependencies(true);
		diagram.setAddNestingRelationships(false);
		ClassifierDisplayOptions classifierOptions = new ClassifierDisplayOptions();
		classifierOptions.setShowPackageName(true);
		classifierOptions.attributeFilter().setShowPrivate(false);
		diagram.setClassifierDisplayOptions(classifierOptions);
		AssociationDisplayOptions associationOptions = new AssociationDisplayOptions();
		associationOptions.setShowMultiplicity(false);
		diagram.setAssociationDisplayOptions(associationOptions);

		PersistedClass a = node(new PersistedClass(), "p.A", new Rectangle(10, 20, 150, 80));
		a.setSelfConnectionCorner(Node.Corner.BOTTOM_LEFT);
		ClassifierDisplayOptions nodeOptions = new ClassifierDisplayOptions();
		nodeOptions.setAutoSize(false);
		a.setDisplayOptions(nodeOptions);
		diagram.addNode(a);
		diagram.addNode(node(new PersistedInterface(), "p.I", new Rectangle(300, 20, 120, 60)));

		PersistedGeneralization generalization = new PersistedGeneralization();
		end(generalization.sourceEnd(), "p.A");
		end(generalization.targetEnd(), "p.I");
		generalization.setBendpoints(Arrays.asList(new Point(200, 50), new Point(250, 40)));
		diagram.addConnection(generalization);

		PersistedAssociation association = new PersistedAssociation();
		end(association.sourceEnd(), "p.A");
		end(association.targetEnd(), "p.I");
		association.targetEnd().setNavigable(true);
		PersistedAttribute attribute = new PersistedAttribute();
		attribute.setName("items");
		attribute.setPosition(new Rectangle(160, 30, 40, 15));
		association.sourceEnd().setAttribute(attribute);
		PersistedMultiplicity multiplicity = new PersistedMultiplicity();
		multiplicity.setMinimum("0");
		multiplicity.setMaximum("*");
		multiplicity.setPosition(new Rectangle(160, 50, 20, 15));
		association.sourceEnd().setMultiplicity(multiplicity);
		association.setDisplayOptions(associationOptions.clone());
		diagram.addConnection(association);

		// Written as ClassDiagramHandle saves, then read as it opens a file.
		XStream xstream = new ClassDiagramHandle(null, null, new Path("/project/d.ucls")).xstream();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append(xstream.toXML(diagram));
		String formatted = XMLFormatter.process(xml).toString();
		PersistedClassDiagram read = (PersistedClassDiagram) xstream.fromXML(formatted);

		assertEquals("1.0.0", read.version());
		assertEquals(Boolean.FALSE, read.showIcons());
		assertEquals(ImageType.PNG, read.automaticImage());
		assertEquals(Boolean.TRUE, read.addDependencies());
		assertEquals(Boolean.FALSE, read.addNestingRelationships());
		assertNull(read.addGeneralizations());
		assertTrue(read.classifierDisplayOptions().showPackageName());
		assertFalse(read.classifierDisplayOptions().attributeFilter().showPrivate());
		assertTrue(read.classifierDisplayOptions().attributeFilter().showPublic());
		assertFalse(read.associationDisplayOptions().showMultiplicity());

		assertEquals(2, read.nodes().size());
		PersistedRelationshipNode readA = read.nodes().get(0);
		assertTrue(readA instanceof PersistedClass);
		assertTrue(read.nodes().get(1) instanceof PersistedInterface);
		assertEquals("p.A", readA.qualifiedName());
		assertEquals("project", readA.projectName());
		assertEquals("java", readA.language());
		assertEquals("/project/src/p/A.java", readA.fileName());
		assertEquals(new Rectangle(10, 20, 150, 80), readA.position());
		assertEquals(Node.Corner.BOTTOM_LEFT, readA.selfConnectionCorner());
		assertFalse(((PersistedClass) readA).classifierDisplayOptions().autoSize());
		assertEquals(new Rectangle(300, 20, 120, 60), read.nodes().get(1).position());

		List<PersistedConnection> connections = new ArrayList<PersistedConnection>(read.connections());
		assertEquals(2, connections.size());
		PersistedGeneralization readGeneralization = (PersistedGeneralization) connections.get(0);
		assertEquals("p.A", readGeneralization.sourceEnd().name());
		assertEquals("p.I", readGeneralization.targetEnd().name());
		assertEquals(Arrays.asList(new Point(200, 50), new Point(250, 40)), readGeneralization.bendpoints());

		PersistedAssociation readAssociation = (PersistedAssociation) connections.get(1);
		assertTrue(readAssociation.bendpoints().isEmpty());
		assertFalse(readAssociation.sourceEnd().isNavigable());
		assertTrue(readAssociation.targetEnd().isNavigable());
		assertEquals("items", readAssociation.sourceEnd().attribute().name());
		assertEquals(new Rectangle(160, 30, 40, 15), readAssociation.sourceEnd().attribute().position());
		assertEquals("0", readAssociation.sourceEnd().multiplicity().minimum());
		assertEquals("*", readAssociation.sourceEnd().multiplicity().maximum());
		assertEquals(new Rectangle(160, 50, 20, 15), readAssociation.sourceEnd().multiplicity().position());
		assertNull(readAssociation.targetEnd().attribute());
		assertFalse(readAssociation.associationDisplayOptions().showMultiplicity());
	}

	private static <N extends PersistedRelationshipNode> N node(N node, String qualifiedName, Rectangle position) {
		node.setLanguage("java");
		node.setQualifiedName(qualifiedName);
		node.setProjectName("project");
		node.setFileName("/project/src/" + qualifiedName.replace('.', '/') + ".java");
		node.setPosition(position);
		return node;
	}

	private static void end(PersistedRelationshipEnd end, String qualifiedName) {
		end.setProjectName("project");
		end.setName(qualifiedName);
		end.setFileName("/project/src/" + qualifiedName.replace('.', '/') + ".java");
	}
}
