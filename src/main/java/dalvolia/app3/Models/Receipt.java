/*
 * Reads the "Receipt" attribute into receiptNumber and "PayStatus" into payStatus from an XmlNode
 * tree, each node before its children.
 */
package dalvolia.app3.Models;

public class Receipt {

    public int receiptNumber;

    public int payStatus;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("Receipt")){
                // Integer.parseInt throws NumberFormatException, uncaught here, on non-integer
                // text such as an empty attribute.
                receiptNumber = Integer.parseInt(node.getAttribute(names[i]));
            }
            if(names[i].equals("PayStatus")){
                payStatus = Integer.parseInt(node.getAttribute(names[i]));
            }
        }

        for(i =0; i < node.children.size();i++){
            XmlNode child = (XmlNode) node.children.elementAt(i);
            dumpXML(child,deep+1);
        }

    }

}
