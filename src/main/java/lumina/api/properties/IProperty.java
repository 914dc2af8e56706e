package lumina.api.properties;

/**
 * A named, typed value with an optional validator. PropertySet.populateFrom copies the value of a
 * property only if isCloneable is true, and matches properties by getName, so a property's name
 * should stay fixed once it is added to a set.
 */
public interface IProperty {

    /**
     * Returns the property name.
     * 
     * @return The property name;
     */
    String getName();

    /**
     * Returns the property description.
     * 
     * @return The property description;
     */
    String getDescription();

    /**
     * Gets property value.
     * 
     * @return Returns the property value if defined or null if the property
     *         has no value.
     */
    Object getValue();

    /**
     * Returns the property type.
     * 
     * @return A instance of IPropertyType.
     */
    IPropertyType getPropertyType();

    /**
     * Returns the property validator.
     * 
     * @return A instance of IPropertyValidator.
     */
    IPropertyValidator getValidator();

    /**
     * Specifies if the value of the property is cloneable.
     * 
     * @return is cloneable.
     */
    boolean isCloneable();

    /**
     * Specifies if the value of the property can only be read (not modified).
     * 
     * @return is not modifiable.
     */
    boolean isReadOnly();

    /**
     * Specifies if the value of the property is transient. This means that this property cannot be a part of the parameters saved in
     * the preferences, as it can change over time (e.g. a combo list). The implementation of isTransient must give the same answer
     * whatever the time of the call.
     * 
     * @return is transient.
     */
    boolean isTransient();

    /**
     * Sets property value.
     * 
     * @param The
     *            new value to set in the property.
     */
    void setValue(Object value);

    /**
     * Sets the property validator.
     * 
     * @param value
     *            The property validator
     * @see IPropertyValidator
     */
    void setValidator(IPropertyValidator value);

    /**
     * Get choices when value is an enumerated type
     * 
     * @return The enumerated values of an enumerated property type or null if this value is not an enumerated property type.
     */
    Object[] getChoices();

    /**
     * @return valueOf property value.
     */
    String toString();
}
