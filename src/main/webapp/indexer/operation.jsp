<%@ page contentType="text/html;charset=UTF-8" import="com.lorlatec.sapphire.servlet.IndexerController, sapphire.util.HttpUtil" %>
<html><body>
<% String loggedOn = new HttpUtil( request, response ).getCookieValue( IndexerController.LOGON_COOKIE );
if ( loggedOn == null || loggedOn.length() == 0 ) { response.setStatus( HttpServletResponse.SC_UNAUTHORIZED ); out.println( "Not logged on" ); }
else IndexerController.executeOperation( application, out, HttpUtil.getRequestPropertyList( request ) ); %>
</body></html>
