/* Stand-in for the host's API (the host cannot be had); see README. */
package com.lorlatec.sapphire.pageelements;

import com.lorlatec.sapphire.services.SapphireConnection;

import java.util.HashMap;

import sapphire.SapphireException;

/** A server-side request handler; the request manager gives it the session and its props. */
public abstract class PropertyHandler {

	protected SapphireConnection sapphireConnection;

	public void setSapphireConnection(SapphireConnection sapphireConnection) {
		this.sapphireConnection = sapphireConnection;
	}

	public abstract void processProperties(HashMap props) throws SapphireException;
}
