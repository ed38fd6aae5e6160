/*
 * Walks an XmlNode tree depth-first, each node before its children, copying the "EncashNum" and
 * "Status" attributes of any node into the fields. When several nodes carry one, the last node
 * visited wins.
 */
package dalvolia.app3.Models;

import java.io.UnsupportedEncodingException;

public class EncashmentModelResponse {

    public String encashNum;

    public String status;

    public void dumpXML(XmlNode node,int deep){
        String[] names = node.getAttributeNames();
        int i;
        for(i =0; i < names.length;i++){
            if(names[i].equals("EncashNum")){
                try {
                    // The text is re-encoded with the default charset and decoded as UTF-8; Java
                    // guarantees UTF-8 support, so the catch is not expected to run.
                    encashNum = new String(node.getAttribute(names[i]).getBytes(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if(names[i].equals("Status")){
                try {
                    status = new String(node.getAttribute(names[i]).getBytes(),"UTF-8");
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
