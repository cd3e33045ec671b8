package com.lorlatec.sapphire.util.junit;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestResult;

import sapphire.SapphireException;
import sapphire.servlet.AjaxResponse;
import sapphire.servlet.BaseAjaxRequest;
import sapphire.servlet.RequestContext;
import sapphire.util.Logger;

public class JUnitAjaxHandler extends BaseAjaxRequest {
	static final String LORLATEC_CVS_ID = "$Revision: 1.8 $";
	public final static String MODE_CANCEL = "cancel";
	public final static String JUNITRUNNING = "junitrunning";
	
	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws ServletException {
		try {
			// get the request context from the request attribute, and the mode
			RequestContext requestContext = (RequestContext) request.getAttribute("RequestContext");
			String mode = requestContext.getProperty("mode");

			JUnitProcessor jup = new JUnitProcessor(getConnectionId());

			try {

				if (JUnitPropertyHandler.MODE_GETCLASSMETHODS.equals(mode)) {
					// get the classname and find the methods in the class
					String className = requestContext.getProperty("classname");
					ArrayList methods = jup.getClassMethods(className);
					// print the methods back through the ajax response
					print(getClassMethodsList(methods));
					print("||");
					print(getClassMethodsHTML(className, methods));
				} else if (JUnitPropertyHandler.MODE_RUNTEST.equals(mode)) {
					// get the classname and methodname and run the test
					String className = requestContext.getProperty("classname");
					String methodName = requestContext.getProperty("methodname");
					TestResult result = jup.runTest(className, methodName);
					// print the result back through the ajax response
					print(getTestResultHTML(result));
				} else if (MODE_CANCEL.equals(mode)) {
					// mark the JUnit run as no longer running
					servletContext.setAttribute(JUNITRUNNING, false);
				}
			} catch (SapphireException e) {
				Logger.logStackTrace(e);
				new AjaxResponse(request, response).setError("Failed to process " + mode, e);
			}
		} catch (Exception e) {
			Logger.logStackTrace(e);
			throw new ServletException(e);
		}
	}

	/**
	 * getClassMethodsList
	 * Return a list of the methods in a semi-colon delimited list
	 *
	 * @param methods	the list of method names
	 * @return	the semi-colon delimited list
	 */
	private String getClassMethodsList(ArrayList methods) {
		if (methods.size() == 0) {
			return "";
		}
		StringBuffer output = new StringBuffer();
		
		Iterator iterator = methods.iterator();
		while (iterator.hasNext()) {
			String methodName = (String) iterator.next();
			output.append(";").append(methodName);
		}
		
		return output.substring(1);
	}
	

	/**
	 * getTestResultHTML
	 * Return a small piece of HTML to identify whether a test passed/failed
	 *
	 * @param result  the result of the test run  
	 * @return "green" if the test passed, otherwise "red"
	 */
	private String getTestResultHTML(TestResult result) {
		return (result.wasSuccessful() ? "green" : "red");
	}

	/**
	 * getClassMethodsHTML
	 * Return an HTML table with one cell per method of the class
	 *
	 * @param className the name of the class
	 * @param methods the list of method names
	 * @return the HTML table
	 */
	private String getClassMethodsHTML(String className, ArrayList methods) {
		StringBuffer out = new StringBuffer();
		out.append("<table>");
		Iterator iterator = methods.iterator();
		while (iterator.hasNext()) {
			String methodName = (String) iterator.next();
			out.append("<tr>");
			out.append("<td name=\"methods_"+className+"\" methodname=\""+methodName+"\" id=\""+className+"_"+methodName+"\">"+methodName+"</td>");
			out.append("</tr>");
			
		}
		out.append("</table>");
		return out.toString();
	}
}
