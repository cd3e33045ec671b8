/* Stand-in for the host's API (the host cannot be had); see README. */
package com.lorlatec.sapphire;

import com.lorlatec.sapphire.pageelements.PropertyHandler;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import sapphire.accessor.ConnectionProcessor;
import sapphire.servlet.RequestController;
import sapphire.util.HttpUtil;

/** Reaches the server for a session; the request manager runs in this process. */
public class BaseAccessor {

	private final String connectionid;

	public BaseAccessor(PageContext pageContext) {
		this(new HttpUtil((HttpServletRequest) pageContext.getRequest(), null).getCookieValue(RequestController.CONNECTION_COOKIE));
	}

	public BaseAccessor(String connectionid) {
		this.connectionid = connectionid;
	}

	public String getConnectionid() {
		return connectionid;
	}

	public RequestManager getRequestManager() {
		return new RequestManager();
	}

	public static class RequestManager {

		/** Makes the handler, gives it the session, lets it process the props and returns them. */
		public HashMap processRequest(String connectionid, String handlerClass, HashMap props) throws Exception {
			PropertyHandler handler = (PropertyHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
			handler.setSapphireConnection(new ConnectionProcessor(connectionid).getSapphireConnection());
			handler.processProperties(props);
			return props;
		}
	}
}
