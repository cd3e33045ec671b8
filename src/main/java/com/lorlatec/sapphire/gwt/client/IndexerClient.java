/*
 * Runs the Indexer page in the browser. It first exports executeOperation and jspComplete to the
 * window and loads the translations script, then shows the home if indexerProps has a non-empty
 * lvi, and the logon form otherwise. Logon, loadhome and startindexers each go through ajax as a
 * form-encoded POST to indexer; the JSON object in each answer is passed to a callback that
 * redraws or reports. The Index database form posts to operation.jsp instead, into a named frame.
 * One message label is shared by every screen and shows request failures and completed operations.
 */
package com.lorlatec.sapphire.gwt.client;

import com.google.gwt.core.client.Callback;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.NamedFrame;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * The Indexer's client: the logon form, then the home with the indexers and their SDCs, Start
 * indexers, Log off and the Index database form, which posts to operation.jsp in a frame.
 */
public class IndexerClient implements EntryPoint {

	/**
	 * Starts empty, so t returns each text unchanged until start replaces it with
	 * window.translations.
	 */
	private JSONObject translations = new JSONObject();
	private final Label message = new Label();

	public void onModuleLoad() {
		exportOperations(this);
		// Both callbacks call start, so a screen appears even when the translations script fails;
		// t then falls back to the untranslated text.
		ScriptInjector.fromUrl("indexer?command=ajax&requestcommand=loadtranslations").setWindow(ScriptInjector.TOP_WINDOW)
				.setCallback(new Callback<Void, Exception>() {
					public void onSuccess(Void result) {
						start();
					}

					public void onFailure(Exception reason) {
						start();
					}
				}).inject();
	}

	private void start() {
		JavaScriptObject loaded = getTranslations();
		if (loaded != null) translations = new JSONObject(loaded);
		JSONObject props = new JSONObject(getIndexerProps());
		// Only the presence of a non-empty lvi string is checked; its value is not used here.
		if (text(props, "lvi").length() > 0) loadHome();
		else showLogon();
	}

	private String t(String text) {
		return translations.containsKey(text) ? text(translations, text) : text;
	}

	/**
	 * Returns "" for a missing key or a non-string value, so callers compare and display without
	 * null checks. For example, {"success": true} gives "" and is therefore treated as a failed
	 * logon.
	 */
	private static String text(JSONObject object, String key) {
		JSONValue value = object.get(key);
		return value != null && value.isString() != null ? value.isString().stringValue() : "";
	}

	/**
	 * Clears the root panel and the message, then moves the shared message label to the bottom of
	 * the new panel. A GWT widget has one parent, so adding it here detaches it from the previous
	 * screen.
	 */
	private void show(VerticalPanel panel) {
		RootPanel.get().clear();
		message.setText("");
		panel.add(message);
		RootPanel.get().add(panel);
	}

	private void showLogon() {
		VerticalPanel panel = new VerticalPanel();
		final TextBox userid = new TextBox();
		final PasswordTextBox password = new PasswordTextBox();
		Grid grid = new Grid(2, 2);
		grid.setText(0, 0, t("User ID"));
		grid.setWidget(0, 1, userid);
		grid.setText(1, 0, t("Password"));
		grid.setWidget(1, 1, password);
		panel.add(new HTML("<h2>" + t("Indexer Logon") + "</h2>"));
		panel.add(grid);
		panel.add(new Button(t("Logon"), (ClickHandler) event -> {
			JSONObject logon = new JSONObject();
			logon.put("userid", new JSONString(userid.getText()));
			logon.put("password", new JSONString(password.getText()));
			ajax("logon", logon, answer -> {
				// Only success "Y" opens the home; otherwise the server's error text is passed
				// through t and shown.
				if (text(answer, "success").equals("Y")) loadHome();
				else message.setText(t(text(answer, "error")));
			});
		}));
		show(panel);
	}

	private void loadHome() {
		ajax("loadhome", new JSONObject(), this::showHome);
	}

	private void showHome(JSONObject home) {
		VerticalPanel panel = new VerticalPanel();
		panel.add(new HTML("<h2>" + t("Indexers") + "</h2>"));
		FlexTable table = new FlexTable();
		String[] columns = { "Database", "Index location", "Indexing policy", "Searching policy", "SDCs" };
		for (int c = 0; c < columns.length; c++) table.setText(0, c, t(columns[c]));
		ListBox databaseid = new ListBox();
		databaseid.setName("databaseid");
		ListBox sdcid = new ListBox();
		sdcid.setName("sdcid");
		// "(all)" is the first SDC choice. The SDCs of every indexer follow it, so an sdcid listed
		// for two databases appears twice.
		sdcid.addItem("(all)");
		// A missing indexers or sdcs array throws inside this callback; ajax catches that and
		// shows "Request failed".
		JSONArray indexers = home.get("indexers").isArray();
		for (int i = 0; i < indexers.size(); i++) {
			JSONObject indexer = indexers.get(i).isObject();
			String[] keys = { "databaseid", "indexlocation", "indexingpolicy", "searchingpolicy" };
			for (int c = 0; c < keys.length; c++) table.setText(i + 1, c, text(indexer, keys[c]));
			StringBuilder sdcs = new StringBuilder();
			JSONArray sdcList = indexer.get("sdcs").isArray();
			for (int j = 0; j < sdcList.size(); j++) {
				JSONObject sdc = sdcList.get(j).isObject();
				// Column 4 lists each SDC as "sdcid (tableid)", separated by commas, for example
				// "A (ta), B (tb)".
				sdcs.append(j > 0 ? ", " : "").append(text(sdc, "sdcid")).append(" (").append(text(sdc, "tableid")).append(")");
				sdcid.addItem(text(sdc, "sdcid"));
			}
			table.setText(i + 1, 4, sdcs.toString());
			databaseid.addItem(text(indexer, "databaseid"));
		}
		panel.add(table);
		panel.add(new Button(t("Start indexers"), (ClickHandler) event -> ajax("startindexers", new JSONObject(), answer -> {
			// Reloads the home whatever the outcome, then alerts according to whether started is
			// "Y".
			loadHome();
			Window.alert(t(text(answer, "started").equals("Y") ? "Indexers started" : "Indexers failed to start"));
		})));
		// Log off leaves the page by navigating to the URL rather than through ajax.
		panel.add(new Button(t("Log off"), (ClickHandler) event -> Window.Location.assign("indexer?requestcommand=logoff")));
		panel.add(indexForm(databaseid, sdcid));
		show(panel);
	}

	private FormPanel indexForm(ListBox databaseid, ListBox sdcid) {
		// The form targets the frame named operation that is added below, so the posted page's
		// output appears inside this panel instead of replacing the client.
		final FormPanel form = new FormPanel("operation");
		form.setAction("indexer/operation.jsp");
		form.setMethod(FormPanel.METHOD_POST);
		ListBox item = new ListBox();
		item.setName("item");
		// The first choice joins the three dataset names with ";" in a single posted value.
		String[] items = { "primary;notes;attachment", "primary", "notes", "attachment", "sdi" };
		for (int i = 0; i < items.length; i++) item.addItem(items[i]);
		TextBox sdi = new TextBox();
		sdi.setName("sdi");
		CheckBox unlock = new CheckBox(t("Unlock"));
		unlock.setName("unlock");
		// A checked box posts "Y"; an unchecked one posts nothing.
		unlock.setFormValue("Y");
		CheckBox reset = new CheckBox(t("Reset"));
		reset.setName("reset");
		reset.setFormValue("Y");
		TextBox operation = new TextBox();
		operation.setName("operation");
		operation.setText("index database");
		// A hidden field so that the form always posts operation=index database.
		operation.setVisible(false);
		Grid grid = new Grid(6, 2);
		// The last two rows have empty labels because their check boxes carry their own text.
		String[] labels = { "Database", "SDC", "Items", "SDI keys", "", "" };
		for (int r = 0; r < labels.length; r++) grid.setText(r, 0, t(labels[r]));
		grid.setWidget(0, 1, databaseid);
		grid.setWidget(1, 1, sdcid);
		grid.setWidget(2, 1, item);
		grid.setWidget(3, 1, sdi);
		grid.setWidget(4, 1, unlock);
		grid.setWidget(5, 1, reset);
		VerticalPanel panel = new VerticalPanel();
		panel.add(new HTML("<h2>" + t("Index database") + "</h2>"));
		panel.add(grid);
		panel.add(operation);
		panel.add(new Button(t("Index"), (ClickHandler) event -> form.submit()));
		NamedFrame frame = new NamedFrame("operation");
		frame.setSize("800px", "300px");
		panel.add(frame);
		form.setWidget(panel);
		return form;
	}

	/** Runs the Indexer command of an operation page's link. */
	public void executeOperation(String operation) {
		// Only loadhome is acted on; any other operation name is ignored.
		if (operation.equals("loadhome")) loadHome();
	}

	/** An operation page has finished. */
	public void jspComplete(String operation) {
		message.setText(t("Operation complete") + ": " + operation);
	}

	private interface Answer {
		void receive(JSONObject answer);
	}

	private void ajax(String command, JSONObject params, final Answer answer) {
		RequestBuilder builder = new RequestBuilder(RequestBuilder.POST, "indexer");
		builder.setHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			// The parameters travel as JSON in a form field named after the command. For example,
			// logon posts command=ajax&requestcommand=logon&logon= followed by the URL-encoded
			// {"userid":...,"password":...}.
			builder.sendRequest("command=ajax&requestcommand=" + command + "&" + command + "=" + URL.encodeQueryString(params.toString()), new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					try {
						// A body that is not a JSON object makes isObject return null, and the
						// callback then throws. That exception, like any other thrown by the
						// callback, is caught here and shows the HTTP status text.
						answer.receive(JSONParser.parseStrict(response.getText()).isObject());
					}
					catch (Exception e) {
						message.setText(t("Request failed") + ": " + response.getStatusText());
					}
				}

				public void onError(Request request, Throwable exception) {
					message.setText(t("Request failed") + ": " + exception.getMessage());
				}
			});
		}
		catch (Exception e) {
			message.setText(t("Request failed") + ": " + e.getMessage());
		}
	}

	private static native JavaScriptObject getIndexerProps() /*-{
		return $wnd.indexerProps;
	}-*/;

	private static native JavaScriptObject getTranslations() /*-{
		return $wnd.translations;
	}-*/;

	/**
	 * Publishes the two methods as window functions wrapped in $entry, so script outside the
	 * module can call them and their exceptions go through GWT's handler.
	 */
	private static native void exportOperations(IndexerClient client) /*-{
		$wnd.executeOperation = $entry(function(operation) {
			client.@com.lorlatec.sapphire.gwt.client.IndexerClient::executeOperation(Ljava/lang/String;)(operation);
		});
		$wnd.jspComplete = $entry(function(operation) {
			client.@com.lorlatec.sapphire.gwt.client.IndexerClient::jspComplete(Ljava/lang/String;)(operation);
		});
	}-*/;
}
