package qualaza;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;

public class OSRS {
	// Object responsible for the HttpClient to be used for the program
	private static HttpClient httpClient = HttpClients.createDefault();

	// Gets HttpEntity and places it into a String
	private static String requestPage(String username) throws ClientProtocolException, IOException {
		// Returns "" when the response carries no entity.
		HttpGet request = new HttpGet(System.getProperty("hiscore.url",
				"http://services.runescape.com/m=hiscore_oldschool_ironman/index_lite.ws?player=") + username);
		HttpResponse response = httpClient.execute(request);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			InputStream instream = entity.getContent();

			BufferedReader rd = new BufferedReader(new InputStreamReader(instream, Charset.forName("UTF-8")));
			try {
				String text = readAll(rd);
				System.out.println("Retrieved: " + username);
				return text;
			} finally {
				rd.close();
				instream.close();
			}
		}
		return "";
	}

	// Reads the entire character stream into a String
	private static String readAll(java.io.Reader rd) throws IOException {
		StringBuilder sb = new StringBuilder();
		int cp;
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		return sb.toString();
	}

	// Saves the stats of a user into the StatSaves directory
	static void saveStats(String username) throws FileNotFoundException {
		// If the request fails the error is printed and the earlier save is kept.
		String result = "";
		try {
			result = requestPage(username);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File outputFile = new File("K:/Workspace Eclipse/SoloHelmsLogs/StatSaves/" + username + ".txt");
		PrintWriter output = new PrintWriter(outputFile);
		output.println(result);
		output.close();
		System.out.println("Saved: " + username);
	}
	
	/**
	 * Requests run one after another in array order.
	 */
	static void saveStats(String[] usernames) throws FileNotFoundException {
		for(int i=0; i<usernames.length; i++) 
			saveStats(usernames[i]);
	}

	// saves baseline
	static void saveBaseline(String username) throws FileNotFoundException {
		String result = "";
		try {
			result = requestPage(username);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File outputFile = new File("K:/Workspace Eclipse/SoloHelmsLogs/Baselines/" + username + ".txt");
		PrintWriter output = new PrintWriter(outputFile);
		output.println(result);
		output.close();
		System.out.println("Saved baseline: " + username);
	}
	
	static void saveBaselines(String[] usernames) throws FileNotFoundException {
		for(int i=0; i<usernames.length; i++) 
			saveBaseline(usernames[i]);
	}
	
	
	//-1 if the skill is not found, 0 if there's no line for it
	//boolean baseline whether to grab XP from the Baselines file or the StatSaves file
	static int grabXP(String username, String skill, Boolean baseline) {
		String[] skills = new String[] {"Overall", "Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic", "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting", "Smithing", "Mining", "Herblore", "Agility", "Thieving", "Slayer", "Farming", "Runecraft", "Hunter", "Construction", "Bounty Hunter - Hunter", "Bounty Hunter - Rogue", "LMS", "Clue Scrolls (all)", "Clue Scrolls (beginner)", "Clue Scrolls (easy)", "Clue Scrolls (medium)", "Clue Scrolls (hard)", "Clue Scrolls (elite)", "Clue Scrolls (master)"};
		int skillPosition = -1;
		String stats = null;
		for(int i=0; i<skills.length; i++) 
			if (skills[i].equals(skill)) skillPosition = i;
		if (skillPosition==-1) {
			System.out.println("ERROR: skill " + skill + " not found!");
			return skillPosition;
		}
		// A missing file gives 0, like a missing line.
		BufferedReader br = null;
		// Unboxing a null baseline throws NullPointerException.
		if (baseline) {
			try {
				br = new BufferedReader(new FileReader("K:/Workspace Eclipse/SoloHelmsLogs/Baselines/" + username + ".txt"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 0;
			}
		}
		else {
			try {
				br = new BufferedReader(new FileReader("K:/Workspace Eclipse/SoloHelmsLogs/StatSaves/" + username + ".txt"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 0;
			}
		}
		// reads the saved stats
		try {
			stats = readAll(br);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//cuts off the lines before the skill
		for(int i=0; i<skillPosition; i++){
			// With no newline left, indexOf gives -1 and substring(0) leaves stats unchanged.
			// Skipping past the final newline leaves "", so the check below returns 0.
			stats = stats.substring(stats.indexOf("\n") + 1,stats.length());
		}
		try {
		if (stats.indexOf("\n")==-1){
			return 0;
		}
		stats = stats.substring(0, stats.indexOf("\n"));
		}
		catch(StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			return 0;
		}
		//keeps the last comma-separated value (the xp)
		while (stats.contains(",")){
			stats = stats.substring(stats.indexOf(",") + 1,stats.length());
		}
		return Integer.parseInt(stats);
	}
	static int compareXP(String username, String skill) {
		// Current minus baseline, e.g. 1,250,000 - 1,200,000 = 50,000. An unknown skill gives -1 -
		// -1 = 0.
		return (grabXP(username, skill, false) - grabXP(username, skill, true));
	}
	static int[] compareXP(String[] usernames, String skill) {
		int[] xpDifference = new int[usernames.length];
		for(int i=0; i<usernames.length; i++) {
			xpDifference[i] = compareXP(usernames[i], skill);
		}
		return xpDifference;
	}
	private static boolean nonePositive(int[] input) {
		for(int i=0; i<input.length; i++)
			if (input[i] > 0) return false;
		return true;
	}
	/**
	 * Returns only names with a positive gain, largest first. On a tie the earlier index wins,
	 * since only a strictly larger value replaces max.
	 */
	static String[] rankUsers(String[] usernames, String skill) {
		int[] xpValues = compareXP(usernames,skill);
		String rankedUsers[] = new String[usernames.length];
		int max = 0;
		//while needs to make sure there are no more positive numbers in xpValues
		while (!nonePositive(xpValues)){
			//loop for highest value (xpValues)
			for (int i=1; i<xpValues.length; i++)
				if (xpValues[i] > xpValues[max]) max = i;
			int k = 0;
			if (rankedUsers!=null)
			while (rankedUsers[k] != null && k+1 <= rankedUsers.length-1) {
				k++;
			}
			//add highest value username to rankedUsers at next open index
			rankedUsers[k] = usernames[max];
			// Zeroing the picked value keeps it out of later searches and ends the loop once all
			// are taken.
			xpValues[max] = 0;
			// Each search compares against index 0 first.
			max = 0;
		}
		//num of entries that are nulls
		int nullsCount = 0;
		for (int i=0; i<usernames.length; i++)
			if (rankedUsers[i] == null)
				nullsCount++;
		// Keeps only the filled leading slots.
		String[] values = new String[usernames.length - nullsCount];
		for (int i=0; i<values.length; i++) {
		values[i] = rankedUsers[i];
	}
		return values;
	
	}
	private static int totalXP(String[] usernames, String skill) {
		int[] gains = compareXP(usernames,skill);
		int gainedXP = 0;
		// int sum of every gain, wrapping past 2,147,483,647.
		for (int i=0; i<gains.length; i++) {
			gainedXP+= gains[i];
		}
		
		return gainedXP;
	}
	static void makeFile(String[] usernames, String skill) throws FileNotFoundException {
		String[] rankedUsers = rankUsers(usernames,skill);
		// Header row. Each following row is rank, name, baseline, current, gain, e.g.
		// "#1,Player03,1000,1500,500".
		String outputString = "Skill:," + skill + ",,Total XP gained:," + totalXP(usernames, skill) + "\n";
		for(int i=0; i<rankedUsers.length; i++)
			outputString += "#" + (i + 1) + "," + rankedUsers[i] + "," + grabXP(rankedUsers[i],skill,true) + "," + grabXP(rankedUsers[i],skill,false) + "," + compareXP(rankedUsers[i],skill) +  "\n";
		// Drops the final newline. Reader.sendGET writes the same output.csv, and whichever runs
		// last is what upload sends.
		outputString = outputString.substring(0,outputString.length() - 1);
		System.out.println(outputString);
		File outputFile = new File("K:/Workspace Eclipse/SoloHelmsLogs/output.csv");
		PrintWriter output = new PrintWriter(outputFile);
		output.print(outputString);
		output.close();
	}
	
}
