/*
 * Finds the "Message" attribute anywhere in an XmlNode tree, visiting each node before its
 * children, so the last one met in that order is kept.
 */
package dalvolia.app3.Models;

import java.io.UnsupportedEncodingException;

public class PaymentResult {

    public String message;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("Message")){
                try {
                    // Re-encoded with the default charset and decoded as UTF-8, which Java always
                    // supports.
                    message = new String(node.getAttribute(names[i]).getBytes(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        for(i =0; i < node.children.size();i++){
            XmlNode child = (XmlNode) node.children.elementAt(i);
            dumpXML(child,deep+1);
        }

    }

}
