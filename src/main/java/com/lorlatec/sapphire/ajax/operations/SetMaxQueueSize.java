/*
 * Handles an ajax request that sets the maximum TDL queue size on the LAM of the database behind
 * the current connection, taking the new limit from the request parameter size.
 */
package com.lorlatec.sapphire.ajax.operations;

import com.lorlatec.sapphire.admin.system.automation.LAM;
import com.lorlatec.sapphire.services.AutomationService;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sapphire.servlet.AjaxResponse;
import sapphire.servlet.BaseAjaxRequest;

public class SetMaxQueueSize extends BaseAjaxRequest {

	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws ServletException {
		AjaxResponse ajaxResponse = new AjaxResponse(request, response);
		
		try {
			String databaseid = getConnectionProcessor().getSapphireConnection().getDatabaseId();
			// A missing or non-numeric size makes parseInt throw before the LAM is reached, so the
			// limit stays unchanged and the error is set on the response instead.
			int size = Integer.parseInt(ajaxResponse.getRequestParameter("size"));
			LAM lam = AutomationService.getLAM(databaseid);
			lam.setMaxTDLQueueSize(size);
		}
		catch (Exception e) { ajaxResponse.setError("Failed to load stats", e); } 
	}
}
