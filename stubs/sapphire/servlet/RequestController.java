/* Stand-in for the host's web face (the host cannot be had); see README. */
package sapphire.servlet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.json.JSONObject;

import sapphire.SapphireException;
import sapphire.accessor.ConnectionProcessor;
import sapphire.pageelements.BaseElement;
import sapphire.util.HttpUtil;
import sapphire.xml.PropertyList;

/**
 * The host's web face, mapped at /rc: command=logon opens a session on the database of the rak file
 * that the setting lims.rakfile names and sets its id in a cookie; command=ajax runs the
 * BaseAjaxRequest named by ajaxclass; command=page renders the element of a page definition of
 * rcpages.json, with the request parameters as its pagedata.
 */
public class RequestController extends HttpServlet {

	public static final String CONNECTION_COOKIE = "connectionid";

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String command = String.valueOf(request.getParameter("command"));
		try {
			if (command.equals("logon")) {
				File rakFile = new File(System.getProperty("lims.rakfile", "home/lims.rak"));
				String connectionid = new ConnectionProcessor(rakFile).getConnectionid(rakFile, request.getParameter("userid"), request.getParameter("password"));
				if (connectionid == null) throw new SapphireException("Logon failed: no user");
				response.addCookie(new Cookie(CONNECTION_COOKIE, connectionid));
				response.getWriter().print(connectionid);
			}
			else if (command.equals("ajax")) {
				BaseAjaxRequest ajaxRequest = (BaseAjaxRequest) Class.forName(request.getParameter("ajaxclass")).getDeclaredConstructor().newInstance();
				ajaxRequest.init(request, response);
				request.setAttribute("RequestContext", new RequestContext(request));
				ajaxRequest.processRequest(request, response, getServletContext());
			}
			else if (command.equals("page")) {
				PropertyList page = pages().getPropertyList(String.valueOf(request.getParameter("page")));
				if (page == null) throw new SapphireException("Unknown page " + request.getParameter("page"));
				BaseElement element = (BaseElement) Class.forName(page.getProperty("element")).getDeclaredConstructor().newInstance();
				request.setAttribute("pagedata", HttpUtil.getRequestPropertyList(request));
				JspFactory factory = JspFactory.getDefaultFactory();
				PageContext pageContext = factory.getPageContext(this, request, response, null, true, 8192, true);
				element.init(pageContext, page.getPropertyList("properties"));
				response.setContentType("text/html");
				pageContext.getOut().print(element.getHtml());
				factory.releasePageContext(pageContext);
			}
			else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown command " + command);
			}
		}
		catch (ServletException | IOException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ServletException(command + " failed: " + e.getMessage(), e);
		}
	}

	private static PropertyList pages() throws IOException {
		try (InputStream in = RequestController.class.getResourceAsStream("/rcpages.json")) {
			return new PropertyList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}
}
