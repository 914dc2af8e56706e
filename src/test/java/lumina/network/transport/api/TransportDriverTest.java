/*
 * Drives AbstractTransportDriver through TestDriver, whose fields set what openDriver and
 * closeDriver return, whether the port is present, the timeout and the raw output stream. A
 * Recorder, registered for both connection and message events, logs each call in order, so the
 * tests can compare the whole sequence. They check repeated open and close, failed opens and
 * closes, and delivery of received messages to listeners and the input stream. They also cover a
 * blocked reader during close, a write that times out, fault reports, reuse after reopening, and
 * the null driver.
 */
package lumina.network.transport.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import lumina.api.properties.IPropertySet;

class TransportDriverTest {

	private static final class TestDriver extends AbstractTransportDriver {
		boolean openResult = true;
		boolean closeResult = true;
		boolean portPresent = true;
		/**
		 * Zero here; the stuck driver sets 100 ms so its blocked write fails instead of waiting.
		 */
		int timeout = 0;
		OutputStream raw = new ByteArrayOutputStream();

		TestDriver() {
			setDriverName("test");
		}

		@Override
		protected boolean openDriver() {
			return openResult;
		}

		@Override
		protected boolean closeDriver() {
			return closeResult;
		}

		@Override
		public boolean isPortPresent() {
			return portPresent;
		}

		@Override
		protected OutputStream getDriverOutputStream() {
			return raw;
		}

		@Override
		protected int getDriverTimeout() {
			return timeout;
		}

		@Override
		public String[] getExistingPortNames() {
			return new String[] { "test" };
		}

		@Override
		public IPropertySet getPropertySet() {
			return null;
		}

		void receive(final int message) {
			notifyMessageReceived(message);
		}

		void fault() {
			detectFaultySituation();
		}
	}

	/** Records what each listener method hears, by name. */
	private static final class Recorder implements ITransportDriver.ConnectionStatusListener, ITransportDriver.MessageEventListener {
		final List<String> events = new ArrayList<>();

		public void cableConnected() { events.add("cableConnected"); }
		public void cableDisconnected() { events.add("cableDisconnected"); }
		public void portClosed() { events.add("portClosed"); }
		public void portOpen() { events.add("portOpen"); }
		public void portVanished() { events.add("portVanished"); }
		public void error() { events.add("error"); }
		public void receive(final int message) { events.add("receive " + message); }
	}

	private static Recorder listen(final ITransportDriver driver) {
		final Recorder recorder = new Recorder();
		driver.addConnectionStatusListener(recorder);
		// One recorder takes both kinds of events, so one list shows how they interleave.
		driver.addMessageListener(recorder);
		return recorder;
	}

	@Test
	void openAndCloseTellListenersOnceAndFailuresKeepTheState() {
		final TestDriver driver = new TestDriver();
		final Recorder recorder = listen(driver);
		assertTrue(driver.open());
		// Opening an open driver returns true without a second portOpen, as the event list shows.
		assertTrue(driver.open());
		assertTrue(driver.isOpen());
		assertTrue(driver.close());
		assertTrue(driver.close());
		assertFalse(driver.isOpen());
		assertEquals(List.of("portOpen", "portClosed"), recorder.events);

		driver.openResult = false;
		assertFalse(driver.open());
		// openDriver returning false makes open fail and leaves the driver closed.
		assertFalse(driver.isOpen());
		driver.openResult = true;
		driver.closeResult = false;
		assertTrue(driver.open());
		assertFalse(driver.close());
		// closeDriver returning false makes close fail, and the driver stays open.
		assertTrue(driver.isOpen());
	}

	@Test
	void receivedMessagesReachListenersAndTheInputStream() throws IOException {
		final TestDriver driver = new TestDriver();
		final Recorder recorder = listen(driver);
		driver.open();
		driver.receive(65);
		driver.receive(511);
		assertEquals(List.of("portOpen", "receive 65", "receive 511"), recorder.events);
		final InputStream in = driver.getInputStream();
		assertEquals(2, in.available());
		assertEquals(65, in.read());
		// Listeners got 511 whole, but the stream yields bytes: 511 is 0x1FF, read back as 0xFF =
		// 255.
		assertEquals(255, in.read());
		assertEquals(0, in.available());

		final Thread reader = new Thread(() -> {
			try {
				in.read();
			} catch (final IOException e) {
				// ends the reader
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Spins until the reader blocks inside read, so close is tested against a waiting reader.
		while (reader.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
		// Close must return while a reader is blocked; the preemptive timeout fails the test after
		// 10 s rather than hanging.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertTrue(driver.close()));
		// Ends the reader if it is still blocked.
		reader.interrupt();
	}

	@Test
	void writesReachTheDriverStreamAndAStuckWriteTimesOut() throws IOException {
		final TestDriver driver = new TestDriver();
		driver.open();
		final OutputStream out = driver.getOutputStream();
		out.write(new byte[] { 1, 2, 3 });
		out.flush();
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((ByteArrayOutputStream) driver.raw).toByteArray());
		out.close();
		// A second close of the same output stream throws IllegalStateException.
		assertThrows(IllegalStateException.class, out::close);

		// Holds the raw write blocked until released.
		final CountDownLatch release = new CountDownLatch(1);
		final TestDriver stuck = new TestDriver();
		stuck.timeout = 100;
		stuck.raw = new OutputStream() {
			@Override
			public void write(final int b) throws IOException {
				try {
					release.await();
				} catch (final InterruptedException e) {
					throw new IOException(e);
				}
			}
		};
		stuck.open();
		assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> assertThrows(IOException.class, () -> stuck.getOutputStream().write(1)));
		// Lets the abandoned write finish.
		release.countDown();
	}

	@Test
	void faultTellsListenersClosesAndKeepsTheText() {
		final TestDriver driver = new TestDriver();
		final Recorder recorder = listen(driver);
		driver.open();
		driver.fault();
		// Order is error, then cableDisconnected because the port is present, then portClosed.
		assertEquals(List.of("portOpen", "error", "cableDisconnected", "portClosed"), recorder.events);
		assertFalse(driver.isOpen());
		// The message names the driver, here "test".
		assertEquals("Error reading from port test", driver.getErrorMessage());
		assertEquals("Try reconnecting the device or restarting the system.", driver.getErrorResolution());
		driver.open();
		assertNull(driver.getErrorMessage());
		// Reopening clears both texts.
		assertNull(driver.getErrorResolution());

		final TestDriver vanished = new TestDriver();
		vanished.portPresent = false;
		final Recorder vanishedRecorder = listen(vanished);
		vanished.open();
		vanished.fault();
		// With the port absent, portVanished replaces cableDisconnected.
		assertEquals(List.of("portOpen", "error", "portVanished", "portClosed"), vanishedRecorder.events);
	}

	@Test
	void aReopenedDriverReceivesAndSendsAgain() throws IOException {
		final TestDriver driver = new TestDriver();
		driver.open();
		// A stream is taken before close; after reopening, new input and output streams work.
		driver.getOutputStream();
		driver.close();
		driver.open();
		driver.receive(66);
		final InputStream in = driver.getInputStream();
		assertEquals(1, in.available());
		assertEquals(66, in.read());
		driver.getOutputStream().write(7);
		assertArrayEquals(new byte[] { 7 }, ((ByteArrayOutputStream) driver.raw).toByteArray());
	}

	@Test
	void nullDriverOpensClosesAndRefusesWrites() {
		final NullTransportDriver driver = new NullTransportDriver();
		assertTrue(driver.open());
		final OutputStream out = driver.getOutputStream();
		// A write on the null driver's stream fails with an IOException, within 10 s.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, () -> out.write(1)));
		assertTrue(driver.close());
		assertFalse(driver.isOpen());
	}
}
