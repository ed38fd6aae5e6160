/*
 * Collects the "Status" and "Message" attributes from an XmlNode tree, visiting each node before
 * its children.
 */
package dalvolia.app3.Models;

public class InfoResponseModel {

    public String status;
    public String message;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("Status")){
                status = node.getAttribute(names[i]);
            }
            if(names[i].equals("Message")){
                message = node.getAttribute(names[i]);
            }
        }

        // Children are read after the node itself, so a descendant's attribute overwrites its
        // ancestor's.
        for(i =0; i < node.children.size();i++){
            XmlNode child = (XmlNode) node.children.elementAt(i);
            dumpXML(child,deep+1);
        }
    }

}
