package com.lorlatec.sapphire.admin.system.automation;

/** Another server of the cluster, reached at its provider URL. */
public class Server {

	public String providerURL;
}
