/*
 * Renders the HTML for a file-upload page element. getHtml takes the SDC id and keys from the
 * request, falling back to element properties, and builds a multipart form posting to the
 * addattachment command, with hidden inputs carrying those values, the callbacks and a return URL.
 * It then emits a table of file rows, and after the form a hidden template row numbered "[num]"
 * for copying. getTitleRow and getFileRow read the texts list, which getHtml must set first. Any
 * upload option other than "Store Attachment" adds directory, file name and real path columns.
 */
package com.lorlatec.sapphire.pageelements.upload;

import javax.servlet.ServletRequest;

import sapphire.pageelements.BaseElement;
import sapphire.util.StringUtil;
import sapphire.xml.PropertyList;
import sapphire.xml.PropertyListCollection;

public class UploadAttachment extends BaseElement
{
   /**
    * Localized labels from the element's "texts" list, or an empty PropertyList when the element
    * has none; assigned in getHtml before either row builder reads it.
    */
   private PropertyList texts = null;

   public String getHtml()
   {
      StringBuffer html = new StringBuffer();
      ServletRequest request = this.pageContext.getRequest();
      
      // A non-empty request parameter wins over the element's configured sdcid.
      String sdcid = request.getParameter("sdcid");
      if( sdcid == null || sdcid.length() == 0 )
         sdcid = this.element.getProperty( "sdcid" );      
      String keyid1 = request.getParameter("keyid1");
      String keyid2 = request.getParameter("keyid2");
      String keyid3 = request.getParameter("keyid3");
      
      // Missing or empty secondary keys are posted as the literal "(null)" rather than as blank
      // values.
      if( keyid2 == null || keyid2.length() == 0 )
         keyid2 = "(null)";      
      if( keyid3 == null || keyid3.length() == 0 )
         keyid3 = "(null)";
      
      String mode = request.getParameter("mode");
      String uploadoptions = this.element.getProperty( "uploadoptions" );
      // The uploadOption script variable below reads the raw property again, so it stays empty
      // when this default is applied.
      if( uploadoptions.length() == 0 )
         uploadoptions = "Store Attachment";
      
      PropertyListCollection uploaddirs = this.element.getCollection( "uploaddirs" );
      String hiddenInputs = this.element.getProperty( "hiddeninputs" );
      // Any mode other than "Store Attachment" needs at least one directory, and the first must
      // have a non-empty realpath, because getFileRow falls back to that entry when it renders no
      // dropdown. Otherwise the element renders only this error text.
      if( !"Store Attachment".equals( uploadoptions ) && 
           ( uploaddirs == null ||
              uploaddirs.size() == 0 ||
              uploaddirs.getPropertyList( 0 ).getProperty( "realpath" ).length() == 0 ) )
         return "Error: No upload directories specified.";         
      
      
      this.texts = this.element.getPropertyList( "texts" ) != null ? this.element.getPropertyList( "texts" ) : new PropertyList(); 
      
      // Default client callback name when the element configures none; successcallback has no
      // default and may stay empty.
      String fileexistcallback = this.element.getProperty( "fileexistcallback" );
      if( fileexistcallback.length() == 0 )
         fileexistcallback = "fileExistCallBack";
      String successcallback = this.element.getProperty( "successcallback" );
      
      // The pagedata request attribute supplies the __uploadsuccess flag and the page or file name
      // used to build the return URL.
      PropertyList pagedata = (PropertyList) this.pageContext.getRequest().getAttribute("pagedata");
      
      html.append("<script language=\"JavaScript\" src=\"WEB-CORE/elements/scripts/uploadattachment.js\"></script>\n" );
      html.append("<script language=\"JavaScript\" > ")
          .append(" var uploadOption = '").append(this.element.getProperty( "uploadoptions" )).append("'; ")
          .append("</script>" );
      
      // do success callback if necessary
      if( "true".equals( pagedata.getProperty( "__uploadsuccess" ) ) && successcallback.length() > 0 )
         html.append( "<script>" + successcallback + "();</script>");
      
      html.append( "\n<iframe id=\"checkfileexist\" name=\"checkfileexist\" src=\"WEB-CORE/blank.html\" style=\"display:none\">Your browser does not support iframes!</iframe>" );
      // multipart/form-data is needed so the browser sends the contents of the file inputs, not
      // just their names.
      html.append("\n<form id=\"attachmentform\" action=\"rc?command=addattachment\" method=\"POST\" enctype=\"multipart/form-data\">");
      
      String command = this.pageContext.getRequest().getParameter( "command" );
      String pageorfile = "";
      // The return URL repeats the current command as a parameter name: command "page" with page
      // "Main" gives rc?command=page&page=Main; any other command reads the "file" property
      // instead.
      if( command.equals( "page" ) )
         pageorfile = pagedata.getProperty( "page" );
      else
         pageorfile = pagedata.getProperty( "file" );
      // Each piece goes through escapeHtml, so an absent openerpage parameter is written as the
      // text "null".
      html.append( "\n<input type=\"hidden\" name=\"__nexturl\" value=\"rc?command=" + escapeHtml( command ) + "&" + escapeHtml( command ) + "=" + escapeHtml( pageorfile ) + "&openerpage=" + escapeHtml( request.getParameter( "openerpage" ) ) + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"sdcid\" id=\"sdcid\" value=\"" + escapeHtml( sdcid ) + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"keyid1\" id=\"keyid1\" value=\"" + escapeHtml( keyid1 ) + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"keyid2\" id=\"keyid2\" value=\"" + escapeHtml( keyid2 ) + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"keyid3\" id=\"keyid3\" value=\"" + escapeHtml( keyid3 ) + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"uploadoptions\" id=\"uploadoptions\" value=\"" + uploadoptions + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"fileexistcallback\" id=\"fileexistcallback\" value=\"" + fileexistcallback + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"successcallback\" id=\"successcallback\" value=\"" + successcallback + "\"/>" );
      html.append( "\n<input type=\"hidden\" name=\"overridewarning\" id=\"overridewarning\" value=\"" + this.texts.getProperty( "overridewarning" ) + "\"/>" );      
      
      // append hidden inputs
      if( hiddenInputs.length() > 0 )
      {
         // hiddeninputs has the form "name=value;name=value". For example "a=1;b" gives an input a
         // with value 1 and an input b with no value attribute. Parts after the second piece of an
         // entry are not used.
         String[] inputs = StringUtil.split( hiddenInputs, ";" );
         for( int i = 0; i < inputs.length; i++ )
         {
            String[] parts = StringUtil.split( inputs[i], "=" );
            html.append( "\n<input type=\"hidden\" name=\"" + parts[0] + "\" id=\"" + parts[0] + "\"" +
                  ( parts.length > 1 ? " value=\"" + parts[1] + "\"" : "" ) + "/>" );
         }
      }      
      
      html.append( "\n<table id=\"filetable\" class=\"maintform_table\" width=\"700\" cellpadding=\"3\" cellspacing=\"0\">" );
      
      // add the header row
      boolean isUpdate = "update".equals( mode );
      // The header and the file row decide their optional columns from the same uploadoptions and
      // isUpdate values, so the columns stay aligned.
      html.append( this.getTitleRow( uploadoptions, isUpdate ) );
      // add first file row
      html.append( this.getFileRow( "1", uploadoptions, uploaddirs, isUpdate ) );     
      html.append("</table>");
      
      // The Add button and each row's delete link appear unless allowmultiplefiles is exactly "N";
      // empty or any other value allows multiple files.
      if( !this.element.getProperty( "allowmultiplefiles" ).equals("N") )
         html.append("\n<button type=\"button\" onclick=\"addFile();\">" + this.texts.getProperty( "Add", "Add" ) + 
              "</button>");
      
      html.append("</form>");
      
      // keep a table with one template file row in it for copying
      html.append( "\n<table id=\"temptable\" style=\"display:none\">" );
      // The template row sits after the closing form tag, so its "[num]" inputs are never
      // submitted with the form.
      html.append( this.getFileRow( "[num]", uploadoptions, uploaddirs, "update".equals( mode ) ) );
      html.append( "</table>" );
      
      return html.toString();
   }
   
   // escapes a value for use inside an HTML attribute; null becomes "null"
   private static String escapeHtml( String value )
   {
      String text = String.valueOf( value );
      // The ampersand is replaced first so that entities produced by the later replacements are
      // not escaped twice: "<" becomes "&lt;", not "&amp;lt;".
      return text.replace( "&", "&amp;" ).replace( "\"", "&quot;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
   }
   
   /**
    * Builds the header row: a blank delete column, the file, Attach No. only in update mode, and
    * the description. For non-store modes it adds Upload To, File Name and Real Path. Upload To
    * appears only when there are more than one directory, which matches getFileRow's dropdown test
    * because getHtml has already ruled out a null or empty collection.
    */
   private String getTitleRow( String uploadoptions, boolean isUpdate )
   {
      StringBuffer html = new StringBuffer();
      html.append( "\n<tr><td width=\"20\" class=\"maintform_fieldtitle\">&nbsp;</td>" );
      html.append( "<td width=\"200\" class=\"maintform_fieldtitle\">" + this.texts.getProperty( "File to Upload", "File to Upload" ) + "</td>" );
      if( isUpdate )
         html.append( "<td width=\"120\" class=\"maintform_fieldtitle\">Attach No.</td>");
      html.append( "<td width=\"100\" class=\"maintform_fieldtitle\">" + this.texts.getProperty( "Description", "Description" ) + "</td>" );
      if( !"Store Attachment".equals( uploadoptions ) )
      {
         // add a 'Dir To Upload' column, but only if there are more than 1 directories to choose from.
         if( this.element.getCollection( "uploaddirs" ) != null && this.element.getCollection( "uploaddirs" ).size() > 1 )
            html.append( "<td width=\"100\" class=\"maintform_fieldtitle\">" + this.texts.getProperty( "Upload To", "Upload To" ) + "</td>" );
         // add a 'File Name' column to let them change the file name
         html.append( "<td width=\"100\" class=\"maintform_fieldtitle\">" + this.texts.getProperty( "File Name", "File Name" ) + "</td>" );
         html.append( "<td width=\"100\" class=\"maintform_fieldtitle\">" + this.texts.getProperty( "Real Path", "Real Path" ) + "</td>" );
      }
      html.append( "</tr>" );      
      return html.toString();
   }
   
   /**
    * num is the row suffix, "1" or the "[num]" placeholder, placed in every input id such as
    * file1, file1_desc, file1_dir, file1_filename and file1_uploadto. It is also passed to the
    * setDesc, setRealPath and deleteFileRow handlers, so these ids and those script calls must
    * stay in step.
    */
   private String getFileRow( String num, String uploadoptions, PropertyListCollection uploaddirs, boolean isUpdate )
   {  
      StringBuffer html = new StringBuffer();
      // The delete image falls back to the stock Delete.gif when deleterowimg is empty.
      String image = this.element.getProperty( "deleterowimg" ).length() == 0 ?
                       "WEB-CORE/images/gif/Delete.gif" : this.element.getProperty( "deleterowimg" );
      
      // Start file row
      html.append("\n<tr id=\"filerow" + num + "\"><td width=\"20\" class=\"maintform_fieldtitle\">" +
                (!this.element.getProperty( "allowmultiplefiles" ).equals("N") ?
                       "<a title=\"Delete item\" href=\"\" onClick=\"deleteFileRow( 'filerow" + num + "' );sapphire.events.cancelEvent(event, false);\">" +
                            "<img style=\"border-color: black; border-width: 1\" src=\"" + image + "\"></a>" : "" ) + "&nbsp;</td>" +
                       "<td width=\"200\" class=\"maintform_field\">" +
                         "<input type=\"file\" onchange=\"setDesc( '" + num + "' )\" id=\"file" + num + "\" name=\"file" + num + "\"/>" );
      
      // append attachment number input if update
      if( isUpdate )
         html.append( "<td width=\"20\" class=\"maintform_field\">" +
                         "<input type=\"text\" size=\"2\" id=\"file" + num + "_attachmentnum\" name=\"file" + num + "_attachmentnum\"/></td>");
      
      // Description input
      html.append( "<td width=\"200\" class=\"maintform_field\">" +
                       "<input type=\"text\" name=\"file" + num + "_desc\" id=\"file" + num + "_desc\" value=\"\" size=\"30\" maxlength=\"80\"/>" +
                   "</td>");
      
      // Non-store modes add a target directory, an editable file name and a read-only real path
      // that setRealPath fills from the other two.
      if( !"Store Attachment".equals( uploadoptions ) )
      {
         // A single directory is rendered as a hidden input holding the first entry's realpath,
         // which getHtml has checked is non-empty; two or more give a dropdown.
         if( this.element.getCollection( "uploaddirs" ) != null && this.element.getCollection( "uploaddirs" ).size() != 1 )
         {
            // Directory dropdown
            html.append( "<td width=\"200\" class=\"maintform_field\">" );
            html.append( "<select name=\"file" + num + "_dir\" id=\"file" + num + "_dir\" onchange=\"setRealPath( '" + num + "' )\">" );
            for( int i = 0; i < uploaddirs.size(); i++ )
            {
               String realpath = uploaddirs.getPropertyList( i ).getProperty( "realpath" );
               String displayname = uploaddirs.getPropertyList( i ).getProperty( "displayname" );
               String selected = "";
               // An entry without a displayname shows its realpath and is marked selected. For
               // example {realpath "/data/in", displayname ""} renders an option with value
               // /data/in, marked selected, with /data/in as its label.
               if( displayname.length() == 0 )
               {
                  displayname = realpath;
                  selected = "selected";
               }
               html.append( "<option value=\"" + realpath + "\" " + selected + ">" + displayname + "</option>" );
            }
            html.append( "</select></td>" );
         }
         else // Directory hidden
            html.append( "<input type=\"hidden\" name=\"file" + num + "_dir\" id=\"file" + num + "_dir\" value=\"" + uploaddirs.getPropertyList( 0 ).getProperty( "realpath" ) + "\"/>" );
         // File Name input
         html.append( "<td width=\"100\" class=\"maintform_field\">" +
                          "<input type=\"text\" name=\"file" + num + "_filename\" id=\"file" + num + "_filename\" value=\"\" onchange=\"setRealPath('" + num + "')\"/>" +
                      "</td>");
         // Real Path Textbox
         html.append( "<td width=\"200\" class=\"maintform_field\">" +
                          "<input style=\"border:none\" type=\"text\" readonly name=\"file" + num + "_uploadto\" id=\"file" + num + "_uploadto\" value=\"\" maxlength=\"255\"/>" +
                      "</td>");
      }     
      html.append( "</tr>" );
      
      return html.toString();
   }
}
