/*
 * Runs the hiscore tracking loop. main calls run once a minute. run fetches current stats for a
 * fixed list of names through OSRS, ranks their Hunter gains against the saved baselines into
 * output.csv, then calls Reader.upload. startComp does the same but saves fresh baselines first.
 * update instead starts ThreadedUpdater threads in batches, then scrapes the tracker page with
 * Reader.sendGET and uploads the result.
 */
package qualaza;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;

public class Main {
	public static void update() throws InterruptedException, IOException {
		// Built with count 1, so the countDown after the first batch drops it to zero, and the
		// countDown calls in later batches leave it at zero.
		final CountDownLatch startSignalThread = new CountDownLatch(1);
		CountDownLatch doneSignalThread = new CountDownLatch(5);
		while(true) {
			long startTime = System.nanoTime();
			String[] usernames = new String[] {"Player01", "Player02", "Player03", "Player04", "Player05", "Player06", "Player07", "Player08", "Player09", "Player10", "Player11", "Player12", "Player13", "Player14", "Player15", "Player16", "Player17", "Player18", "Player19", "Player20", "Player21", "Player22", "Player23", "Player24", "Player25", "Player26", "Player27", "Player28", "Player29", "Player30", "Player31", "Player32", "Player33", "Player34", "Player35", "Player36", "Player37", "Player38","Player39", "Player40", "Player41"};
			// A new latch for each batch, with a count equal to the threads started with it. That
			// is five here and six in the last batch, which covers indices 35 to 40, so all 41
			// names are used.
			doneSignalThread = new CountDownLatch(5);
			for (int i = 0; i < 5; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				// The start latch is released and await is called only after the fifth thread has
				// started. await returns once this batch's latch reaches zero, so the next batch
				// cannot begin before then.
				if (i == 4) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			// Twenty-second pause between batches. No pause follows the last batch, which goes
			// straight to the scrape and upload.
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(5);
			for (int i = 5; i < 10; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 9) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(5);
			for (int i = 10; i < 15; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 14) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);

			doneSignalThread = new CountDownLatch(5);
			for (int i = 15; i < 20; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 19) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(5);
			for (int i = 20; i < 25; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 24) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(5);
			for (int i = 25; i < 30; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 29) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(5);
			for (int i = 30; i < 35; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 34) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			Thread.sleep(20000L);
			doneSignalThread = new CountDownLatch(6);
			for (int i = 35; i < 41; i++) {
				ThreadedUpdater updater = new ThreadedUpdater(usernames[i], startSignalThread, doneSignalThread);        
				updater.start();
				if (i == 40) {
					startSignalThread.countDown();
					doneSignalThread.await();
				}
			}
			// Runs only after the last batch's await returns. sendGET rewrites output.csv from the
			// tracker page, and upload then runs the batch file.
			Reader.sendGET();
			Reader.upload();
			long endTime = System.nanoTime();

			long totalTime = endTime - startTime;
			long totalTimeS = TimeUnit.NANOSECONDS.toSeconds(totalTime);
			// The cast applies to totalTimeS before the division, so 437 seconds gives 7 here and
			// 17 on the next line, printed as 7m17s.
			int minutes = (int)totalTimeS/60;
			int seconds = (int)totalTimeS%60;
			System.out.println("Updated all usernames in " + minutes + "m" + seconds + "s.");
			// Two-minute rest, so one pass takes the batch time plus seven 20-second pauses plus
			// this.
			Thread.sleep(120000L);
		}
	}
	public static void run() throws IOException {
		String[] usernames = new String[] {"Player01", "Player02", "Player03", "Player04", "Player05", "Player07", "Player08", "Player09", "Player10", "Player11", "Player12", "Player13", "Player14", "Player15", "Player16", "Player17", "Player18", "Player19", "Player20", "Player21", "Player22", "Player23", "Player24", "Player25", "Player26", "Player27", "Player28", "Player29", "Player30", "Player32", "Player33", "Player34", "Player35", "Player36", "Player37", "Player38","Player39", "Player40", "Player41", "Player42", "Player43", "Player44", "Player45", "Player46", "Player47"};
		// Current stats must be saved before makeFile, because each gain is the StatSaves value
		// minus the Baselines value for that name.
		OSRS.saveStats(usernames);
		OSRS.makeFile(usernames,"Hunter");
		// An IOException here or from the file writes propagates out of run and ends main's loop.
		Reader.upload();
	}
	public static void startComp() throws IOException {		
		long startTime = System.nanoTime();
		String[] usernames = new String[] {"Player01", "Player02", "Player03", "Player04", "Player05", "Player07", "Player08", "Player09", "Player10", "Player11", "Player12", "Player13", "Player14", "Player15", "Player16", "Player17", "Player18", "Player19", "Player20", "Player21", "Player22", "Player23", "Player24", "Player25", "Player26", "Player27", "Player28", "Player29", "Player30", "Player32", "Player33", "Player34", "Player35", "Player36", "Player37", "Player38","Player39", "Player40", "Player41", "Player42", "Player43", "Player44", "Player45", "Player46", "Player47"};
		// Baselines are written before stats, so each name's gain is measured from this run.
		// rankUsers keeps only names with a positive gain.
		OSRS.saveBaselines(usernames);
		OSRS.saveStats(usernames);
		OSRS.makeFile(usernames,"Hunter");
		Reader.upload();
		long endTime = System.nanoTime();
		long totalTime = endTime - startTime;
		long totalTimeS = TimeUnit.NANOSECONDS.toSeconds(totalTime);
		int minutes = (int)totalTimeS/60;
		int seconds = (int)totalTimeS%60;
		System.out.println("Started competition in " + minutes + "m" + seconds + "s.");
	}

	public static void main(String[] args) throws ClientProtocolException, IOException, InterruptedException {
		// Never returns normally. update and startComp are not called from here.
		while(true) {
			run();
			Thread.sleep(60000L);
		}
	}
}
