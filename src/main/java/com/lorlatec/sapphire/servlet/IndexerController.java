/*
 * Starts a search indexer for each active database when the servlet loads, and serves a small
 * admin page. init writes a default log4j setup under the home's indexer folder if none exists,
 * configures logging, then calls startIndexers. startIndexers reads the active rows of
 * databaselist from the admin database, creates or refreshes an Indexer for each row, and
 * schedules remote crawler tasks on one shared daemon Timer. doGet dispatches on the
 * requestcommand and command parameters to HTML pages or JSON ajax replies, keeping translations
 * in a static table and indexer properties in the session. The static executeOperation is called
 * from a JSP to run an indexing job and stream progress as HTML.
 */
package com.lorlatec.sapphire.servlet;

import com.lorlatec.sapphire.Build;
import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.Trace;
import com.lorlatec.sapphire.ajax.operations.ClientTranslation;
import com.lorlatec.sapphire.gwt.shared.util.StringUtil;
import com.lorlatec.sapphire.modules.search.IndexRequest;
import com.lorlatec.sapphire.modules.search.Indexer;
import com.lorlatec.sapphire.modules.search.IndexerOperationProgress;
import com.lorlatec.sapphire.platform.Configuration;
import com.lorlatec.sapphire.platform.SapphireDatabase;
import com.lorlatec.sapphire.services.IndexerTask;
import com.lorlatec.sapphire.util.logger.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Timer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.apache.log4j.PropertyConfigurator;
import org.json.JSONObject;

import sapphire.SapphireException;
import sapphire.util.Browser;
import sapphire.util.ConnectionInfo;
import sapphire.util.DataSet;
import sapphire.util.HttpUtil;
import sapphire.xml.PropertyList;
import sapphire.xml.PropertyListCollection;

public class IndexerController extends BaseController
{
	public static final String PRODUCT_NAME = "LORLATECIndexer";
	/**
	 * Name of the cookie whose value marks a logged-on user; the same name is also the key that
	 * holds that value in the indexer properties.
	 */
	public static final String LOGON_COOKIE = "lvi";
	/**
	 * One name is used for the Trace prefix, the log4j logger and appender keys, and the log file
	 * name indexer/logs/labvantageindexer.log.
	 */
	private static final String LOGGER = "labvantageindexer";

	/**
	 * Shared by every request; doGet reloads it when it is null or when a language is supplied.
	 */
	private static DataSet transTable;
	/**
	 * Kept across starts so that startIndexers can cancel the previous timer and tasks are not
	 * scheduled twice after a restart.
	 */
	private static Timer timer;
	
	/**
	 * Every step is inside one try, so a failure here is logged as indexing disabled and the
	 * servlet still starts.
	 */
	public void init() throws ServletException 
	{
		super.init();

		getServletContext().log( PRODUCT_NAME.toUpperCase() + ": Servlet startup" );
		try 
		{
			Trace.setLoggerPrefix( LOGGER );
			getServletContext().log( PRODUCT_NAME.toUpperCase() + ": labvantagehome=" + Configuration.getSapphireHome( getServletContext() ) );
			getServletContext().log( PRODUCT_NAME.toUpperCase() + ": serverinfo=" + getServletContext().getServerInfo() );
			getServletContext().log( PRODUCT_NAME.toUpperCase() + ": hostname=" + InetAddress.getLocalHost().getHostName() );
			
			// Stays false when the home is unset or has no indexer folder, which leads to the
			// disabled message below.
			boolean started = false;
			String sapphireHome = Configuration.getSapphireHome( getServletContext() );
			if ( sapphireHome != null && sapphireHome.length() > 0 && (new File( sapphireHome, "indexer" ) ).exists() )
			{
				File logConfig = new File( sapphireHome, "indexer/indexerlogging.props" );
				// The default file is written only when it is absent, so an edited config is kept.
				if ( !logConfig.exists() )
				{
					Properties logProps = new Properties();
					logProps.setProperty( "log4j.logger." + LOGGER, "INFO, " + LOGGER );
					logProps.setProperty( "log4j.additivity." + LOGGER, "false" );
					logProps.setProperty( "log4j.appender." + LOGGER, "org.apache.log4j.FileAppender" );
					logProps.setProperty( "log4j.appender." + LOGGER + ".File", new File( sapphireHome, "indexer/logs/" + LOGGER + ".log" ).getAbsolutePath() );
					// With Append set to false, the log file is truncated each time logging is
					// configured.
					logProps.setProperty( "log4j.appender." + LOGGER + ".Append", "false" );
					logProps.setProperty( "log4j.appender." + LOGGER + ".layout", "org.apache.log4j.PatternLayout" );
					logProps.setProperty( "log4j.appender." + LOGGER + ".layout.ConversionPattern", "%-23d [%t] %-5p %-20c %x - %m%n" );
					savePropertiesFile( logProps, logConfig, "#" + PRODUCT_NAME + " Logging (Log4J) Properties" );
				}
				// Logging is configured before startIndexers so that its messages go to the
				// indexer log file.
				PropertyConfigurator.configure( logConfig.getAbsolutePath() );
				
				//Start indexation
				started = startIndexers( false );
			}
			if ( !started )
			{
				getServletContext().log( PRODUCT_NAME.toUpperCase() + ": STARTUP ERRORS - INDEXING DISABLED" );
			}
		}
		catch( Exception e )
		{
			getServletContext().log( PRODUCT_NAME.toUpperCase() + ": STARTUP ERRORS - INDEXING DISABLED" );
	    	e.printStackTrace();
		}
	}

	/**
	 * POST requests are handled exactly like GET requests.
	 */
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException 
	{
		doGet( request, response );
	}
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException 
	{
		//initialize command parameters
		String requestCommand = request.getParameter( "requestcommand" );
		// With no requestcommand the request is treated as the home page.
		if ( requestCommand == null || requestCommand.length() == 0 )
		{
			requestCommand = "home";
		}
		Trace.logInfo( LOGGER, "Received command: " +  requestCommand );
		
		String command = request.getParameter( "command" );
		if ( command == null || command.length() == 0 )
		{
			command = "html";
		}
		
		//get logon
		HttpUtil httpUtil = new HttpUtil( request, response );
		// A null or empty cookie value means the caller is not logged on; most ajax commands then
		// get a 401 below.
		String loggedOn = httpUtil.getCookieValue( LOGON_COOKIE );
		
		//get command properties
		PropertyList commandProps;
		// formsubmit takes every request parameter. Otherwise the parameter named after the
		// command holds JSON, e.g. requestcommand=logon with logon={"user":"x"}. Missing or bad
		// JSON gives an empty list.
		if ( command.equals( "formsubmit" ) )
		{
			commandProps = HttpUtil.getRequestPropertyList( request );
		}
		else
		{
			try
			{
				commandProps = new PropertyList( new JSONObject( request.getParameter( requestCommand ) ) );
			}
			catch( Exception e ) 
			{
				commandProps = new PropertyList();
			}
		}
		
		//load client translations
		if ( transTable == null || request.getParameter( "language" ) != null && request.getParameter( "language" ).length() > 0 || commandProps.getProperty( "language" ).length() > 0 )
		{
			// Because && binds tighter than ||, the reload happens when the table is null, or the
			// language request parameter is non-empty, or the command JSON carries a non-empty
			// language.
			transTable = loadTranslations( transTable, "indexer", LOGGER );
		}
		
		//load indexer props
		PropertyList indexerProps = (PropertyList) request.getSession().getAttribute( "indexerprops" );
		// The session copy is built on first use; a failure leaves an empty list, so the build is
		// tried again on the next request.
		if ( indexerProps == null || indexerProps.size() == 0 )
		{
			try 
			{
				indexerProps = getIndexerProps( request, loggedOn );
			}
			catch( SapphireException e )
			{
				indexerProps = new PropertyList();
			}
		}
		
		//execute command
		if ( command.equals( "html" ) )
		{
			try 
			{
				// Any other requestcommand with command=html writes nothing.
				if ( requestCommand.equalsIgnoreCase( "logoff" ) )
				{
					logoff( request, response, LOGON_COOKIE, PRODUCT_NAME, "indexer" );
				}
				else if ( requestCommand.equalsIgnoreCase( "home" ) )
				{
					home( request, response, loggedOn );
				}
			} 
			catch( Exception e ) 
			{
				htmlCommandError( response, PRODUCT_NAME, e );
			}
		}
		else if ( command.equals( "ajax" ) )
		{
			PrintWriter out = response.getWriter();
			// logon and loadtranslations are checked before the logon test, so they work without
			// the cookie; every later branch needs it.
			if ( requestCommand.equalsIgnoreCase( "logon" ) )
			{
				out.print( logon( request, response, commandProps, LOGON_COOKIE, LOGGER ) );
			}
			else if ( requestCommand.equalsIgnoreCase( "loadtranslations" ) )
			{
				out.print( ClientTranslation.generateJSTranslations( "dummy", transTable, false ) );
			}
			else if ( loggedOn == null || loggedOn.length() == 0 )
			{
				response.setStatus( HttpServletResponse.SC_UNAUTHORIZED );
				out.print( "{\"success\":\"N\",\"error\":\"Not logged on\"}" );
			}
			else if ( requestCommand.equalsIgnoreCase( "loadhome" ) )
			{
				out.print( loadHome( indexerProps ) );
			}
			else if ( requestCommand.equalsIgnoreCase( "startindexers" ) )
			{
				// Replies {"started":"Y"} or {"started":"N"}, depending on whether the reload of
				// the database list succeeded.
				out.print( restartIndexers( indexerProps ) );
			}
			else if ( requestCommand.equalsIgnoreCase( "subscribe" ) )
			{
			}
		} 
	}
	
	private String restartIndexers( PropertyList indexerProps )
	{
		PropertyList startProps = new PropertyList();
		startProps.setProperty( "started", startIndexers( true ) ? "Y" : "N" );			
		return startProps.toJSONString( false );
	}
	
	/**
	 * With restart false, each database gets a new Indexer instance; with restart true, the
	 * instance is looked up again by database id and refreshed. Returns true once the database
	 * list has been read, even if some databases failed.
	 */
	private boolean startIndexers( boolean restart )
	{
		boolean started = false;
		DBUtil adb = new DBUtil();
		try
		{
			//load databases
			Configuration configuration = getConfiguration();
			File configFile = getConfigPropsFile( configuration );
			// The admin database name and dbms come from indexer/indexerconfig.props, through the
			// overridden getConfigPropsFile.
			String admindb = getConfigProperty( configFile, "com.lorlatec.sapphire.server.admindb" );
			String admindbms = getConfigProperty( configFile, "com.lorlatec.sapphire.server.admindbms" );
			adb.setConnection( admindbms, getDataSource( configuration, admindb ).getConnection() );
	
			//setup scheduled indexers, ending the timer of the last start
			if ( timer != null )
			{
				// Cancelling the old timer drops every task it scheduled; the new daemon timer
				// does not keep the JVM alive on shutdown.
				timer.cancel();
			}
			timer = new Timer( true );
			
			adb.createResultSet( "SELECT databaselistid, jndiname, dbms, dbserver, sqldatabase, dbconnectionkey FROM databaselist WHERE statusflag = 'A'" );
			while ( adb.getNext() )
			{
				SapphireDatabase database = new SapphireDatabase();
				database.setDatabaseId( adb.getString( "databaselistid" ) );
				database.setJndiname( adb.getString( "jndiname" ) );
				database.setDbms( adb.getString( "dbms" ) );
				database.setDbServer( adb.getString( "dbserver" ) );
				database.setSqlDatabase( adb.getString( "sqldatabase" ) );
				database.setDbConnectionKey( adb.getString( "dbconnectionkey" ) );
				
				try
				{
					Indexer indexer = (restart ? Indexer.refreshInstance( database.getDatabaseId() ) : Indexer.createInstance( database, configuration ));
					// Only indexers that are indexing and set as remote get a crawler task; the
					// others are created but not scheduled.
					if ( indexer.isIndexing() && indexer.isRemoteIndexer() )
					{
						IndexerTask indexerTask = indexer.getIndexerTask();
						// The first run starts at once, then repeats every interval seconds; e.g.
						// an interval of 300 gives a period of 300000 ms.
						timer.scheduleAtFixedRate( indexerTask, 0, indexerTask.getInterval() * 1000L );
						getServletContext().log( PRODUCT_NAME.toUpperCase() + ": Indexing database '" + database.getDatabaseId() + "' using database crawler" );
						Trace.logAlways( LOGGER, "Indexing database '" + database.getDatabaseId() + "' using database crawler" );
					}
				}
				catch( SapphireException e )
				{
					// A failure for one database is logged and the loop moves on to the next row.
					Trace.logError( LOGGER, "Failed to setup index for database '" + database.getDatabaseId() + "'. Reason: " + e.getMessage(), e );
				}
			}
			getServletContext().log( PRODUCT_NAME.toUpperCase() + ": STARTED successfully" );
			Trace.logAlways( LOGGER, PRODUCT_NAME + " Started" );
			started = true;
		}
		catch( Exception e )
		{
			Trace.logError( LOGGER, "Failed to load databases. Reason: " + e.getMessage(), e );
		}
		finally
		{
			// The admin connection is released whether or not the setup failed.
			adb.reset();
			adb.releaseConnection();
		}
		return started;
	}
	
	private void home( HttpServletRequest request, HttpServletResponse response, String loggedOn ) throws SapphireException, IOException
	{
		PropertyList indexerProps = getIndexerProps( request, loggedOn );
		renderBootstrap( response, PRODUCT_NAME, "indexer", "indexer.nocache.js", "indexerProps", indexerProps );
	}
	
	/**
	 * Gathers browser, build, platform and host details plus the logon value, and stores the
	 * result in the session under indexerprops, where doGet reuses it.
	 */
	private PropertyList getIndexerProps( HttpServletRequest request, String loggedOn ) throws UnknownHostException, SapphireException
	{
		PropertyList indexerProps = new PropertyList();
		Browser browser = new Browser( request );
		indexerProps.setProperty( "browser", browser.getName() );
		indexerProps.setProperty( "build", Build.getBuild() );
		indexerProps.setProperty( "version", Build.getVersion() );
		Configuration configuration = getConfiguration();
		if ( configuration != null )
		{
			configuration.setServerHostName( InetAddress.getLocalHost().getHostName() );
			indexerProps.setProperty( "platform", Configuration.getPlatformName( configuration.getPlatform() ) );
			indexerProps.setProperty( "platformnum", String.valueOf( configuration.getPlatform() ) );
			indexerProps.setProperty( "hostname", InetAddress.getLocalHost().getHostName() );
			indexerProps.setProperty( "servernodeid", System.getProperty( "com.lorlatec.sapphire.server.nodeid" ) );
			indexerProps.setProperty( "jndidatasourceprefix", configuration.getJNDIDataSourcePrefix() );
			indexerProps.setProperty( "fileseparator", File.separator );

			//system configuration props
			PropertyList platformProps = configuration.getPlatformProperties();
			// Datasource, JNDI map and messaging password entries are removed before the platform
			// list goes into indexerProps.
			platformProps.remove( "datasources" );
			platformProps.remove( "jndimap" );
			platformProps.remove( "messagingsuckerpassword" );
			platformProps.remove( "messagingjbossbeanssuckerpassword" );
			indexerProps.setProperty( "platformprops", platformProps );

			String sapphireHome = Configuration.getSapphireHome( getServletContext() );
			// Home details are added only when the resolved path exists on disk.
			if ( sapphireHome != null && (new File( sapphireHome )).exists() )
			{
				configuration.setSapphireHome( new File( sapphireHome ).getAbsolutePath() );
				indexerProps.setProperty( "sapphirehome", configuration.getSapphireHome() );
				indexerProps.setProperty( "sapphirehomesource", Configuration.getSapphireHomeSource( getServletContext() ) );
			}
		}
		indexerProps.setProperty( LOGON_COOKIE, loggedOn );
		
		request.getSession().setAttribute( "indexerprops", indexerProps );
		return indexerProps;
	}
	
	/**
	 * Points the base class at indexer/indexerconfig.props under the home.
	 */
	@Override
	protected File getConfigPropsFile( Configuration configuration ) throws SapphireException
	{
		return getConfigPropsFile( configuration, "indexer", "indexerconfig.props" );
	}

	/**
	 * Builds JSON listing each registered indexer with its database id, index folder, indexing and
	 * search policies, and one policy entry per indexed SDC.
	 */
	private String loadHome( PropertyList indexerProps )
	{
		PropertyList homeProps = new PropertyList();
		
		PropertyListCollection indexerList = new PropertyListCollection();
		Indexer[] indexers = Indexer.getIndexers();
		for( int i = 0; i < indexers.length; i++ )
		{
			PropertyList indexer = new PropertyList();
			indexer.setProperty( "databaseid", indexers[i].getSapphireDatabase().getDatabaseId() );
			indexer.setProperty( "indexlocation", indexers[i].getIndexDir().getAbsolutePath() );
			indexer.setProperty( "indexingpolicy", indexers[i].getIndexingPolicy() );
			indexer.setProperty( "searchingpolicy", indexers[i].getSearchPolicy() );
			
			PropertyListCollection sdcs = new PropertyListCollection();
			String[] indexedSDCs = indexers[i].getIndexedSDCs();
			for( int j = 0; j < indexedSDCs.length; j++ )
			{
				sdcs.add( indexers[i].getSDCPolicy( indexedSDCs[j] ) );
			}
			indexer.setProperty( "sdcs", sdcs );
			
			indexerList.add( indexer );
		}
		homeProps.setProperty( "indexers", indexerList );
		
		return homeProps.toJSONString( false );
	}
	
	//Execute operation (JSP)
	public static void executeOperation( ServletContext servletContext, JspWriter out, PropertyList params ) throws IOException
	{
		// Only the "index database" operation does any work; any other value just gets the closing
		// links and script written in finally.
		String operation = params.getProperty( "operation" );
		String databaseid = params.getProperty( "databaseid" );
		try
		{
			Indexer indexer = Indexer.getInstance( databaseid );
			
			IndexerOperationProgress progress = new IndexerOperationProgress( out );
			
			if ( operation.equalsIgnoreCase( "index database" ) )
			{
				//index/reset
				jspLiveLog( out, "<h1>Indexing Database '" + escapeHtml( databaseid ) + "'</h1>" );
				
				// Unlocking runs before resetting, so a reset can proceed on an index left locked.
				if ( params.getProperty( "unlock" ).equals( "Y" ) )
				{
					jspLiveLog( out, " - unlocking index" );
					Indexer.unlock( new ConnectionInfo( indexer.getSapphireDatabase() ) );
				}
				
				if ( params.getProperty( "reset" ).equals( "Y" ) )
				{
					jspLiveLog( out, " - resetting index" );
					Indexer.reset( new ConnectionInfo( indexer.getSapphireDatabase() ), true, true );
				}
				
				//Index (primary, notes, attachments or sdi)
				String sdcid = params.getProperty( "sdcid" );
				String item = params.getProperty( "item" );
				// item is a semicolon list; e.g. "primary;notes" adds two datasets, while the
				// single value "sdi" adds all datasets.
				String[] itemparts = StringUtil.split( item, ";" );
				// Up to three keys come from sdi; e.g. "S-1;2" gives keyid1 "S-1", keyid2 "2" and
				// keyid3 "".
				String[] sdiparts = StringUtil.split( params.getProperty( "sdi" ), ";" );
				String[] indexedSDCs = indexer.getIndexedSDCs();
				for( int i = 0; i < indexedSDCs.length; i++ )
				{
					// "(all)" selects every indexed SDC; any other value must match an SDC id
					// exactly, with case counted.
					if ( sdcid.equalsIgnoreCase( "(all)" ) || sdcid.equals( indexedSDCs[i] ) )
					{
						jspLiveLog( out, "Indexing SDC: " + indexedSDCs[i] );
						IndexRequest indexRequest = new IndexRequest();
						indexRequest.setSdcid( indexedSDCs[i] );
						indexRequest.setKeyid1( sdiparts.length > 0 ? sdiparts[0] : "" );
						indexRequest.setKeyid2( sdiparts.length > 1 ? sdiparts[1] : "" );
						indexRequest.setKeyid3( sdiparts.length > 2 ? sdiparts[2] : "" );
						
						if ( item.equals( "sdi" ) )
						{
							indexRequest.addAllDatasets();
						}
						else
						{
							// Tokens other than primary, notes and attachment are skipped.
							for( int j = 0; j < itemparts.length; j++ )
							{
								if ( itemparts[j].equals( "primary" ) )
								{
									indexRequest.addDataset( "primary" );
								}
								else if ( itemparts[j].equals( "notes" ) )
								{
									indexRequest.addDataset( "notes" );
								}
								else if ( itemparts[j].equals( "attachment" ) )
								{
									indexRequest.addDataset( "attachment" );
								}
							}
						}
						indexer.index( indexRequest, progress );
					}
				}
				out.println( "<br/><h1 style=\"color:Blue\">Indexing complete</h1><br/>" );
			}
		}
		catch( Exception e )
		{
			// The operation name and error message are HTML-escaped before being written; the
			// stack trace is written into a hidden block.
			out.println( "<br/><b><font color=\"Red\">" + escapeHtml( operation ) + " installer failed. Reason: " + escapeHtml( e.getMessage() ) + "</font></b>" );
			out.println( "<br/><a href=\"#\" onclick=\"document.getElementById( 'stacktrace' ).style.display = 'block'\">Show full stack trace</a>" );
			out.println( "<div id=\"stacktrace\" style=\"display:none\">" );
			out.println( LogUtil.getStackTraceMessages( e, "<br/>", true, false ) );
			out.println( "</div>" );
		}
		finally
		{
			// Runs after success or failure, so the parent page is always told through jspComplete
			// that the operation ended.
			out.println( "<br/><h1><a href=\"javascript:parent.executeOperation( 'loadhome' )\">Return to Home</a></h1><br/>" );
			out.println( "<br id=\"complete\"/><script>document.getElementById( \"complete\" ).scrollIntoView( true )</script>" );
			out.println( "<script>parent.jspComplete( '" + escapeJavaScript( operation ) + "' );</script>" );
		}
	}

	private static String escapeJavaScript( String value )
	{
		if ( value == null )
		{
			return null;
		}
		StringBuilder sb = new StringBuilder( value.length() );
		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			// Backslash, both quote marks, angle brackets, the ampersand, control characters and
			// the two Unicode line separators are escaped, since any of them could end the string
			// or the script block.
			if ( c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029' )
			{
				sb.append( String.format( "\\u%04x", (int) c ) );
			}
			else
			{
				sb.append( c );
			}
		}
		return sb.toString();
	}

}
