/*
 * Applies name=value arguments from main to a loopback driver's settings, where range validators
 * guard the numeric ones, then prints them and a read-only copy. The driver is then opened with a
 * printing listener. A line is written and read back, since every written byte returns as a
 * received message. A fault is raised and its texts printed, and the driver is reopened, used and
 * closed. A null driver is opened and closed last.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lumina.api.properties.AbstractProperty;
import lumina.api.properties.AbstractPropertyType;
import lumina.api.properties.IProperty;
import lumina.api.properties.IPropertySet;
import lumina.api.properties.IPropertyType;
import lumina.api.properties.IPropertyValidator;
import lumina.api.properties.ImmutablePropertySet;
import lumina.api.properties.PropertySet;
import lumina.network.transport.api.AbstractTransportDriver;
import lumina.network.transport.api.ITransportDriver;
import lumina.network.transport.api.NullTransportDriver;

/**
 * Uses the library as a caller does: applies name=value arguments to a driver's settings, sends a
 * line through a loopback driver that stands in for a device, reports a fault, reopens the driver
 * and opens the null driver.
 */
public class Example {

	/**
	 * Text or whole numbers: parse turns the text into the value.
	 */
	static final class SettingType extends AbstractPropertyType {
		static final SettingType TEXT = new SettingType(false);
		static final SettingType NUMBER = new SettingType(true);

		private final boolean numeric;

		private SettingType(final boolean numeric) {
			this.numeric = numeric;
		}

		@Override
		public Object parse(final String formatedValue) {
			// TEXT keeps the text unchanged. NUMBER turns "9600" into 9600 and throws
			// NumberFormatException on text such as "fast".
			return numeric ? Integer.valueOf(formatedValue) : formatedValue;
		}
	}

	/**
	 * A setting that keeps its value in a field.
	 */
	static final class Setting extends AbstractProperty {
		private final String name;
		private Object value;

		Setting(final String name, final IPropertyType type, final Object value, final IPropertyValidator validator) {
			super(type);
			this.name = name;
			this.value = value;
			// The validator may be null, as for port; such values are then stored as given,
			// without checks.
			setValidator(validator);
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
	}

	/**
	 * Accepts a whole number from min to max.
	 */
	static final class RangeValidator implements IPropertyValidator {
		private final int min;
		private final int max;
		private String errorMessage;

		RangeValidator(final int min, final int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public void accept(final Object newValue) {
			// The message is set first and cleared only when the text parses and lies in range, so
			// non-numbers, null (read as "null") and out-of-range numbers stay invalid. For 300 to
			// 115200, "19200" clears it and "50" keeps it. Before any accept, the message is null
			// and isValid is true.
			errorMessage = "'" + newValue + "' is not a whole number from " + min + " to " + max;
			try {
				final int number = Integer.parseInt(String.valueOf(newValue));
				if (number >= min && number <= max) {
					errorMessage = null;
				}
			} catch (final NumberFormatException e) {
				// keeps the error message
			}
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}

		@Override
		public boolean isValid() {
			return errorMessage == null;
		}
	}

	/**
	 * Stands in for a device: each byte written to it comes back as a received message.
	 */
	static final class LoopbackDriver extends AbstractTransportDriver {
		private final IPropertySet settings = newSettings();

		LoopbackDriver() {
			setDriverName("LOOPBACK");
		}

		@Override
		protected boolean openDriver() {
			return true;
		}

		@Override
		protected boolean closeDriver() {
			return true;
		}

		@Override
		public boolean isPortPresent() {
			return true;
		}

		@Override
		protected OutputStream getDriverOutputStream() {
			// Each written byte goes straight to notifyMessageReceived, so output comes back on
			// the driver's input stream.
			return new OutputStream() {
				@Override
				public void write(final int b) {
					notifyMessageReceived(b);
				}
			};
		}

		@Override
		protected int getDriverTimeout() {
			// The cast holds because timeout starts as an Integer and only changes through its
			// RangeValidator and the NUMBER type's parse.
			return ((Integer) settings.findPropertyByName("timeout").getValue()).intValue();
		}

		@Override
		public String[] getExistingPortNames() {
			return new String[] { settings.findPropertyByName("port").toString() };
		}

		@Override
		public IPropertySet getPropertySet() {
			return settings;
		}

		void reportFault() {
			detectFaultySituation();
		}
	}

	/**
	 * Prints what the driver tells about its connection.
	 */
	static final class PrintingListener implements ITransportDriver.ConnectionStatusListener {
		public void cableConnected() { System.out.println("Heard: cable connected"); }
		public void cableDisconnected() { System.out.println("Heard: cable disconnected"); }
		public void portClosed() { System.out.println("Heard: port closed"); }
		public void portOpen() { System.out.println("Heard: port open"); }
		public void portVanished() { System.out.println("Heard: port vanished"); }
	}

	static IPropertySet newSettings() {
		final IPropertySet settings = new PropertySet();
		settings.addProperty(new Setting("port", SettingType.TEXT, "LOOP0", null));
		settings.addProperty(new Setting("speed", SettingType.NUMBER, 9600, new RangeValidator(300, 115200)));
		settings.addProperty(new Setting("timeout", SettingType.NUMBER, 1000, new RangeValidator(1, 10000)));
		return settings;
	}

	static void print(final String title, final IPropertySet settings) {
		System.out.println(title + ":");
		for (final IProperty property : settings.getProperties()) {
			System.out.println("  " + property.getName() + " = " + property);
		}
	}

	static void send(final ITransportDriver driver, final String line) throws IOException {
		final byte[] sent = line.getBytes(StandardCharsets.US_ASCII);
		driver.getOutputStream().write(sent);
		// Blocks until as many bytes as were sent have come back, so the whole echo is read in one
		// call.
		final byte[] received = driver.getInputStream().readNBytes(sent.length);
		System.out.println("Sent '" + line + "', received '" + new String(received, StandardCharsets.US_ASCII) + "'");
	}

	public static void main(final String[] args) throws IOException {
		final LoopbackDriver driver = new LoopbackDriver();
		final IPropertySet settings = driver.getPropertySet();
		for (final String arg : args) {
			// The limit of 2 keeps later '=' signs in the value: "port=A=B" gives "A=B". Text
			// without '=' yields one element and counts as unknown.
			final String[] pair = arg.split("=", 2);
			final IProperty property = settings.findPropertyByName(pair[0]);
			if (property == null || pair.length < 2) {
				System.out.println("Unknown setting: " + arg);
				continue;
			}
			// A refused value leaves the old one in place: "speed=50" keeps 9600 and prints the
			// range message.
			property.setValue(pair[1]);
			final IPropertyValidator validator = property.getValidator();
			if (validator != null && !validator.isValid()) {
				System.out.println("Refused " + arg + ": " + validator.getErrorMessage());
			}
		}
		print("Settings", settings);

		final IPropertySet copy = newSettings();
		// Copies values by property name into a fresh set with the same defaults.
		copy.populateFrom(settings);
		print("Copied settings (read-only)", new ImmutablePropertySet(copy));

		System.out.println("Ports: " + Arrays.toString(driver.getExistingPortNames()));
		driver.addConnectionStatusListener(new PrintingListener());
		// The listener is added before open so it hears port open.
		driver.open();
		send(driver, "port=" + settings.findPropertyByName("port") + " speed=" + settings.findPropertyByName("speed"));

		// The port is present, so the listener hears cable disconnected and then port closed. The
		// driver stays closed with its error texts set until the next open.
		driver.reportFault();
		System.out.println("Error: " + driver.getErrorMessage());
		System.out.println("Resolution: " + driver.getErrorResolution());
		// Reopening clears the error texts, and sending works again.
		driver.open();
		send(driver, "after reopen");
		driver.close();

		final NullTransportDriver nullDriver = new NullTransportDriver();
		System.out.println(nullDriver.getDriverName() + ": opened " + nullDriver.open() + ", closed " + nullDriver.close());
	}
}
