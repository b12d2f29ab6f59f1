package com.normelin.uml.util;

import com.normelin.uml.UMLException;

/**
 * Reindents XML with a character-level state machine. Each tag starts a new line at the current
 * indent, except an end tag right after its start tag's text, so that text reads back unchanged. LF is dropped outside CDATA. Tokens inside a tag wrap once the column passes
 * maxLineLength.
 */
public class XMLFormatter
{
	public static final char LF = '\n';

	public static final int TAG_NONE = 0;
	public static final int TAG_START = 1;
	public static final int TAG_END = 2;
	public static final int TAG_CDATA = 3;
	public static final int TAG_XML = 4;
	public static final int TAG_ATTRIBUTE = 6;
	public static final int WITHIN_STRING = 7;

	private int tagState;
	/**
	 * True right after a start tag that was not closed by "/>": its text may follow.
	 */
	private boolean openElement;
	/**
	 * Offset in result where the current line begins.
	 */
	private int lastLineSeparator;
	private StringBuffer result;
	
	public static StringBuffer process(StringBuffer buffer) 
	{
		XMLFormatter formatter = new XMLFormatter();
		return formatter.format(buffer);
	}
	
	public XMLFormatter()
	{
		clearTagState();
	}
	/* 	after:
		'<' (detect start tag)
		'/' (detect end tag)
		'<?' (detect XML tag)
		'<![CDATA'l	(detect CDATA tag)
		
	 	after:
	 	'"' within attribute list (detect start of attribute value)
	 	
	 */
	
	private int maxLineLength = 120;
	private int indent = 2;
	private int currentIndent;

	private String lineSeparator;

	private StringBuffer attribute;

	private int tagState()
	{
		return tagState;
	}
	
	/**
	 * Called on '>', this flushes any pending token first. Indent grows by 2 only after an opening
	 * tag not closed by "/>" or "?>", so "<a>" indents and "<a/>" does not.
	 */
	private void setStateNone(char last)
	{
		if (tagState == TAG_ATTRIBUTE) 
		{
			if (position() > maxLineLength) 
			{
				appendLineSeparator();
				appendIndent(currentIndent + indent);
			}
			result.append(attribute);
			attribute = new StringBuffer();
		}
		
		if ((tagState == TAG_START || tagState == TAG_ATTRIBUTE) && last != '/' && last != '?')
		{
			currentIndent += indent;
			openElement = true;
		}
		tagState = TAG_NONE;
	}

	private void setStateStart()
	{
		if (tagState == TAG_ATTRIBUTE) 
		{
			if (position() > maxLineLength) 
			{
				appendLineSeparator();
				appendIndent(currentIndent + indent);
			}
			result.append(attribute);
			attribute = new StringBuffer();
		}
		else
		{
			openElement = false;
			appendLineSeparator();
			appendIndent(currentIndent);
		}
		tagState = TAG_START;
	}

	private void setStateEnd()
	{
		// Dedents before the newline so "</a>" lines up with "<a>".
		currentIndent -= indent;
		tagState = TAG_END;
		if (!openElement)
		{
			appendLineSeparator();
			appendIndent(currentIndent);
		}
		openElement = false;
	}

	private void setStateCDATA()
	{
		tagState = TAG_CDATA;
	}

	private void setStateXML()
	{
		tagState = TAG_XML;
		appendLineSeparator();
		appendIndent(currentIndent);
	}

	/**
	 * NOTE: all attributes are written to a separate buffer, which may be
	 * emitted to the result by it's length. When starting a new line, the
	 * buffer may be emitted to the result and reset.
	 */
	private void setStateAttribute()
	{
		if (tagState == TAG_START && position() > maxLineLength) 
		{
			// we have to move the attribute buffer to a new line
			appendLineSeparator();
			appendIndent(currentIndent + indent);
		}
		tagState = TAG_ATTRIBUTE;
	}

	private void setStateWithinString()
	{
		tagState = WITHIN_STRING;
	}

	private void clearTagState()
	{
		tagState = TAG_NONE;
		openElement = false;
		result = new StringBuffer();
		attribute = new StringBuffer();
		currentIndent = 0;

		lineSeparator = System.getProperty("line.separator");
	}

	private void appendLineSeparator()
	{
		// No separator is written at the very start, so the output does not begin with a blank
		// line.
		if (result.length() > 0) 
			result.append(lineSeparator);
		lastLineSeparator = result.length();
	}

	private void appendIndent(int indent)
	{
		for (int j = 0; j < indent; j++) 
		{
			result.append(' ');
		}
	}

	private int position()
	{
		// Counts the pending token too, so the wrap decision sees its length before it is written.
		return result.length() + attribute.length() - lastLineSeparator;
	}
	
	/**
	 * Resets all state, so one instance can format several buffers. A '>' outside a tag, or a '"'
	 * outside a tag's attributes, throws UMLException.
	 */
	public StringBuffer format(StringBuffer buffer)
	{
		clearTagState();
		
		// Starting with a space means the first character never sees '/' or '?' as its
		// predecessor.
		char current = ' '; // only the following char has access to result
		for (int i = 0; i < buffer.length(); i++) 
		{
			char last = current;
			current = buffer.charAt(i);
			
			// CDATA content is copied verbatim, including LF.
			if (tagState() == TAG_CDATA) 
			{
				if (current == '>') 
				{
					// Only "]]>" ends CDATA. A bare '>' inside it is plain text.
					if (buffer.substring(i-2, i-2 + "]]>".length()).equals("]]>")) 
					{
						setStateNone(last);
					}
				}
				
				result.append(current);
			}
			else 
			{
				// switch on the current character
				switch (current) 
				{
				case '<':
					if (tagState() == WITHIN_STRING)
						break;
					// look at the next character to determine tag state
					switch (buffer.charAt(i+1))
					{
					case '/':
						// no more attributes expected
						setStateEnd();
						break;
					case '!':
						if (buffer.substring(i, i + "<![CDATA[".length()).equals("<![CDATA[")) 
							setStateCDATA();
						else
							// a comment or a DOCTYPE declaration: kept on its own line, like "<?"
							setStateXML();
						break;
					case '?':
						setStateXML();
						break;
					default:
						setStateStart();
					}
					break;
				case '>':
					if (tagState() == WITHIN_STRING)
						break;
					switch (tagState()) 
					{
					case TAG_START:
					case TAG_END:
					case TAG_XML:
					case TAG_ATTRIBUTE:
						setStateNone(last);
						break;
					default:
						throw new UMLException("Found '>' when not within tag: " + buffer.substring(Math.max(0, i - 10), Math.min(buffer.length(), i + 10)));
					}
					break;
					
				case '"':
					// if within an XML declaration, don't worry about strings, 
					// which shouldn't have newlines anyways.
					if (tagState() == TAG_XML)
						break;
					
					// if starting a string, or at a tag name, switch states.
					if (tagState() == TAG_ATTRIBUTE)
						setStateWithinString();
					else if (tagState() == WITHIN_STRING)
						setStateAttribute();
					else
						throw new UMLException("Illegal state (" + tagState() + ") when finding '\"': " + buffer.substring(Math.max(0, i - 10), Math.min(buffer.length(), i + 10)));
					
					break;
					
				default:
					// pad the currently open tag with a space, start a new attribute
					switch (tagState()) 
					{
					// Every space-separated token of a tag, the tag name included, collects in the
					// attribute buffer. The space that ends a token flushes it and may wrap the
					// line.
					case TAG_START:
						if (current == ' ')
							break;
						setStateAttribute();
						break;
					case TAG_ATTRIBUTE:
						if (current == ' ') 
							setStateStart();
						break;
					}
				}
				
				// append the current character to the buffer, unless it's a LF 
				// (we strip those)
				if (tagState() == TAG_ATTRIBUTE || tagState() == WITHIN_STRING) 
				{
					if (current != LF)
						attribute.append(current);
				}
				else if (current != LF)
					result.append(current);
			}
		}
		
		return result;
	}
}
