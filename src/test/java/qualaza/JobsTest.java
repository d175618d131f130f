/*
 * Runs the program's jobs end to end against the stub server. A one-time setup lays out the log
 * folder, copies the uploader script and starts the server in a separate JVM on the tracker URL's
 * port, with data/ as its record folder. It then waits until the port accepts connections. Each
 * test writes player records into data/, which the server rereads on every request. It then calls
 * the program's entry points and compares the CSV files they leave in the log folder.
 */
package qualaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's jobs against stubs/StubServer.java, run in target/test-work where the log folder
 * is laid out; the pom points hiscore.url and tracker.url at the server and puts stubs/ on PATH.
 */
public class JobsTest {

	/**
	 * This absolute path is also used by OSRSTest, and every output file that the tests read lies
	 * under it.
	 */
	static final String LOG = "K:/Workspace Eclipse/SoloHelmsLogs/";
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		String stubs = System.getProperty("basedir") + "/stubs/";
		new File(LOG + "StatSaves").mkdirs();
		new File(LOG + "Baselines").mkdirs();
		new File("data").mkdirs();
		Files.copy(Paths.get(stubs + "uploader.bat"), Paths.get(LOG + "uploader.bat"),
				StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		// The server is started on the tracker URL's own port, so the program's tracker requests
		// reach it.
		int port = new URL(Reader.TRACKER_URL).getPort();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", stubs + "StubServer.java", "" + port, "data")
				.redirectErrorStream(true).redirectOutput(new File("server.log")).start();
		// Polls up to 201 times, 100 ms apart (about 20 s), and rethrows the last connection
		// failure on the final try.
		for (int i = 0; ; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (IOException e) {
				if (i == 200) throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/** A hiscores record: 34 lines, Hunter's xp on line 23. */
	static String record(int hunterXP) {
		// For example, record(500) gives 22 lines of "1,1,0", then "1,99,500", then 11 more of
		// "1,1,0".
		String record = "";
		for (int i = 0; i < 34; i++)
			record += (i == 22 ? "1,99," + hunterXP : "1,1,0") + "\n";
		return record;
	}

	static void write(String path, String text) throws IOException {
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	private static void hiscore(String username, int hunterXP) throws IOException {
		// data/ is the folder passed to the server at startup, so each write changes what the next
		// request for that player returns.
		write("data/" + username + ".txt", record(hunterXP));
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	@Test
	public void competitionRanksGainsSinceStartAndUploads() throws Exception {
		hiscore("Player01", 500000);
		hiscore("Player03", 500000);
		hiscore("Player05", 500000);
		Main.startComp();
		// Everyone is at 500000 when the competition starts, so the uploaded file holds only the
		// header with a total gain of 0 and no player rows.
		assertEquals("Skill:,Hunter,,Total XP gained:,0", read(LOG + "Uploaded/output.csv"));
		hiscore("Player01", 530000);
		hiscore("Player03", 512000);
		hiscore("Player05", 512000);
		Main.run();
		// The gains are 30000 + 12000 + 12000 = 54000, and Player03 precedes Player05 on their
		// 12000 tie.
		String ranked = "Skill:,Hunter,,Total XP gained:,54000\n#1,Player01,500000,530000,30000\n"
				+ "#2,Player03,500000,512000,12000\n#3,Player05,500000,512000,12000";
		assertEquals(ranked, read(LOG + "output.csv"));
		assertEquals(ranked, read(LOG + "Uploaded/output.csv"));
		String hiscores = System.getProperty("hiscore.url");
		System.setProperty("hiscore.url", "http://127.0.0.1:1/?player=");
		try {
			Main.run();
		} finally {
			System.setProperty("hiscore.url", hiscores);
		}
		assertEquals(ranked, read(LOG + "output.csv"));
	}

	/** One batch of Main.update(): Player08 has no record, and its thread counts down all the same. */
	private static void updateBatch() throws InterruptedException {
		CountDownLatch startSignal = new CountDownLatch(1);
		// The count of 4 matches the four threads; a smaller count would release the await early.
		CountDownLatch doneSignal = new CountDownLatch(4);
		for (String username : new String[] {"Player02", "Player04", "Player06", "Player08"})
			new ThreadedUpdater(username, startSignal, doneSignal).start();
		startSignal.countDown();
		// The 30 s bound makes a thread that never counts down fail the test instead of hanging
		// it.
		assertTrue(doneSignal.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void trackerRoundWritesCompetitionPage() throws Exception {
		hiscore("Player02", 1000);
		hiscore("Player04", 2000);
		hiscore("Player06", 3000);
		updateBatch();
		hiscore("Player02", 1500);
		hiscore("Player06", 4000);
		// The server stamps each update with the record file's modification time, so this makes
		// Player04's next update show as about 12 hours old.
		new File("data/Player04.txt").setLastModified(System.currentTimeMillis() - 12 * 3600000L);
		updateBatch();
		Reader.sendGET();
		// Player06 gains 1000, Player02 gains 500 and Player04 gains 0, for a total of 1500.
		// Player08 is never tracked, so it has no row.
		assertEquals("\"Player06\",\"3000\",\"4000\",\"1000\"\n\"Player02\",\"1000\",\"1500\",\"500\"\n"
				+ "\"Player04\",\"2000\",\"2000\",\"0\"\n\"\",\"\",\"Total\",\"1500\"\n", read(LOG + "output.csv"));
	}
}
