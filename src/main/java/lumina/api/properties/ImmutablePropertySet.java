/*
 * Read-only view over another property set. Listing and lookup pass straight to the wrapped set,
 * while adding or populating throws UnsupportedOperationException. Later changes to the wrapped
 * set still show through, and the properties it returns can still have their values set.
 */
package lumina.api.properties;

public final class ImmutablePropertySet implements IPropertySet {
    private final IPropertySet set;

    public ImmutablePropertySet(final IPropertySet set) {
        this.set = set;
    }

    @Override
    public void addProperty(final IProperty property) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IProperty[] getProperties() {
        return set.getProperties();
    }

    @Override
    public IProperty findPropertyByName(final String name) {
        return set.findPropertyByName(name);
    }

    @Override
    public void populateFrom(final IPropertySet propertySet) {
        throw new UnsupportedOperationException();
    }
}
