/*
 * Checks OSRS.grabXP and OSRS.rankUsers directly on files written into the shared log folder, with
 * no server involved.
 */
package qualaza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the competition rests on, on saved files alone. */
public class OSRSTest {

	@BeforeClass
	public static void layOutLogFolder() {
		new File(JobsTest.LOG + "StatSaves").mkdirs();
		new File(JobsTest.LOG + "Baselines").mkdirs();
	}

	@Test
	public void grabXPGivesMinusOneForUnknownSkillAndZeroWithoutItsLineOrFile() throws IOException {
		JobsTest.write(JobsTest.LOG + "StatSaves/Short.txt", "1,5,100\n2,6,200\n");
		// The file has only two lines, so Hunter's line is missing and gives 0. The skill name
		// Sailing covers the unknown-skill case, which gives -1.
		assertEquals(-1, OSRS.grabXP("Short", "Sailing", false));
		assertEquals(0, OSRS.grabXP("Short", "Hunter", false));
		assertEquals(0, OSRS.grabXP("NoFile", "Hunter", true));
	}

	@Test(timeout = 10000)
	public void rankUsersPutsLargestFirstKeepsTieOrderAndLeavesOutZeroAndLoss() throws IOException {
		String[] usernames = {"RankA", "RankB", "RankC", "RankD", "RankE"};
		// RankA (gain 0) and RankE (loss of 50) must be left out. RankB and RankD tie at 300 and
		// keep their input order, and RankC follows with 100.
		int[] gains = {0, 300, 100, 300, -50};
		for (int i = 0; i < usernames.length; i++) {
			JobsTest.write(JobsTest.LOG + "Baselines/" + usernames[i] + ".txt", JobsTest.record(1000));
			JobsTest.write(JobsTest.LOG + "StatSaves/" + usernames[i] + ".txt", JobsTest.record(1000 + gains[i]));
		}
		assertArrayEquals(new String[] {"RankB", "RankD", "RankC"}, OSRS.rankUsers(usernames, "Hunter"));
	}
}
