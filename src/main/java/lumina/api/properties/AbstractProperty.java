/*
 * Holds a property's type and an optional validator, and leaves the name, description and value
 * storage to subclasses through helperSetValue. setValue is the one way a value is stored. When a
 * validator is set, setValue checks the value, then turns it into its toString text and parses
 * that with the type before storing it. Without a validator the value is stored as given. toString
 * formats the current value through the type, and a null value gives an empty string.
 */
package lumina.api.properties;

public abstract class AbstractProperty implements IProperty {
    private final IPropertyType propertyType;
    private IPropertyValidator propertyValidator;

    protected AbstractProperty(final IPropertyType propertyType) {
        this.propertyType = propertyType;
    }

    @Override
    public abstract String getName();

    @Override
    public abstract String getDescription();

    @Override
    public IPropertyValidator getValidator() {
        return propertyValidator;
    }

    @Override
    public Object[] getChoices() {
        return null;
    }

    @Override
    public IPropertyType getPropertyType() {
        return propertyType;
    }

    @Override
    public abstract Object getValue();

    /**
     * Called only from setValue, which has already checked and converted the value whenever a
     * validator is present.
     */
    protected abstract void helperSetValue(final Object newValue);

    @Override
    public boolean isCloneable() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void setValidator(final IPropertyValidator propertyValidator) {
        this.propertyValidator = propertyValidator;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    public Object parse(final String value) {
        return getPropertyType().parse(value);
    }

    /**
     * Any exception thrown by the validator, by parse or by the subclass store is printed and
     * swallowed, so the caller never learns of the failure. A value the validator rejects leaves
     * the stored value unchanged.
     */
    @Override
    public final void setValue(final Object value) {
        try {
            if (propertyValidator != null) {
                propertyValidator.accept(value);
                if (propertyValidator.isValid()) {
                    // With a validator, an Integer 5 is stored as whatever the type's parse
                    // returns for "5". The stored object therefore depends on the property type,
                    // not on the class the caller passed in.
                    final Object representation = parse(value.toString());
                    helperSetValue(representation);
                }
            } else {
                helperSetValue(value);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        final Object value = getValue();
        if (value != null) {
            return getPropertyType().format(value);
        }
        return ""; //$NON-NLS-1$
    }
}
