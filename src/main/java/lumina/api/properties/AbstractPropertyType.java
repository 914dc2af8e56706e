/*
 * Default IPropertyType base. format returns the value's toString, or an empty string for null.
 * The name is null, every value counts as invalid and parse returns null until a subclass
 * overrides them.
 */
package lumina.api.properties;

public abstract class AbstractPropertyType implements IPropertyType {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isValid(final Object value) {
        return false;
    }

    @Override
    public String format(final Object value) {
        if (value != null) {
            return value.toString();
        }
        return ""; //$NON-NLS-1$
    }

    @Override
    public Object parse(final String formatedValue) {
        return null;
    }
}
