/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.pageelements;

import javax.servlet.jsp.PageContext;

import sapphire.xml.PropertyList;

/** A page element: the host's page renderer sets the page and the element's properties, then takes its HTML. */
public abstract class BaseElement {

	protected PageContext pageContext;
	protected PropertyList element;

	public void init(PageContext pageContext, PropertyList element) {
		this.pageContext = pageContext;
		this.element = element;
	}

	public abstract String getHtml();
}
