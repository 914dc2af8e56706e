/*
 * Holds properties in insertion order and also indexes them by name. The list serves
 * getProperties, the map serves name lookups, and addProperty updates both. addProperty rejects
 * null properties and duplicate names. populateFrom copies values by name from another set into
 * the matching cloneable properties here.
 */
package lumina.api.properties;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class PropertySet implements IPropertySet {
    private final List<IProperty> propertyList = new LinkedList<>();
    /**
     * Keyed by getName(). A HashMap accepts one null key, so at most one unnamed property can be
     * added.
     */
    private final Map<String, IProperty> properties = new HashMap<>();

    @Override
    public void addProperty(final IProperty property) {
        if (property == null) {
            throw new IllegalArgumentException("Property cannot be null"); //$NON-NLS-1$
        }

        final String propertyName = property.getName();

        if (properties.containsKey(propertyName)) {
            throw new IllegalArgumentException("Property '" + propertyName + "' already registred"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        properties.put(propertyName, property);
        propertyList.add(property);
    }

    @Override
    public IProperty[] getProperties() {
        // Builds a new array on each call, so changing the returned array does not change the set.
        return propertyList.toArray(new IProperty[0]);
    }

    @Override
    public IProperty findPropertyByName(final String name) {
        return properties.get(name);
    }

    @Override
    public void populateFrom(final IPropertySet propertySet) {
        if (propertySet == null) {
            return;
        }

        // Only this set's own properties are walked: names found only in the source are ignored,
        // and a property with no match keeps its value. Each copy goes through setValue, so the
        // target property's validator applies.
        for (final IProperty p : propertyList) {
            final String name = p.getName();

            if (p.isCloneable() && name != null) {
                final IProperty source = propertySet.findPropertyByName(name);

                if (source != null) {
                    final Object value = source.getValue();
                    p.setValue(value);
                }
            }
        }
    }
}
