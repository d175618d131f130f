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
	public void grabXPGivesMinusOneForUnknownSkillAndZeroWithoutItsLine() throws IOException {
		JobsTest.write(JobsTest.LOG + "StatSaves/Short.txt", "1,5,100\n2,6,200\n");
		assertEquals(-1, OSRS.grabXP("Short", "Sailing", false));
		assertEquals(0, OSRS.grabXP("Short", "Hunter", false));
	}

	@Test
	public void rankUsersPutsLargestFirstKeepsTieOrderAndLeavesOutZero() throws IOException {
		String[] usernames = {"RankA", "RankB", "RankC", "RankD"};
		int[] gains = {100, 300, 0, 300};
		for (int i = 0; i < usernames.length; i++) {
			JobsTest.write(JobsTest.LOG + "Baselines/" + usernames[i] + ".txt", JobsTest.record(1000));
			JobsTest.write(JobsTest.LOG + "StatSaves/" + usernames[i] + ".txt", JobsTest.record(1000 + gains[i]));
		}
		assertArrayEquals(new String[] {"RankB", "RankD", "RankA"}, OSRS.rankUsers(usernames, "Hunter"));
	}
}
