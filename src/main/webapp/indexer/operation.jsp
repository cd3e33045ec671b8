<%@ page contentType="text/html;charset=UTF-8" import="com.lorlatec.sapphire.servlet.IndexerController, sapphire.util.HttpUtil" %>
<html><body>
<% IndexerController.executeOperation( application, out, HttpUtil.getRequestPropertyList( request ) ); %>
</body></html>
