/*
 * Calls detachFromElement on each persisted element it visits, returning true for every one.
 */
package com.normelin.uml.model.persistence;

import com.normelin.uml.util.collection.GenericVisitor;

public class DisconnectFromHandlesVisitor extends GenericVisitor<IPersistedElement>
{
	@Override
	protected boolean doVisit(IPersistedElement persisted)
	{
		persisted.detachFromElement();
		return true;
	}
}
