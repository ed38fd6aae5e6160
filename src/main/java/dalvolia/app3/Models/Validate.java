/*
 * Collects a validation answer from an XmlNode tree, each node before its children, with later
 * nodes overwriting earlier ones. "Code" is parsed as int, "Result" becomes a boolean, and
 * "Account", "Message", "ValidationInfo" and "PayElemntID" are kept as text.
 */
package dalvolia.app3.Models;

public class Validate {

    public int code;

    public boolean result;

    public String message;

    public String validationInfo;

    public String payElemntID;

    public String account;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("Account")){
                account = node.getAttribute(names[i]);
            }
            if(names[i].equals("Result")){
                // Only the exact text "true" sets result; "True" or "1" give false.
                if(node.getAttribute(names[i]).equals("true"))
                    result = true;
                else
                    result = false;
            }
            if(names[i].equals("Message")){
                message = node.getAttribute(names[i]);
            }
            if(names[i].equals("ValidationInfo")){
                validationInfo = node.getAttribute(names[i]);
            }
            if(names[i].equals("PayElemntID")){
                payElemntID = node.getAttribute(names[i]);
            }
            if(names[i].equals("Code")){
                // Integer.parseInt throws NumberFormatException, not caught here, on non-integer
                // text.
                code = Integer.parseInt(node.getAttribute(names[i]));
            }
        }

        for(i =0; i < node.children.size();i++){
            XmlNode child = (XmlNode) node.children.elementAt(i);
            dumpXML(child,deep+1);
        }
    }

}
