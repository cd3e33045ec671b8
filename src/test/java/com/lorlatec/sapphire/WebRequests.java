/*
 * Drives the server's RequestController in-process, with Mockito mocks in place of a servlet
 * container. The constructor logs on with the rak file, initializes the controller with a mocked
 * ServletConfig and context, and routes the response writer into body. get builds a mocked request
 * carrying the connection cookie and parameters, and installs a JspFactory whose page context
 * returns that request and a JspWriter writing to body. It then clears body and calls service, so
 * the returned text holds only this request's output. request and jspWriter can also be used alone
 * by tests that build their own calls.
 */
package com.lorlatec.sapphire;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import sapphire.accessor.ConnectionProcessor;
import sapphire.servlet.RequestController;

/** Sends requests to the host's web face (rc) as a servlet container would, and keeps the answer. */
public class WebRequests {

	public final ServletContext context = mock(ServletContext.class);
	public final StringWriter body = new StringWriter();
	public final HttpServletResponse response = mock(HttpServletResponse.class);
	/**
	 * One controller serves the whole life of this object; its init runs once, in the constructor.
	 */
	private final RequestController rc = new RequestController();
	private final String connectionid;

	/** Logs on to the stand-in with the rak file. */
	public WebRequests() throws Exception {
		// Uses the same property and default as ConnectionDetails.REMOTEACCESSKEY.
		File rakFile = new File(System.getProperty("lims.rakfile", "home/lims.rak"));
		connectionid = new ConnectionProcessor(rakFile).getConnectionid(rakFile, "admin", "admin");
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		rc.init(config);
		// Autoflush is on, so println output reaches body immediately.
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
	}

	public String getConnectionid() {
		return connectionid;
	}

	/** A request with the parameters name, value, ... and the cookie; its attributes and session's are kept. */
	public static HttpServletRequest request(Cookie cookie, String... nameValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Values are read in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// on the last name, and a repeated name keeps its last value.
		for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		HttpServletRequest request = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(request.getMethod()).thenReturn("GET");
		// An unknown parameter gives null, as a real request does.
		when(request.getParameter(anyString())).thenAnswer(call -> params.get(call.getArgument(0)));
		when(request.getParameterNames()).thenAnswer(call -> Collections.enumeration(params.keySet()));
		// With no cookie, getCookies returns null rather than an empty array.
		when(request.getCookies()).thenReturn(cookie == null ? null : new Cookie[] { cookie });
		when(request.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
		// Attributes set during the request are stored in the map, so later getAttribute calls see
		// them.
		doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(request).setAttribute(anyString(), any());
		when(request.getSession()).thenReturn(session);
		// Session attributes share the same map under a "session." prefix; for example,
		// setAttribute("user", u) stores "session.user". The session therefore lives only as long
		// as this request object.
		when(session.getAttribute(anyString())).thenAnswer(call -> attributes.get("session." + call.getArgument(0)));
		doAnswer(call -> attributes.put("session." + call.getArgument(0), call.getArgument(1))).when(session).setAttribute(anyString(), any());
		return request;
	}

	/** A JspWriter that writes to the writer. */
	public static JspWriter jspWriter(StringWriter writer) throws Exception {
		JspWriter out = mock(JspWriter.class);
		// Only print(String) and println(String) are recorded; every other write method does
		// nothing on the mock.
		doAnswer(call -> writer.append((String) call.getArgument(0))).when(out).print(anyString());
		doAnswer(call -> writer.append((String) call.getArgument(0)).append("\n")).when(out).println(anyString());
		return out;
	}

	/** Sends rc?name=value&... with the session's cookie and gives the answer's body. */
	public String get(String... nameValues) throws Exception {
		// The connection id travels in the controller's connection cookie, so the request runs
		// under the session logged on in the constructor.
		HttpServletRequest request = request(new Cookie(RequestController.CONNECTION_COOKIE, connectionid), nameValues);
		JspWriter out = jspWriter(body);
		PageContext pageContext = mock(PageContext.class);
		when(pageContext.getRequest()).thenReturn(request);
		when(pageContext.getOut()).thenReturn(out);
		JspFactory factory = mock(JspFactory.class);
		when(factory.getPageContext(any(), any(), any(), any(), anyBoolean(), anyInt(), anyBoolean())).thenReturn(pageContext);
		// The default JspFactory is process-wide. Setting it on every call makes any code asking
		// it for a page context receive this call's request and writer.
		JspFactory.setDefaultFactory(factory);

		// body collects both JSP output and response-writer output. Clearing it first makes the
		// result hold only this request's answer.
		body.getBuffer().setLength(0);
		rc.service(request, response);
		return body.toString();
	}
}
