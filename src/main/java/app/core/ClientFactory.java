/*
 * Creates DefaultClient instances; createDefault is createWith with ClientType.DEFAULT, so both
 * paths build the same class.
 */
package app.core;

import android.content.Context;

public abstract class ClientFactory {
    public static Client createDefault(Context context) {
        return createWith(context, ClientType.DEFAULT);
    }

    public static Client createWith(Context context, ClientType clientType) {
        return new DefaultClient(context, clientType);
    }
}
