package com.lorlatec.sapphire.modules.search;

import com.lorlatec.sapphire.servlet.BaseController;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/** Shows the steps of an indexing operation on a JSP as they happen: each step a line, flushed. */
public class IndexerOperationProgress {

	private final JspWriter out;

	public IndexerOperationProgress(JspWriter out) {
		this.out = out;
	}

	public void step(String text) throws IOException {
		BaseController.jspLiveLog(out, BaseController.escapeHtml(text));
	}
}
