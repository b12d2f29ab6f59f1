package com.normelin.uml.cls.model;

import com.normelin.uml.cls.model.RelationshipFactory.Link;
import com.normelin.uml.cls.model.command.ChangeAssociationEndCommand;
import com.normelin.uml.model.Attribute;
import com.normelin.uml.model.ILanguageElementHandle;
import com.normelin.uml.model.RelationshipCandidate;
import com.normelin.uml.model.RelationshipType;
import com.normelin.uml.model.command.RemoveConnectionCommand;
import com.normelin.uml.model.diagram.Connection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.commands.CompoundCommand;

/**
 * Keeps the relationships of a node in step with its code, by adding commands to a compound
 * command: relationships the code no longer offers go (an association that loses one of its two
 * attributes keeps the other), and associations that can become bidirectional become so.
 */
public class RelationshipHelper {

	private RelationshipHelper() {
	}

	/**
	 * The attached relationships at the node, whichever end it is, each once.
	 */
	static List<Relationship> relationships(RelationshipNode node) {
		Set<Relationship> result = new LinkedHashSet<Relationship>();
		List<Connection> connections = new ArrayList<Connection>(node.sourceConnections());
		connections.addAll(node.targetConnections());
		for (Connection connection : connections) {
			if (connection instanceof Relationship) {
				result.add((Relationship) connection);
			}
		}
		return new ArrayList<Relationship>(result);
	}

	private static boolean isBound(RelationshipNode node) {
		ILanguageElementHandle handle = node == null ? null : node.model();
		return handle != null && handle.hasLanguageElement();
	}

	private static boolean removes(CompoundCommand command, Relationship relationship) {
		for (Object current : command.getCommands()) {
			if (current instanceof RemoveConnectionCommand && ((RemoveConnectionCommand) current).connection() == relationship) {
				return true;
			}
		}
		return false;
	}

	private static boolean offers(RelationshipEnd end) {
		Set<RelationshipCandidate> candidates = end.node().factory(end.connection().type()).candidates();
		return candidates.contains(end.connection().candidate(end.type()));
	}

	/**
	 * Adds the commands that remove the relationships at the node the code no longer offers. An
	 * association whose one attribute is gone keeps the other, shown at its end only; one whose
	 * attribute has another multiplicity now shows the new one. Ends whose element is not bound
	 * are left alone.
	 */
	public static void handleDeletedRelationships(CompoundCommand command, RelationshipNode node) {
		for (Relationship relationship : relationships(node)) {
			// Between two changed types of one file, the first one's check has removed it already.
			if (removes(command, relationship)) {
				continue;
			}
			if (!(relationship instanceof Association)) {
				if (isBound(relationship.sourceEnd().node()) && !offers(relationship.sourceEnd())) {
					command.add(new RemoveConnectionCommand(relationship));
				}
				continue;
			}
			Association association = (Association) relationship;
			List<AssociationEnd> valid = new ArrayList<AssociationEnd>();
			List<AssociationEnd> invalid = new ArrayList<AssociationEnd>();
			for (AssociationEnd end : new AssociationEnd[] { association.sourceEnd(), association.targetEnd() }) {
				if (end.attributeNode() == null) {
					continue;
				}
				if (!isBound(end.node()) || offers(end)) {
					valid.add(end);
				} else {
					invalid.add(end);
				}
			}
			if (valid.isEmpty()) {
				if (!invalid.isEmpty()) {
					command.add(new RemoveConnectionCommand(association));
				}
				continue;
			}
			for (AssociationEnd end : invalid) {
				command.add(new ChangeAssociationEndCommand(end, null, null, end.isNavigable()));
				AssociationEnd opposite = end.oppositeEnd();
				command.add(new ChangeAssociationEndCommand(opposite, opposite.attributeNode(),
						opposite.multiplicityNode(), false));
			}
			for (AssociationEnd end : valid) {
				if (!invalid.contains(end.oppositeEnd()) && isBound(end.node())) {
					updateMultiplicity(command, end);
				}
			}
		}
	}

	private static void updateMultiplicity(CompoundCommand command, AssociationEnd end) {
		Link link = link(end.node(), end.oppositeEnd().node(), end.attributeNode().model().name());
		if (link == null) {
			return;
		}
		String maximum = link.many ? "*" : "1";
		MultiplicityNode multiplicityNode = end.multiplicityNode();
		if (multiplicityNode == null || !maximum.equals(multiplicityNode.multiplicity().maximum())) {
			MultiplicityNode updated = new MultiplicityNode(end, "0", maximum);
			if (multiplicityNode != null) {
				updated.setPosition(multiplicityNode.position());
			}
			command.add(new ChangeAssociationEndCommand(end, end.attributeNode(), updated, end.isNavigable()));
		}
	}

	/**
	 * The association link the code of owner offers towards target through the named attribute,
	 * or null.
	 */
	private static Link link(ClassifierNode owner, ClassifierNode target, String attributeName) {
		List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
		nodes.add(target);
		for (Link link : owner.factory(RelationshipType.ASSOCIATION).links(nodes)) {
			if (link.target == target && link.attribute.name() != null && link.attribute.name().equals(attributeName)) {
				return link;
			}
		}
		return null;
	}

	/**
	 * An attached association between owner and target that shows an attribute at target's end
	 * only, so that it can show the attribute of owner at its free end; null if there is none.
	 */
	static Association complementable(RelationshipNode owner, RelationshipNode target, Attribute attribute) {
		if (owner == target || !(owner instanceof ClassifierNode)) {
			return null;
		}
		for (Association association : ((ClassifierNode) owner).associations()) {
			AssociationEnd end = association.attributeEnd();
			if (end != null && end.node() == target && end.oppositeEnd().node() == owner) {
				return association;
			}
		}
		return null;
	}

	/**
	 * Adds the commands that make associations at the node bidirectional: two attached
	 * associations that complement each other become one, and an association whose free end's
	 * classifier now has an attribute of the other end's type shows it there.
	 */
	public static void handleBidirectionalAssociations(CompoundCommand command, RelationshipNode node) {
		if (!(node instanceof ClassifierNode)) {
			return;
		}
		List<Association> associations = ((ClassifierNode) node).associations();
		Set<Association> handled = new HashSet<Association>();
		for (Association association : associations) {
			if (handled.contains(association)) {
				continue;
			}
			for (Association other : associations) {
				if (!handled.contains(other) && association.complements(other)) {
					AssociationEnd end = association.attributeEnd();
					AssociationEnd otherEnd = other.attributeEnd();
					command.add(new RemoveConnectionCommand(other));
					command.add(new ChangeAssociationEndCommand(end, end.attributeNode(), end.multiplicityNode(), true));
					command.add(new ChangeAssociationEndCommand(end.oppositeEnd(), otherEnd.attributeNode(),
							otherEnd.multiplicityNode(), true));
					handled.add(association);
					handled.add(other);
					break;
				}
			}
		}
		Set<Attribute> taken = new HashSet<Attribute>();
		for (Association association : associations) {
			AssociationEnd end = association.attributeEnd();
			if (handled.contains(association) || end == null || end.oppositeEnd().node() == end.node()
					|| !isBound(end.oppositeEnd().node())) {
				continue;
			}
			AssociationEnd free = end.oppositeEnd();
			List<RelationshipNode> nodes = new ArrayList<RelationshipNode>();
			nodes.add(end.node());
			for (Link link : free.node().factory(RelationshipType.ASSOCIATION).links(nodes)) {
				if (link.target != end.node() || free.node().associationEnd(link.attribute) != null
						|| !taken.add(link.attribute)) {
					continue;
				}
				AttributeNode attributeNode = new AttributeNode(free.node(), link.attribute);
				MultiplicityNode multiplicityNode = new MultiplicityNode(free, "0", link.many ? "*" : "1");
				command.add(new ChangeAssociationEndCommand(free, attributeNode, multiplicityNode, true));
				command.add(new ChangeAssociationEndCommand(end, end.attributeNode(), end.multiplicityNode(), true));
				handled.add(association);
				break;
			}
		}
	}
}
