/*
 * Shared base for the servlets of the server's web applications. getConfiguration builds or
 * fetches the single Configuration and fills in its home directory. getConfigPropsFile resolves
 * files under that home, and getConfigProperty reads one key from such a file; logon uses both to
 * compare the admin user and the encrypted password before setting an HttpOnly cookie. logoff
 * expires that cookie and the session, renderBootstrap writes the page that hands a JSON property
 * list to the client script, and loadTranslations turns a properties file into a key/value
 * DataSet. Subclasses supply getConfigPropsFile(Configuration) to name their own config file.
 */
package com.lorlatec.sapphire.servlet;

import com.lorlatec.sapphire.EncryptDecrypt;
import com.lorlatec.sapphire.Trace;
import com.lorlatec.sapphire.platform.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;
import javax.sql.DataSource;

import sapphire.SapphireException;
import sapphire.util.DataSet;
import sapphire.xml.PropertyList;

/**
 * Base of the web applications of the server: logon against the admin user of the application's
 * config props, translations, the bootstrap page of the GWT client and the server's settings.
 */
public abstract class BaseController extends HttpServlet
{
	/**
	 * Each subclass names its own config props file, and logon reads the admin user and password
	 * from that file.
	 */
	protected abstract File getConfigPropsFile( Configuration configuration ) throws SapphireException;

	/** Checks userid and password against the admin user of the config props and sets the logon cookie; answers JSON. */
	protected String logon( HttpServletRequest request, HttpServletResponse response, PropertyList logonProps, String logonCookie, String logger )
	{
		PropertyList result = new PropertyList();
		try
		{
			// The config file is read once for each property compared. A missing file or an unset
			// home throws here and ends in the catch below as a failed logon.
			File configFile = getConfigPropsFile( getConfiguration() );
			String userid = logonProps.getProperty( "userid" );
			// An empty userid is refused even when no admin user is configured, because
			// getConfigProperty returns "" for a missing key. The password is encrypted first and
			// then compared with the stored value, which is kept in encrypted form.
			if ( userid.length() > 0 && userid.equals( getConfigProperty( configFile, "com.lorlatec.sapphire.server.adminuser" ) )
					&& EncryptDecrypt.encrypt( logonProps.getProperty( "password" ) ).equals( getConfigProperty( configFile, "com.lorlatec.sapphire.server.adminpassword" ) ) )
			{
				Cookie cookie = new Cookie( logonCookie, userid );
				cookie.setPath( "/" );
				// Path "/" sends the cookie with every request to the host. HttpOnly keeps page
				// scripts from reading it.
				cookie.setHttpOnly( true );
				response.addCookie( cookie );
				result.setProperty( "success", "Y" );
				Trace.logInfo( logger, "User '" + userid + "' logged on" );
			}
			else
			{
				result.setProperty( "success", "N" );
				result.setProperty( "error", "Invalid userid or password" );
				Trace.logInfo( logger, "Logon refused for user '" + userid + "'" );
			}
		}
		catch( Exception e )
		{
			result.setProperty( "success", "N" );
			result.setProperty( "error", "Logon failed. Reason: " + e.getMessage() );
			Trace.logError( logger, "Logon failed", e );
		}
		// Every branch sets success, so the answer is always a JSON object with success Y or N,
		// plus an error text when it is N.
		return result.toJSONString( false );
	}

	/** Clears the logon cookie and the session, then goes back to the application's page. */
	protected void logoff( HttpServletRequest request, HttpServletResponse response, String logonCookie, String productName, String app ) throws IOException
	{
		// A cookie with the same name and path and a max age of 0 tells the browser to delete the
		// logon cookie. The path must match the "/" that logon set, or the browser keeps the old
		// cookie.
		Cookie cookie = new Cookie( logonCookie, "" );
		cookie.setPath( "/" );
		cookie.setMaxAge( 0 );
		response.addCookie( cookie );
		// getSession() creates a session when none exists, so there is always a session here to
		// invalidate.
		request.getSession().invalidate();
		response.sendRedirect( app );
	}

	protected void htmlCommandError( HttpServletResponse response, String productName, Exception e ) throws IOException
	{
		// String.valueOf turns a null message into the text "null", so escapeHtml always receives
		// a string here.
		response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		response.setContentType( "text/html" );
		PrintWriter out = response.getWriter();
		out.println( "<html><head><title>" + productName + "</title></head><body>" );
		out.println( "<h1>" + productName + " error</h1><p>" + escapeHtml( String.valueOf( e.getMessage() ) ) + "</p></body></html>" );
	}

	/** The translations of &lt;home&gt;/&lt;app&gt;/translations.props as a DataSet (key, value); the old table when they can't be read. */
	protected DataSet loadTranslations( DataSet transTable, String app, String logger )
	{
		try
		{
			Properties translations = new Properties();
			// The file is <home>/<app>/translations.props. Try-with-resources closes the stream
			// even when load throws.
			try ( InputStream in = new FileInputStream( getConfigPropsFile( getConfiguration(), app, "translations.props" ) ) )
			{
				translations.load( in );
			}
			DataSet loaded = new DataSet();
			// Rows follow the iteration order of the Properties key set, which is not sorted.
			for ( String key : translations.stringPropertyNames() )
			{
				int row = loaded.addRow();
				loaded.setString( row, "key", key );
				loaded.setString( row, "value", translations.getProperty( key ) );
			}
			return loaded;
		}
		catch( Exception e )
		{
			Trace.logError( logger, "Failed to load translations. Reason: " + e.getMessage(), e );
			// On any failure, including an unset home, the caller keeps its previous table, or
			// receives an empty one when it had none.
			return transTable != null ? transTable : new DataSet();
		}
	}

	/** The page that starts the GWT client &lt;app&gt;/&lt;js&gt;, with the props in a JavaScript variable. */
	protected void renderBootstrap( HttpServletResponse response, String productName, String app, String js, String variable, PropertyList props ) throws IOException
	{
		response.setContentType( "text/html;charset=UTF-8" );
		PrintWriter out = response.getWriter();
		out.println( "<!DOCTYPE html>" );
		out.println( "<html><head><meta charset=\"UTF-8\"><title>" + productName + "</title>" );
		// The props become a global JavaScript variable. It is written before the script tag, so
		// it already exists when the client script starts.
		out.println( "<script>var " + variable + " = " + props.toJSONString( false ) + ";</script>" );
		out.println( "<script src=\"" + app + "/" + js + "\"></script>" );
		out.println( "</head><body></body></html>" );
	}

	/** The server's configuration, made on first use with this container's info and home. */
	protected Configuration getConfiguration()
	{
		// Static synchronized methods of Configuration lock this same class object. Holding it
		// here makes the check and the creation one step, so two first requests cannot both try to
		// create the instance.
		synchronized ( Configuration.class )
		{
			Configuration configuration = Configuration.getInstance();
			if ( configuration == null )
			{
				HashMap<String, String> startupProps = new HashMap<String, String>();
				// The container's info string decides the platform. For example, a string
				// containing "Tomcat" maps to PLATFORM_TOMCAT in the Configuration constructor.
				startupProps.put( "serverinfo", getServletContext().getServerInfo() );
				try
				{
					configuration = Configuration.createInstance( startupProps );
				}
				catch( SapphireException e )
				{
					// If createInstance throws because an instance already exists, that existing
					// instance is used instead.
					configuration = Configuration.getInstance();
				}
				// The home is set only on the call that creates the configuration. Making the path
				// absolute keeps later file lookups independent of the working directory. When no
				// source provides a home it stays null, and getConfigPropsFile then throws.
				String sapphireHome = Configuration.getSapphireHome( getServletContext() );
				if ( sapphireHome != null )
				{
					configuration.setSapphireHome( new File( sapphireHome ).getAbsolutePath() );
				}
			}
			return configuration;
		}
	}

	protected File getConfigPropsFile( Configuration configuration, String app, String file ) throws SapphireException
	{
		if ( configuration == null || configuration.getSapphireHome() == null )
		{
			throw new SapphireException( "SAPPHIRE_HOME is not set" );
		}
		// For example, home /opt/s, app admin and file translations.props give
		// /opt/s/admin/translations.props.
		return new File( configuration.getSapphireHome(), app + File.separator + file );
	}

	protected String getConfigProperty( File configFile, String name ) throws SapphireException
	{
		Properties props = new Properties();
		try ( InputStream in = new FileInputStream( configFile ) )
		{
			props.load( in );
		}
		catch( IOException e )
		{
			throw new SapphireException( "Failed to read " + configFile + ". Reason: " + e.getMessage(), e );
		}
		// A key that is absent from the file comes back as an empty string rather than null, and
		// the comparisons in logon depend on that.
		return props.getProperty( name, "" );
	}

	protected DataSource getDataSource( Configuration configuration, String name ) throws NamingException
	{
		// For example, the name mydb is looked up as java:comp/env/jdbc/mydb.
		return (DataSource) new InitialContext().lookup( configuration.getJNDIDataSourcePrefix() + name );
	}

	protected void savePropertiesFile( Properties props, File file, String comment ) throws IOException
	{
		// Parent directories are created first so that saving into a new application folder works.
		// The result of mkdirs is not checked; a failure surfaces as the exception from
		// FileOutputStream.
		file.getParentFile().mkdirs();
		try ( OutputStream out = new FileOutputStream( file ) )
		{
			props.store( out, comment );
		}
	}

	/** Writes a line of a JSP's output at once. */
	public static void jspLiveLog( JspWriter out, String text ) throws IOException
	{
		out.println( text + "<br/>" );
		// Flushing after each line pushes progress to the browser while a long JSP is still
		// running.
		out.flush();
	}

	/** The value with the characters that HTML gives a meaning escaped; null stays null. */
	public static String escapeHtml( String value )
	{
		if ( value == null )
		{
			return null;
		}
		// Escapes the five characters that can end text or an attribute value in HTML. For
		// example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		StringBuilder sb = new StringBuilder( value.length() );
		for ( int i = 0; i < value.length(); i++ )
		{
			char c = value.charAt( i );
			switch ( c )
			{
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '&': sb.append( "&amp;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}
}
