/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.servlet;

import javax.servlet.http.HttpServletRequest;

/** The properties of a request, kept in its "RequestContext" attribute. */
public class RequestContext {

	private final HttpServletRequest request;

	public RequestContext(HttpServletRequest request) {
		this.request = request;
	}

	/** A request parameter, "" when absent. */
	public String getProperty(String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}
}
