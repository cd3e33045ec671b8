package com.lorlatec.sapphire.admin.system.automation;

/** The automation manager of one database: it keeps the largest size of its TDL queue. */
public class LAM {

	private int maxTDLQueueSize;

	public int getMaxTDLQueueSize() {
		return maxTDLQueueSize;
	}

	public void setMaxTDLQueueSize(int maxTDLQueueSize) {
		this.maxTDLQueueSize = maxTDLQueueSize;
	}
}
