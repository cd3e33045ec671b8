package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.pageelements.PropertyHandler;
import com.lorlatec.sapphire.platform.Configuration;

import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import sapphire.SapphireException;
import sapphire.util.StringUtil;

/**
 * <p> Server side handler used to find JUnit test classes and their methods, and to run tests.
 */
public class JUnitPropertyHandler extends PropertyHandler {
	
	// Defined Modes
	public static final String MODE = "mode";
	public static final String MODE_GETTESTCLASSES = "gettestclasses";
	public static final String MODE_GETCLASSMETHODS = "gettestmethods";
	public static final String MODE_RUNTEST = "runtest";	
	
	// Defined Properties
	public static final String PROPERTY_ROOTFOLDER = "rootfolder";
	public static final String PROPERTY_CLASSNAME = "classname";
	public static final String PROPERTY_METHODNAME = "methodname";
	
	// Defined Return properties 
	public static final String RETURN_TESTCLASSES = "testclasses";
	public static final String RETURN_CLASSMETHODS = "classmethods";
	public static final String RETURN_TESTRESULT = "testresult";
	public static final String RETURN_ERRORMESSAGE = "errormessage";
	public static final String RETURN_STACKTRACE = "exception";

	public static final String PROPERTY_FILEFILTER = "filefilter";
	
	@Override
	public void processProperties(HashMap props) throws SapphireException {
		String mode = (String)props.get(MODE);
		// check what mode we're running the request under
		if (MODE_GETTESTCLASSES.equals(mode)) {
			String rootFolder = (String) props.get(PROPERTY_ROOTFOLDER);
			String filter = (String) props.get(PROPERTY_FILEFILTER);
			// method to find test classes
			ArrayList testClasses = getTestClasses(rootFolder, filter);
			props.put(RETURN_TESTCLASSES, testClasses);
		} else if (MODE_GETCLASSMETHODS.equals(mode)) {
			String className = (String) props.get(PROPERTY_CLASSNAME);
			try {
				ArrayList classMethods = getClassMethods(className);
				props.put(RETURN_CLASSMETHODS, classMethods);
			}
			catch (SapphireException e) {
				props.put(RETURN_ERRORMESSAGE, e.getMessage());
				StringWriter writer = new StringWriter();
				e.getCause().printStackTrace(new PrintWriter(writer));
				props.put(RETURN_STACKTRACE, writer.toString());
			}
		} else if (MODE_RUNTEST.equals(mode)) {
			try {
				String className = (String) props.get(PROPERTY_CLASSNAME);
				String methodName = (String) props.get(PROPERTY_METHODNAME);
				TestResult result = runTest(className, methodName); 
				props.put(RETURN_TESTRESULT, result);
			} catch (SapphireException e) {
				props.put(RETURN_ERRORMESSAGE, e.getMessage());
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				props.put(RETURN_STACKTRACE, writer.toString());
			}
		}
	}


	/**
	 * getTestClasses
	 * From the specified rootFolder find all of it's sub folders for 
	 * classes begining with "Test*".class.
	 *
	 * @param rootFolder  the root directory to search
	 * @param filter the filter to use when searching the filenames
	 * @return the list of classes
	 */
	private ArrayList getTestClasses(String rootFolder, String filter) {
		ArrayList classes = new ArrayList();
		if (rootFolder != null && rootFolder.length() > 0) {
			File root = new File(rootFolder);
			if (root.isDirectory()) {
				getFolderClasses(root, filter, classes, root.getAbsolutePath().length() + 1);
			}
		}
		return classes;
	}

	
	/**
	 * getFolderClasses
	 * Iterate recursively through subfolders to find classes
	 *
	 * @param folder  the root folder
	 * @param filter the filter to use when searching the filenames
	 * @param classes the array holding the list of Classes found
	 * @param trimLength the length of the filename that should be trimmed off
	 */
	private void getFolderClasses(File folder, String filter, ArrayList classes, int trimLength) {
		// Filter out the appropriate Class files, and folders
		FileFilter fileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				return (file.isDirectory() || (file.getName().startsWith("Test") && file.getName().endsWith(".class")));
			}
		};
		
		// get all of the files matching the filter
		File[] files = folder.listFiles(fileFilter);
		// the folder could not be read
		if (files == null) {
			return;
		}
		for (int i=0; i<files.length; i++) {
			// check each file found
			File file = files[i];
			
			// process based upon if the file is a folder or not
			if (file.isDirectory()) {
				// searching through each subfolder
				getFolderClasses(file, filter, classes, trimLength);
			} else {
				// found an appropriate file, set the Class name
				String className = file.getAbsolutePath();
				if (filter == null || filter.length() == 0 || className.toLowerCase().indexOf(filter.toLowerCase()) >= 0 ) {
					// trim the folder path
					className = className.substring(trimLength);
					// convert slashes to dots
					className = StringUtil.replaceAll(className,File.separator,".");
					// remove the .class ending
					className = className.substring(0, className.lastIndexOf(".class"));
					// add to array
					classes.add(className);
				}					
			}
		}
	}

	/**
	 * getClassMethods
	 * 
	 *   use JUnit to find the test methods within the specifed Class
	 *
	 * @param className
	 * @return the list of method names
	 * @throws SapphireException  if any errors occur finding the methods
	 */
	private ArrayList getClassMethods(String className) throws SapphireException {
		ArrayList methods = new ArrayList();
		try	{
			// Load the Class and add the tests
			Class testClass = Class.forName(className);
			TestSuite suite = new TestSuite(testClass);
			Enumeration tests = suite.tests();
			// find the valid methods
			while (tests.hasMoreElements()) {
				BaseTestCase testCase = (BaseTestCase) tests.nextElement();
				methods.add(testCase.getName());
			}
		} catch (Exception e) {
			throw new SapphireException("Invalid Class: " + className, e);
		}
		return methods;
	}

	/**
	 * runTest
	 * Run the specified test
	 *
	 * @param className  name of the Class to test
	 * @param methodName  name of the test method to run
	 * @return  a JUnit TestResult of whether the test passed
	 * @throws SapphireException  if any errors occur finding or running the test
	 */
	private TestResult runTest(String className, String methodName) throws SapphireException {
		TestResult result = null;
		Constructor constructor;
		BaseTestCase test;
		
		// Find the test
		try {
			// find the specified class
			Class testClass = Class.forName(className);
	
			// find the constructor taking the test method name
			constructor = testClass.getConstructor(String.class);
		} catch (Exception e) { 
			throw new SapphireException("Invalid Class: " + className, e);
		}
		
		// create the test case for the specified method
		try {
			test = (BaseTestCase) constructor.newInstance(methodName);
		} catch (Exception e) { 
			throw new SapphireException("Invalid Method: " + methodName, e);
		}
		
		DBUtil database = new DBUtil();
		try {
			// prepare for running the test method
			database.setConnection(sapphireConnection);
			test.initInternal(sapphireConnection, database, Configuration.getInstance());
			result = test.run();
		} catch (Exception e) {
			throw new SapphireException("Method threw Exception", e);
		} finally {
			database.reset();
		}
		return result;
	}
}
