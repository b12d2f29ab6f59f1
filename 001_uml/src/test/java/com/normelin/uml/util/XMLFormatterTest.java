/*
 * Checks that the formatter puts the XML declaration, the doctype, a comment and each element on
 * lines of their own, and indents a child by two spaces.
 */
package com.normelin.uml.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLFormatterTest {

    @Test
    public void commentsAndDoctypeAreFormatted() {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE a><!-- diagram --><a x=\"1\"><b/></a>";
        // The formatter ends lines with the platform's line separator, so the expected text is
        // built with it and holds on any system.
        String n = System.getProperty("line.separator");
        assertEquals("<?xml version=\"1.0\"?>" + n + "<!DOCTYPE a>" + n + "<!-- diagram -->" + n + "<a x=\"1\">" + n + "  <b/>" + n + "</a>",
                XMLFormatter.process(new StringBuffer(xml)).toString());
    }
}
