/*
 * Drives SetMaxQueueSize through the ajax command of a simulated request built by WebRequests. It
 * then reads the stored size back from the object that AutomationService.getLAM returns for
 * "lims".
 */
package com.lorlatec.sapphire.ajax.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;

import com.lorlatec.sapphire.WebRequests;
import com.lorlatec.sapphire.services.AutomationService;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SetMaxQueueSizeTest {

	private static final String CLASS = SetMaxQueueSize.class.getName();

	@Test
	public void setsTheQueueSizeOfTheSessionsDatabase() throws Exception {
		WebRequests rc = new WebRequests();
		rc.get("command", "ajax", "ajaxclass", CLASS, "size", "5");
		assertEquals(5, AutomationService.getLAM("lims").getMaxTDLQueueSize());
	}

	@Test
	public void aSizeThatIsNoNumberAnswersTheError() throws Exception {
		WebRequests rc = new WebRequests();
		// A known size of 7 is set first, so the last assertion can show that a bad size leaves
		// the stored value unchanged.
		rc.get("command", "ajax", "ajaxclass", CLASS, "size", "7");
		String answer = rc.get("command", "ajax", "ajaxclass", CLASS, "size", "abc");
		assertTrue(answer, answer.startsWith("Error: Failed to load stats"));
		// A failure answers with HTTP 500 as well as the "Error:" text.
		verify(rc.response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		assertEquals(7, AutomationService.getLAM("lims").getMaxTDLQueueSize());
	}
}
