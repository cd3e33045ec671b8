/*
 * Base for action tests: setUp runs the parent setup, then fetches an action processor, printing
 * and rethrowing any failure. A fresh properties map is made for each test and dropped in
 * tearDown.
 */
package com.lorlatec.sapphire.util.junit;

import java.util.HashMap;

import sapphire.accessor.ActionProcessor;

/**
 * Base Action TestCase that contains the actionProcessor.
 */
public class BaseActionTestCase extends BaseTestCase {

	protected ActionProcessor actionProcessor;
	protected HashMap properties;

	/**
	 * Constructor for BaseActionTestCase.
	 * 
	 * @param name
	 */
	public BaseActionTestCase(String name) {
		super(name);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		try {
			super.setUp();
			actionProcessor = getActionProcessor();
		} catch (Exception ex) {
			System.out.println("Problem starting test because: " + ex.getMessage());
			throw ex;
		}

		// This line is only reached when setup succeeded, so a failed start leaves properties
		// unset.
		properties = new HashMap();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
		properties = null;
	}
}
