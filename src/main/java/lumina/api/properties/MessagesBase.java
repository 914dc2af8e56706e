/*
 * Shared helpers for resource bundle lookups. A missing key does not throw; it comes back as the
 * key wrapped in exclamation marks. The argument form formats the looked-up pattern with
 * MessageFormat.
 */
package lumina.api.properties;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessagesBase {

    protected MessagesBase() {
    }

    protected static final ResourceBundle getResourceBundle(final String bundleName) {
        return ResourceBundle.getBundle(bundleName);
    }

    protected static final String getString(final ResourceBundle bundle, final String key) {
        try {
            return bundle.getString(key);
        } catch (final MissingResourceException e) {
            // For example, a missing key "title" yields "!title!", so an absent entry shows up in
            // the output instead of failing.
            return '!' + key + '!';
        }
    }

    protected static final String getString(final ResourceBundle bundle, final String key, final Object... messageArguments) {
        final MessageFormat messageForm = new MessageFormat(""); //$NON-NLS-1$
        // The locale must be set before applyPattern, because the pattern's number and date
        // sub-formats are built with the locale current at that moment.
        messageForm.setLocale(bundle.getLocale());
        messageForm.applyPattern(getString(bundle, key));

        return messageForm.format(messageArguments);
    }

}
