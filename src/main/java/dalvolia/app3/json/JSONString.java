/*
 * Lets an object supply its own JSON text.
 */
package dalvolia.app3.json;

public interface JSONString {
	String toJSONString();
}
