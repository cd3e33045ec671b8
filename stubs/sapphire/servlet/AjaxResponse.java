/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The answer to an ajax request. */
public class AjaxResponse {

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	public AjaxResponse(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public String getRequestParameter(String name) {
		return request.getParameter(name);
	}

	/** Answers with the error and its reason. */
	public void setError(String message, Exception e) {
		try {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().print("Error: " + message + ". Reason: " + e);
		}
		catch (IOException ioe) {
			throw new IllegalStateException(ioe);
		}
	}
}
