package lumina.api.properties;

/**
 * Converts between values and text. When a validator is present, AbstractProperty.setValue stores
 * what parse returns.
 */
public interface IPropertyType {
    
    /**
     * Gets type name.
     * 
     * @return Type name or null if type has no name.
     */
    String getName();
    
    /**
     * Checks if the value is valid case this type.
     * 
     * @param value The value to be checked.
     */
    boolean isValid(Object value);
    
    /**
     * Formats this value for this type.
     * 
     * @param value The value for format.
     */
    String format(Object value);
    
    /**
     * Parses the value type.
     */
    Object parse(String formatedValue);
}
