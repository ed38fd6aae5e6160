package dalvolia.app3.Models;

import java.util.Vector;

/**
 * One element of a gate reply: its attributes, in document order, and its child elements.
 */
public class XmlNode {

    public Vector children = new Vector();

    private final Vector<String> names = new Vector<String>();
    private final Vector<String> values = new Vector<String>();

    public void setAttribute(String name, String value) {
        names.addElement(name);
        values.addElement(value);
    }

    public String[] getAttributeNames() {
        return names.toArray(new String[names.size()]);
    }

    /**
     * Returns null when the element has no attribute of that name.
     */
    public String getAttribute(String name) {
        int index = names.indexOf(name);
        return index < 0 ? null : values.elementAt(index);
    }
}
