/*
 * Writes JSON through the inherited writer into an in-memory StringWriter.
 */
package dalvolia.app3.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {

    public JSONStringer() {
        super(new StringWriter());
    }

    public String toString() {
        // Returns the text only when the inherited mode is 'd'; otherwise returns null.
        return mode == 'd' ? writer.toString() : null;
    }
}
