/*
 * Looks up this package's localized strings. The resource bundle is loaded once, when the class
 * initializes, and key lookup and argument formatting are handed to MessagesBase.
 */
package lumina.api.properties;

import java.util.ResourceBundle;

public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "lumina.api.properties.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle(BUNDLE_NAME);

    public static final String getString(final String key) {
        return getString(RESOURCE_BUNDLE, key);
    }

    protected static final String getString(final String key, final Object... messageArguments) {
        return getString(RESOURCE_BUNDLE, key, messageArguments);
    }

}
