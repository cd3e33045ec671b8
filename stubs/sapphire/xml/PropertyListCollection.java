/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.xml;

import java.util.ArrayList;

/** An ordered list of PropertyLists. */
public class PropertyListCollection extends ArrayList<PropertyList> {

	public PropertyList getPropertyList(int index) {
		return get(index);
	}
}
