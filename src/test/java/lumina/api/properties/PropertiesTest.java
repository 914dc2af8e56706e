/*
 * Exercises the properties API through a numeric type that formats with a leading '#', a validator
 * for values up to 100, and a field-backed property whose cloneable flag can be chosen. The tests
 * cover how values are stored with and without a validator, insertion order and name checks in
 * PropertySet, which properties populateFrom copies, the read-only wrapper, and the marker for a
 * missing message key.
 */
package lumina.api.properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PropertiesTest {

    /** Whole numbers, shown with a leading '#' so that formatting through the type can be seen. */
    private static final class NumberType extends AbstractPropertyType {
        @Override
        public Object parse(final String formatedValue) {
            // Throws NumberFormatException for text that is not a whole number.
            return Integer.valueOf(formatedValue);
        }

        @Override
        public String format(final Object value) {
            return "#" + value; //$NON-NLS-1$
        }
    }

    /** Accepts a whole number up to 100. */
    private static final class AtMostHundred implements IPropertyValidator {
        /**
         * Starts false, so before any accept the validator reports invalid.
         */
        private boolean valid;

        @Override
        public void accept(final Object newValue) {
            // Null fails. "500" gives 500 > 100 and fails, while non-numeric text throws from
            // parseInt.
            valid = newValue != null && Integer.parseInt(newValue.toString()) <= 100;
        }

        @Override
        public String getErrorMessage() {
            return valid ? null : "at most 100"; //$NON-NLS-1$
        }

        @Override
        public boolean isValid() {
            return valid;
        }
    }

    private static final class TestProperty extends AbstractProperty {
        private final String name;
        /**
         * Returned by isCloneable, which decides whether populateFrom overwrites this property.
         */
        private final boolean cloneable;
        private Object value;

        TestProperty(final String name, final boolean cloneable, final Object value) {
            super(new NumberType());
            this.name = name;
            this.cloneable = cloneable;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return name;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        protected void helperSetValue(final Object newValue) {
            value = newValue;
        }

        @Override
        public boolean isCloneable() {
            return cloneable;
        }
    }

    @Test
    void valueIsStoredAsGivenWithoutValidatorAndParsedWhenAccepted() {
        final TestProperty plain = new TestProperty("plain", true, null); //$NON-NLS-1$
        // A null value formats as an empty string, not "#null".
        assertEquals("", plain.toString()); //$NON-NLS-1$
        final Object given = "7"; //$NON-NLS-1$
        plain.setValue(given);
        // Without a validator the very object given is stored, unparsed; formatting still adds the
        // '#'.
        assertSame(given, plain.getValue());
        assertEquals("#7", plain.toString()); //$NON-NLS-1$

        final TestProperty checked = new TestProperty("checked", true, null); //$NON-NLS-1$
        checked.setValidator(new AtMostHundred());
        checked.setValue("42"); //$NON-NLS-1$
        // With a validator, accepted text is stored parsed: "42" becomes Integer 42.
        assertEquals(Integer.valueOf(42), checked.getValue());
        checked.setValue("500"); //$NON-NLS-1$
        // "500" is refused, so 42 stays.
        assertEquals(Integer.valueOf(42), checked.getValue());
        checked.setValue(null);
        // Null is refused as well, and the value is unchanged.
        assertEquals(Integer.valueOf(42), checked.getValue());
    }

    @Test
    void setKeepsOrderAndRefusesNullOrDuplicateNames() {
        final PropertySet set = new PropertySet();
        final TestProperty b = new TestProperty("b", true, null); //$NON-NLS-1$
        final TestProperty a = new TestProperty("a", true, null); //$NON-NLS-1$
        set.addProperty(b);
        set.addProperty(a);
        // Order follows insertion, not names: b before a.
        assertArrayEquals(new IProperty[] { b, a }, set.getProperties());
        assertSame(a, set.findPropertyByName("a")); //$NON-NLS-1$
        assertNull(set.findPropertyByName("c")); //$NON-NLS-1$
        assertThrows(IllegalArgumentException.class, () -> set.addProperty(null));
        // A second property named "a" is refused even though it is a different object.
        assertThrows(IllegalArgumentException.class, () -> set.addProperty(new TestProperty("a", true, null))); //$NON-NLS-1$
    }

    @Test
    void populateFromCopiesCloneablePropertiesPresentInSource() {
        final PropertySet source = new PropertySet();
        source.addProperty(new TestProperty("copied", true, 1)); //$NON-NLS-1$
        source.addProperty(new TestProperty("fixed", true, 2)); //$NON-NLS-1$
        final PropertySet target = new PropertySet();
        target.addProperty(new TestProperty("copied", true, 0)); //$NON-NLS-1$
        target.addProperty(new TestProperty("fixed", false, 0)); //$NON-NLS-1$
        target.addProperty(new TestProperty("absent", true, 0)); //$NON-NLS-1$

        target.populateFrom(source);

        assertEquals(1, target.findPropertyByName("copied").getValue()); //$NON-NLS-1$
        // The target's flag decides: its "fixed" is not cloneable and keeps 0, although the
        // source's one is cloneable and holds 2.
        assertEquals(0, target.findPropertyByName("fixed").getValue()); //$NON-NLS-1$
        // Names missing from the source are left alone.
        assertEquals(0, target.findPropertyByName("absent").getValue()); //$NON-NLS-1$
    }

    @Test
    void immutableSetPassesReadsAndRefusesChanges() {
        final PropertySet set = new PropertySet();
        final TestProperty a = new TestProperty("a", true, null); //$NON-NLS-1$
        set.addProperty(a);
        final ImmutablePropertySet view = new ImmutablePropertySet(set);
        // The view hands out the same property objects, not copies.
        assertSame(a, view.findPropertyByName("a")); //$NON-NLS-1$
        assertArrayEquals(new IProperty[] { a }, view.getProperties());
        assertThrows(UnsupportedOperationException.class, () -> view.addProperty(new TestProperty("b", true, null))); //$NON-NLS-1$
        assertThrows(UnsupportedOperationException.class, () -> view.populateFrom(set));
    }

    @Test
    void messagesBundleLoadsAndMissingKeyIsMarked() {
        // A key missing from the bundle comes back wrapped in '!' marks.
        assertEquals("!x!", Messages.getString("x")); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
