/*
 * Marker interface with no members.
 */
package lumina.api.properties;

public interface IPropertyEditor {
}
