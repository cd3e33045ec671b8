/*
 * Renders upload pages through the page command of WebRequests and checks the HTML for each
 * layout. The layouts covered are the default store-attachment form, one fixed directory, several
 * directories, no directories, update mode and a single-file form with extra hidden inputs. The
 * assertions match exact markup fragments, so a change to attribute order, quoting or spacing in
 * the rendered HTML fails them.
 */
package com.lorlatec.sapphire.pageelements.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlatec.sapphire.WebRequests;

import org.junit.Before;
import org.junit.Test;

/** UploadAttachment as the host's page renderer (rc?command=page) shows it. */
public class UploadAttachmentTest {

	private WebRequests rc;

	@Before
	public void setUp() throws Exception {
		// A new WebRequests for each test, so no request or session state carries over from the
		// previous test.
		rc = new WebRequests();
	}

	/**
	 * Puts the fixed parameters for Sample S1 in front of any extra pairs; for example
	 * page("upload", "mode", "update") sends command, page=upload, sdcid=Sample, keyid1=S1 and
	 * mode=update.
	 */
	private String page(String page, String... more) throws Exception {
		String[] params = { "command", "page", "page", page, "sdcid", "Sample", "keyid1", "S1" };
		// copyOf grows the array, padding it with nulls, and arraycopy then fills that tail with
		// the extra pairs.
		String[] all = java.util.Arrays.copyOf(params, params.length + more.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return rc.get(all);
	}

	@Test
	public void storesAttachmentsByDefault() throws Exception {
		String html = page("upload");
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"uploadoptions\" id=\"uploadoptions\" value=\"Store Attachment\"/>"));
		assertTrue(html.contains("var uploadOption = ''"));
		// keyid2 is never sent, and it renders as the literal text "(null)".
		assertTrue(html.contains("name=\"keyid1\" id=\"keyid1\" value=\"S1\"") && html.contains("name=\"keyid2\" id=\"keyid2\" value=\"(null)\""));
		// No openerpage is passed, so the return URL carries the text "null".
		assertTrue(html.contains("value=\"rc?command=page&page=upload&openerpage=null\""));
		// In the default store mode the file table has neither a file name column nor an
		// attachment number column.
		assertFalse(html.contains("File Name") || html.contains("Attach No."));
		// The default form lets rows be added and deleted, and it includes the row template with
		// its [num] placeholder.
		assertTrue(html.contains("addFile();") && html.contains("deleteFileRow( 'filerow1' )") && html.contains("id=\"filerow[num]\""));
	}

	@Test
	public void oneDirectoryIsAHiddenInput() throws Exception {
		String html = page("uploadonedir");
		// With a single directory there is nothing to choose, so the directory is a hidden input
		// and no dropdown is rendered.
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"file1_dir\" id=\"file1_dir\" value=\"/srv/lims/uploads\"/>"));
		assertTrue(html.contains("File Name") && html.contains("Real Path"));
		assertFalse(html.contains("Upload To") || html.contains("<select"));
	}

	@Test
	public void twoDirectoriesAreADropdown() throws Exception {
		String html = page("uploadtwodirs");
		assertTrue(html, html.contains("Upload To"));
		// The first option is labelled Uploads, while the second is labelled with its own path and
		// is preselected; a change calls setRealPath for row 1.
		assertTrue(html.contains("<select name=\"file1_dir\" id=\"file1_dir\" onchange=\"setRealPath( '1' )\">"
				+ "<option value=\"/srv/lims/uploads\" >Uploads</option><option value=\"/srv/lims/archive\" selected>/srv/lims/archive</option></select>"));
	}

	@Test
	public void anotherOptionWithoutDirectoriesIsAnError() throws Exception {
		// The whole answer is the error text, with no page markup around it.
		assertEquals("Error: No upload directories specified.", page("uploadnodir"));
	}

	@Test
	public void updateModeAddsTheAttachmentNumber() throws Exception {
		String html = page("upload", "mode", "update");
		assertTrue(html, html.contains(">Attach No.</td>"));
		// Both the first row and the template row get an attachment number field.
		assertTrue(html.contains("name=\"file1_attachmentnum\"") && html.contains("name=\"file[num]_attachmentnum\""));
	}

	@Test
	public void hiddenInputsAndASingleFile() throws Exception {
		String html = page("uploadsingle");
		assertTrue(html, html.contains("<input type=\"hidden\" name=\"a\" id=\"a\" value=\"1\"/>"));
		// A hidden input with no value renders without a value attribute.
		assertTrue(html.contains("<input type=\"hidden\" name=\"b\" id=\"b\"/>"));
		// The single-file form has no controls for adding or deleting rows.
		assertFalse(html.contains("addFile();") || html.contains("deleteFileRow"));
	}
}
