package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.BaseAccessor;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.jsp.PageContext;

import junit.framework.TestResult;

import sapphire.SapphireException;

/**
 * <p> This class is used to access the server side JUnitPropertyHandler, to find test classes
 * and their methods, and to run tests.
 */
public class JUnitProcessor extends BaseAccessor {

	public JUnitProcessor(PageContext pageContext) {
		super(pageContext);
	}

	public JUnitProcessor(String connectionid) {
		super(connectionid);
	}
	
	/**
	 * getTestClasses
	 * Return a list of Classes found within the specified rootFolder
	 *
	 * @param rootFolder
	 * @param filter
	 * @return
	 * @throws Exception 
	 */
	public ArrayList getTestClasses(String rootFolder, String filter) throws Exception {
		HashMap props = new HashMap();
		props.put("mode", JUnitPropertyHandler.MODE_GETTESTCLASSES);
		props.put("rootfolder", rootFolder);
		props.put("filefilter", filter);

		HashMap returnProps = processRequest(props);

		ArrayList testClasses = (ArrayList) returnProps.get(JUnitPropertyHandler.RETURN_TESTCLASSES);
		if (testClasses == null) {
			throw new SapphireException((String) returnProps.get(JUnitPropertyHandler.RETURN_ERRORMESSAGE), (Exception) returnProps.get(JUnitPropertyHandler.RETURN_STACKTRACE));
		}
		return testClasses;
	}

	/**
	 * getClassMethods
	 * Return the methods found for the specified class
	 *
	 * @param className
	 * @return
	 * @throws SapphireException
	 * @throws JUnitException 
	 */
	public ArrayList getClassMethods(String className) throws SapphireException, JUnitException {
		HashMap props = new HashMap();
		props.put("mode", JUnitPropertyHandler.MODE_GETCLASSMETHODS);
		props.put("classname", className);

		HashMap returnProps = processRequest(props);

		ArrayList classMethods = (ArrayList) returnProps.get(JUnitPropertyHandler.RETURN_CLASSMETHODS);
		if (classMethods == null) {
			throw new JUnitException((String) returnProps.get(JUnitPropertyHandler.RETURN_ERRORMESSAGE), (String) returnProps.get(JUnitPropertyHandler.RETURN_STACKTRACE));
		}
		return classMethods;
	}
	
	/**
	 * runTest
	 * Run the specific method within the specified class
	 *
	 * @param className
	 * @param methodName
	 * @return
	 * @throws SapphireException 
	 * @throws JUnitException 
	 */
	public TestResult runTest(String className, String methodName) throws SapphireException, JUnitException {
		HashMap props = new HashMap();
		props.put("mode", JUnitPropertyHandler.MODE_RUNTEST);
		props.put("classname", className);
		props.put("methodname", methodName);

		HashMap returnProps = processRequest(props);

		TestResult result = (TestResult) returnProps.get(JUnitPropertyHandler.RETURN_TESTRESULT);
		if (result == null) {
			throw new JUnitException((String) returnProps.get(JUnitPropertyHandler.RETURN_ERRORMESSAGE), (String) returnProps.get(JUnitPropertyHandler.RETURN_STACKTRACE));
		}
		return result;
	}
	
	
	/**
	 * processRequest
	 * Handle processing of request with the JUnitPropertyHandler
	 *
	 * @param props
	 * @return
	 * @throws SapphireException
	 */
	private HashMap processRequest(HashMap props)	throws SapphireException {
		HashMap returnProps=null;
		try {
			returnProps = getRequestManager().processRequest(getConnectionid(), JUnitPropertyHandler.class.getName(), props);
		} catch (Exception e) {
			throw new SapphireException("Unable to open RequestManager",e);
		}
		return returnProps;
	}
}
