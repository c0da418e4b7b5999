/*
 * Holds one shared instance in a volatile static field that carries an arbitrary value.
 */
package holder;

import app.store.StringUtils;

public final class InstanceHolder extends StringUtils {

	public static volatile InstanceHolder instance;

	public Object value;

}
