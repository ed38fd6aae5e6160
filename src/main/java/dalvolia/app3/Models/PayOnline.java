/*
 * Gathers a payment outcome from the attributes of an XmlNode tree, each node before its children,
 * with the last matching node winning. "ProvTranId", "PayStatus", "ProvReceipt" and "Error" are
 * parsed as int, and "ProvReceiptTime" is kept as text.
 */
package dalvolia.app3.Models;

public class PayOnline {

    public int errorCode;

    public int provTranID;

    public int payStatus;

    public int provReceipt;

    public String provReceiptTime;

    public int cash;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("ProvTranId")){
                // Integer.parseInt throws an unchecked NumberFormatException for text like "12.5"
                // or "3000000000", which ends the walk and reaches the caller.
                provTranID = Integer.parseInt(node.getAttribute(names[i]));
            }
            if(names[i].equals("PayStatus")){
                payStatus = Integer.parseInt(node.getAttribute(names[i]));
            }
            if(names[i].equals("ProvReceipt")){
                provReceipt = Integer.parseInt(node.getAttribute(names[i]));
            }
            if(names[i].equals("ProvReceiptTime")){
                provReceiptTime = node.getAttribute(names[i]);
            }
            if(names[i].equals("Error")){
                errorCode = Integer.parseInt(node.getAttribute(names[i]));
            }
        }

        for(i =0; i < node.children.size();i++){
            XmlNode child = (XmlNode) node.children.elementAt(i);
            dumpXML(child,deep+1);
        }
    }

}
