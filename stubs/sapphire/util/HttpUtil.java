/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sapphire.xml.PropertyList;

public class HttpUtil {

	private final HttpServletRequest request;

	public HttpUtil(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
	}

	/** The value of a request cookie, or null when the request has none of that name. */
	public String getCookieValue(String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) return cookie.getValue();
			}
		}
		return null;
	}

	/** The request's parameters, each under its name. */
	public static PropertyList getRequestPropertyList(HttpServletRequest request) {
		PropertyList props = new PropertyList();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			props.setProperty(name, request.getParameter(name));
		}
		return props;
	}
}
