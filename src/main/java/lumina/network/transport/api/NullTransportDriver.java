/*
 * Driver that does nothing. Opening and closing always succeed, and the port always reports
 * present. It has no port names and no property set.
 */
package lumina.network.transport.api;

import java.io.OutputStream;

import lumina.api.properties.IPropertySet;

public class NullTransportDriver extends AbstractTransportDriver {

	public NullTransportDriver() {
		setDriverName("FAKE TRANSPORT DRIVER");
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
	protected boolean openDriver() {
		return true;
	}

	@Override
	protected OutputStream getDriverOutputStream() {
		// Returning null means getOutputStream hands null to TimeoutOutputStream, together with
		// the zero timeout below.
		return null;
	}

	@Override
	protected int getDriverTimeout() {
		return 0;
	}

	@Override
	public String[] getExistingPortNames() {
		return null;
	}

	@Override
	public IPropertySet getPropertySet() {
		return null;
	}

}
