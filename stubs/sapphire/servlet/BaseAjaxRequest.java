/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sapphire.accessor.ConnectionProcessor;
import sapphire.util.HttpUtil;

/** An ajax request that the host's web face (rc?command=ajax) runs for the logged on session. */
public abstract class BaseAjaxRequest {

	private HttpServletRequest request;
	private HttpServletResponse response;

	public abstract void processRequest(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws ServletException;

	void init(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/** The session's connection id, from the logon cookie. */
	protected String getConnectionId() {
		return new HttpUtil(request, response).getCookieValue(RequestController.CONNECTION_COOKIE);
	}

	protected ConnectionProcessor getConnectionProcessor() {
		return new ConnectionProcessor(getConnectionId());
	}

	protected void print(String text) throws IOException {
		response.getWriter().print(text);
	}
}
