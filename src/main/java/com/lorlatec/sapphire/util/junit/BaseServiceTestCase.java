package com.lorlatec.sapphire.util.junit;

/**
 * Adds no members; it only passes the test name to BaseTestCase.
 */
public class BaseServiceTestCase extends BaseTestCase {

	/**
	 * Constructor for BaseServiceTestCase.
	 * 
	 * @param name
	 */
	public BaseServiceTestCase(String name) {
		super(name);
	}

}
