package com.normelin.uml.editor;

import org.eclipse.jface.action.MenuManager;

/**
 * A subclass of MenuManager that allows for sorted collecions to use them.
 *
 */
@SuppressWarnings("restriction")
public class ComparableMenuManager extends MenuManager implements Comparable<MenuManager>
{
	public ComparableMenuManager()
	{
		super();
	}

	public ComparableMenuManager(String text)
	{
		super(text);
	}

	public ComparableMenuManager(String text, String id)
	{
		super(text, id);
	}

	/**
	 * Orders menus by their text, case-sensitively. Both menu texts must be non-null.
	 */
	@Override
	public int compareTo(MenuManager o)
	{
		return this.getMenuText().compareTo(o.getMenuText());
	}

	
}
