package lumina.api.properties;

/**
 * A set of properties looked up by name. ImmutablePropertySet wraps one so that add and populate
 * calls are rejected.
 */
public interface IPropertySet {

    /**
     * Add a property in the property set.
     */
    void addProperty(IProperty property);

    /**
     * @return the property list.
     */
    IProperty[] getProperties();

    /**
     * Find property by name.
     * 
     * @param name
     *            The name of the property to find.
     *            return Property found.
     */
    IProperty findPropertyByName(String name);

    /**
     * Populates this set of properties from the set received.
     *
     * @param the
     *            properties set from for copy the values.
     */
    void populateFrom(IPropertySet propertySet);
}
