package dalvolia.app3.json;

import java.io.Writer;

/**
 * Base of JSONStringer: the text goes to writer, and mode tells where the writer stands ('i' at
 * the start, 'd' once a whole value is done).
 */
public class JSONWriter {

    protected char mode;

    protected Writer writer;

    public JSONWriter(Writer w) {
        mode = 'i';
        writer = w;
    }
}
