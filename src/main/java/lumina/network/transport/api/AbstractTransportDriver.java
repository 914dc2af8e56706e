/*
 * Base for transport drivers. It turns incoming int messages into listener callbacks and an
 * InputStream, and wraps the subclass's raw output in a TimeoutOutputStream. Subclasses supply
 * openDriver, closeDriver, the raw stream and its timeout, and pass arrivals to
 * notifyMessageReceived, which reaches every message listener, the input stream's own included.
 * open creates the input stream before marking the port open. close shuts the driver, then both
 * streams, then reports portClosed. Error details are recorded by setError and reported only while
 * the port is closed.
 */
package lumina.network.transport.api;

import codebase.streams.TimeoutOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lumina.api.properties.IPropertySet;

public abstract class AbstractTransportDriver implements ITransportDriver {

    private static final int MAX_MESSAGES = 1024;

	/**
	 * Input stream fed by a listener that the constructor registers on the driver. Each received
	 * message is queued and read back as one byte. close removes the listener again and may be
	 * called only once.
	 */
	protected static final class TransportInputStream extends InputStream {
        private static final int BYTE_UNSIGNED_MASK = 0xFF;
        private static final int MAX_OUTSTANDING_MESSAGES = 128;
        private boolean isClosed = true;
        private final MessageEventListener networkListener = new MessageEventListener() {

            @Override
            public void error() {
            }

            @Override
            public void receive(final int message) {
                // Once 128 messages are waiting unread, add throws IllegalStateException.
                // notifyMessageReceived catches it, so that message is dropped.
                queue.add(message);
            }
        };
        final BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(MAX_OUTSTANDING_MESSAGES);
        private final ITransportDriver transportDriver;

        public TransportInputStream(final ITransportDriver driver)
        {
            transportDriver = driver;
            transportDriver.addMessageListener(networkListener);
            isClosed = false;
        }

        @Override
        public synchronized int available() throws IOException {
            return queue.size();
        }

        @Override
        public synchronized void close() throws IOException {
            if (isClosed) {
                // A second close throws here. The driver's close catches and ignores this.
                throw new IllegalStateException("Stream already closed");
            }
            isClosed = true;
            transportDriver.removeMessageListener(networkListener);
        }

        @Override
        public int read() throws IOException {
            try {
                // Not synchronized: a read waiting here must not hold up close() or available().
                // Only the low 8 bits are kept, e.g. message 0x1FF (511) reads as 0xFF (255).
                return queue.take() & BYTE_UNSIGNED_MASK;
            } catch (final InterruptedException e) {
                // An interrupted read returns -1, which callers take as end of stream.
                return -1;
            }
        }

        @Override
        public int read(final byte[] b) throws IOException {
            // The inherited bulk reads call read() once per byte. They therefore wait until the
            // whole requested length has arrived, or an interrupt ends the read early.
            return super.read(b);
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            return super.read(b, off , len);
        }
    }

    protected final List<ConnectionStatusListener> connectionsStatusListeners = new ArrayList<>();
    protected String driverName;
    /**
     * Volatile, like the two message fields, so readers outside the lock see the values written by
     * setError and clearError.
     */
    protected volatile boolean hasError;

    protected boolean isOpened = false;
    protected final List<MessageEventListener> messageListeners = new ArrayList<>();
    protected volatile String problemMessage;
    protected volatile BlockingQueue<Integer> queue = new LinkedBlockingQueue<>(MAX_MESSAGES);
    protected volatile String resolutionMessage;
    private TimeoutOutputStream timeoutOutputStream;
    private TransportInputStream transportInputStream;

	@Override
	public final synchronized void addConnectionStatusListener(final ConnectionStatusListener listener) {
		connectionsStatusListeners.add(listener);
	}

	@Override
	public final synchronized void addMessageListener(final MessageEventListener receiver) {
		messageListeners.add(receiver);
	}

	protected final void clearError() {
		problemMessage = null;
		resolutionMessage = null;
		hasError = false;
	}

	/**
	 * Returns true at once if the port is already closed. If closeDriver fails, the port stays
	 * open, the streams stay in place and false is returned.
	 */
	@Override
	public final synchronized boolean close() {
		if (!isOpen()) {
			return true;
		}

		if (!closeDriver()) {
			return false;
		}

		try {
			if (transportInputStream != null) {
				try {
				    // The stream's user may have closed it already; the IllegalStateException that
				    // results is ignored.
				    transportInputStream.close();
				} catch (final IllegalStateException e) {
				    // ignore
				}
				// Dropped, so that the next open creates a new stream and registers its listener.
				transportInputStream = null;
			}

			if (timeoutOutputStream != null) {
				try {
				    timeoutOutputStream.close();
				} catch (final IllegalStateException e) {
				    // ignore
				}
				timeoutOutputStream = null;
			}
		} catch (final IOException e) {
			return false;
		}

		isOpened = false;

		// Listeners receive portClosed only after the streams are released and isOpened is false.
		notifyPortClosed();

		return true;
	}

	protected abstract boolean closeDriver();

	/**
	 * Reports a read failure. Message listeners get error(), and status listeners learn whether
	 * just the cable or the whole port went away. The error is then recorded and the port closed.
	 */
	protected final void detectFaultySituation() {
		notifyIOError();
		if (isPortPresent()) {
			notifyCableDisconnected();
		} else {
			notifyPortVanished();
		}
		// The error is recorded before close, so once the port is closed getErrorMessage and
		// getErrorResolution return these texts.
		setError("Error reading from port " + getDriverName(), "Try reconnecting the device or restarting the system.");
		close();
	}

	@Override
	public final synchronized String getDriverName() {
		return driverName;
	}

	protected abstract OutputStream getDriverOutputStream();

	protected abstract int getDriverTimeout();

	/**
	 * Returns null while the port is open, even if an error is stored. After detectFaultySituation
	 * closes the port, the stored problem message becomes visible.
	 */
	@Override
	public final String getErrorMessage() {
		if (!isOpen()) {
			return problemMessage;
		}
		return null;
	}

	@Override
	public final String getErrorResolution() {
		if (!isOpen()) {
			return resolutionMessage;
		}
		return null;
	}

	@Override
	public abstract String[] getExistingPortNames();

	/**
	 * Created on first call and then cached. open calls this before marking the port open, so the
	 * stream's listener is registered before messages are reported.
	 */
	@Override
	public final InputStream getInputStream() {
		if (transportInputStream == null) {
			transportInputStream = new TransportInputStream(this);
		}
		return transportInputStream;
	}

	@Override
	public final OutputStream getOutputStream() {
		if (timeoutOutputStream == null) {
			// Opened once, at creation. The driver's timeout is taken as milliseconds.
			timeoutOutputStream = new TimeoutOutputStream(getDriverOutputStream(), getDriverTimeout(), TimeUnit.MILLISECONDS);
			timeoutOutputStream.open();
		}
		return timeoutOutputStream;
	}

	@Override
	public final boolean hasError() {
		return hasError;
	}

	protected final boolean hasNetworkListeners() {
		return !messageListeners.isEmpty();
	}

	@Override
	public boolean isOpen() {
		return isOpened;
	}

	@Override
	public abstract boolean isPortPresent();

	protected final void notifyCableConnected() {
		// Listeners are called in list order, and an exception from one is ignored so the rest are
		// still notified. The other notify methods follow the same pattern.
		for (final ConnectionStatusListener l : connectionsStatusListeners) {
			try {
				l.cableConnected();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	protected final void notifyCableDisconnected() {
		for (final ConnectionStatusListener l : connectionsStatusListeners) {
			try {
				l.cableDisconnected();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	protected final void notifyIOError() {
		for (final MessageEventListener l : messageListeners) {
			try {
				l.error();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Each message reaches every message listener in turn, including each live
	 * TransportInputStream, which queues it.
	 */
	protected final void notifyMessageReceived(final int message) {
		for (final MessageEventListener l : messageListeners) {
			try {
				l.receive(message);
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	protected final void notifyPortClosed() {
		for (final ConnectionStatusListener l : connectionsStatusListeners) {
			try {
				l.portClosed();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	protected final void notifyPortOpen() {
		for (final ConnectionStatusListener l : connectionsStatusListeners) {
			try {
				l.portOpen();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	protected final void notifyPortVanished() {
		for (final ConnectionStatusListener l : connectionsStatusListeners) {
			try {
				l.portVanished();
			} catch (final Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Returns true at once if the port is already open. The input stream exists before isOpened is
	 * set and portOpen is sent, so messages reported after open are queued for reading.
	 */
	@Override
	public final synchronized boolean open() {
		if (isOpen()) {
			return true;
		}

		if (openDriver()) {
			getInputStream(); // Force creation of input stream.
			isOpened = true;

			notifyPortOpen();
			return true;
		}

		return false;
	}

	protected abstract boolean openDriver();

	@Override
	public final synchronized void removeConnectionStatusListener(final ConnectionStatusListener listener) {
		connectionsStatusListeners.remove(listener);
	}

	@Override
	public final synchronized void removeMessageListener(final MessageEventListener receiver) {
		messageListeners.remove(receiver);
	}

	@Override
	public final synchronized void setDriverName(final String name) {
		driverName = name;
	}

	protected final synchronized void setError(final String message, final String resolution) {
		problemMessage = message;
		resolutionMessage = resolution;
		hasError = true;
	}

	@Override
	public abstract IPropertySet getPropertySet();
}
