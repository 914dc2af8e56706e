package codebase.streams;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Output stream that carries out each write and flush on the wrapped stream in a writer thread,
 * and waits at most the timeout for it. A write that does not finish in time fails with an
 * {@link InterruptedIOException} and is abandoned. A timeout of 0 or less waits without limit.
 * The wrapped stream is not closed by {@link #close()}: it belongs to whoever handed it in.
 */
public class TimeoutOutputStream extends OutputStream {

	private final OutputStream out;
	private final long timeout;
	private final TimeUnit unit;
	private volatile ExecutorService writer;

	public TimeoutOutputStream(final OutputStream out, final long timeout, final TimeUnit unit) {
		this.out = out;
		this.timeout = timeout;
		this.unit = unit;
	}

	/**
	 * Starts the writer thread. It is a daemon thread, so it never keeps the JVM alive.
	 */
	public synchronized void open() {
		writer = Executors.newSingleThreadExecutor(task -> {
			final Thread thread = new Thread(task, "TimeoutOutputStream writer");
			thread.setDaemon(true);
			return thread;
		});
	}

	@Override
	public void write(final int b) throws IOException {
		perform(() -> {
			out.write(b);
			return null;
		});
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		// Copied, so that an abandoned write cannot see the caller's later changes to the buffer.
		final byte[] data = Arrays.copyOfRange(b, off, off + len);
		perform(() -> {
			out.write(data);
			return null;
		});
	}

	@Override
	public void flush() throws IOException {
		perform(() -> {
			out.flush();
			return null;
		});
	}

	/**
	 * Stops the writer thread.
	 *
	 * @throws IllegalStateException if the stream is not open or already closed.
	 */
	@Override
	public synchronized void close() {
		if (writer == null || writer.isShutdown()) {
			throw new IllegalStateException("Stream not open");
		}
		writer.shutdownNow();
	}

	private void perform(final Callable<Void> operation) throws IOException {
		final ExecutorService executor = writer;
		if (executor == null || executor.isShutdown()) {
			throw new IOException("Stream not open");
		}
		final Future<Void> result = executor.submit(operation);
		try {
			if (timeout > 0) {
				result.get(timeout, unit);
			} else {
				result.get();
			}
		} catch (final TimeoutException e) {
			result.cancel(true);
			throw new InterruptedIOException("Write timed out after " + timeout + " " + unit);
		} catch (final InterruptedException e) {
			result.cancel(true);
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while writing");
		} catch (final ExecutionException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		}
	}
}
