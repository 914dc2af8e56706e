package lumina.api.properties;

/**
 * Stateful. isValid and getErrorMessage report on the value given to the most recent accept call.
 */
public interface IPropertyValidator {

    /**
     * Receives and validate new value.
     * 
     * @param newValue The new value received.
     */
    void accept(Object newValue);

    /**
     * Gets the received value validation message.
     * 
     * @return The validation message or null if no error was generated.
     */
    String getErrorMessage();

    /**
     * Gets the validation state.
     * 
     * @return true if received value is valid. false otherwise.
     */
    boolean isValid();
}
