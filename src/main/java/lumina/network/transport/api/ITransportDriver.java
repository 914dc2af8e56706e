/*
 * Contract for a transport port. It covers opening and closing the port and following its
 * connection state and incoming messages through listeners. It also covers exchanging data through
 * streams and reading the error details and a property set.
 */
package lumina.network.transport.api;

import java.io.InputStream;
import java.io.OutputStream;

import lumina.api.properties.IPropertySet;

public interface ITransportDriver {
	
	/**
	 * Callbacks for changes in link and port state, such as those AbstractTransportDriver sends
	 * from open, close and detectFaultySituation.
	 */
	public interface ConnectionStatusListener {
		void cableConnected();
		void cableDisconnected();
		void portClosed();
		void portOpen();
		void portVanished();
	}

	/**
	 * Receives each incoming message as an int, or error() when reading fails.
	 */
	public interface MessageEventListener {
		void error();
		void receive(int message);
	}

	void addConnectionStatusListener(ConnectionStatusListener listener);
	void addMessageListener(MessageEventListener receiver);
	boolean close();
	String getDriverName();
	String getErrorMessage();
	String getErrorResolution();
	String[] getExistingPortNames();
	InputStream getInputStream();
	OutputStream getOutputStream();
	boolean hasError();
	boolean isOpen();
	boolean isPortPresent();
	boolean open();
	void removeConnectionStatusListener(ConnectionStatusListener listener);
	void removeMessageListener(MessageEventListener receiver);
	void setDriverName(String name);
	IPropertySet getPropertySet();
}
