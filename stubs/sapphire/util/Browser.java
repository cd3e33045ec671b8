/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

import javax.servlet.http.HttpServletRequest;

/** The kind of browser that sent a request, from its User-Agent header. */
public class Browser {

	private final String userAgent;

	public Browser(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		userAgent = agent == null ? "" : agent;
	}

	public String getName() {
		if (userAgent.contains("Edg/")) return "edge";
		if (userAgent.contains("Chrome/")) return "chrome";
		if (userAgent.contains("Firefox/")) return "firefox";
		if (userAgent.contains("Safari/")) return "safari";
		if (userAgent.contains("MSIE") || userAgent.contains("Trident/")) return "ie";
		return "other";
	}
}
