/*
 * Runs one player's tracker update on its own thread so a caller can fire a batch of them at once.
 * The caller shares one start latch and one done latch across the batch, starts every thread, and
 * then releases the start latch. Each thread sends a single GET, prints the outcome and counts
 * down the done latch, which the caller awaits.
 */
package qualaza;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * Asks the competition tracker to update one player, once startSignal is counted down. doneSignal
 * is counted down when the request is over, also when it failed.
 */
public class ThreadedUpdater extends Thread {

	private final String username;
	private final CountDownLatch startSignal;
	private final CountDownLatch doneSignal;

	public ThreadedUpdater(String username, CountDownLatch startSignal, CountDownLatch doneSignal) {
		this.username = username;
		this.startSignal = startSignal;
		this.doneSignal = doneSignal;
	}

	public void run() {
		try {
			startSignal.await();
			// TRACKER_URL must end in a slash, since the path is appended to it directly.
			URL url = new URL(Reader.TRACKER_URL + "api.php?type=update&player=" + username);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", Reader.USER_AGENT);
			// A refused connection throws IOException here, but a non-200 status such as 404 is
			// only printed.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				System.out.println("Updated: " + username);
			} else {
				System.out.println("Update of " + username + " Response Code :: " + responseCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Counting down in finally means an interrupt or I/O failure still releases the
			// caller's await on the done latch.
			doneSignal.countDown();
		}
	}
}
