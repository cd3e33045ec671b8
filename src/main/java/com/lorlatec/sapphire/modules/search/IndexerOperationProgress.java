package com.lorlatec.sapphire.modules.search;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/** Shows the steps of an indexing operation on a JSP as they happen: each step a line, flushed. */
public class IndexerOperationProgress {

	private final JspWriter out;

	public IndexerOperationProgress(JspWriter out) {
		this.out = out;
	}

	public void step(String text) throws IOException {
		out.println(text.replace("&", "&amp;").replace("<", "&lt;") + "<br/>");
		out.flush();
	}
}
