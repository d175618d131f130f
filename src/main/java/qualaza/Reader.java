/*
 * Scrapes a tracker competition table into CSV and passes it to an upload script. sendGET fetches
 * the page, strips its HTML into quoted, comma-separated rows and overwrites output.csv, the same
 * file OSRS.makeFile writes. upload then runs uploader.bat in that folder.
 */
package qualaza;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Reader {

	final static String USER_AGENT = "Mozilla/5.0";

	/**
	 * Read once when the class initializes, and GET_URL is built from it at the same time. The
	 * system property must therefore be set before Reader is first used.
	 */
	final static String TRACKER_URL = System.getProperty("tracker.url", "https://crystalmathlabs.com/tracker/");

	private final static String GET_URL = TRACKER_URL + "competitions.php?competition=20042&count=50";
	
	static void sendGET() throws IOException {
        URL url = new URL(GET_URL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", USER_AGENT);
        int responseCode = connection.getResponseCode();
        System.out.println("GET Response Code :: " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                                connection.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                // readLine drops line breaks, so the whole page becomes one line, and row ends are
                // found only by the patterns below.
                while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                }
                in.close();
                // If "1." or "Page:" is missing from the page, indexOf gives -1 and the next
                // substring throws StringIndexOutOfBoundsException.
                String pageString = response.toString();
                // turns the competition table into csv rows
        		pageString = pageString.substring(pageString.indexOf("1."), pageString.indexOf("Page:"));
        		// Each cell opens as ,"text and closes with a quote. The non-greedy pattern then
        		// removes the remaining tags one at a time.
        		pageString = pageString.replaceAll("<td>",",\"");
        		pageString = pageString.replaceAll("</td>","\"");
        		pageString = pageString.replaceAll("<.*?>", "");
        		pageString = pageString.replaceAll("&nbsp;", " ");
        		// A row ending, e.g. ",\"12h ago   Update\"", is replaced by a line break.
        		pageString = pageString.replaceAll(",\"[0-9.]+h ago   Update\"", "\n");
        		// "3. Name" becomes "3. \"Name", and the next line removes the rank, leaving the
        		// name quoted.
        		pageString = pageString.replaceAll("\\. ", ". \"");
        		pageString = pageString.replaceAll("[0-9.]+\\. ", "");
        		// Removing every comma also clears thousands separators, so 12,345 becomes 12345.
        		// Adjacent cells such as "Name""12345" then get a comma between them.
        		pageString = pageString.replaceAll(",", "");
        		pageString = pageString.replaceAll("\"\"", "\",\"");
        		pageString = pageString.replaceAll("\\+","");
        		pageString = pageString.substring(0,pageString.length() - 3);
        		pageString = pageString.replaceAll("\",\"\",\"\"T", "\"\",\"\",\"T");
        		System.out.println(pageString);
                //writes to output.csv
            	File outputFile = new File("K:/Workspace Eclipse/SoloHelmsLogs/output.csv");
                // On a non-200 response nothing is written and the earlier file stays.
                PrintWriter output = new PrintWriter(outputFile);
                output.println(pageString);
                output.close();
        } else {
                System.out.println("GET request not worked");
        }

}
	static void upload() throws IOException {
	    ProcessBuilder builder = new ProcessBuilder(
	        "cmd.exe", "/c", "cd \"K:\\Workspace Eclipse\\SoloHelmsLogs\" &&uploader.bat");
	    // Merged stderr lets one reader drain both streams. The loop ends when the process closes
	    // its output.
	    builder.redirectErrorStream(true);
	    Process process = builder.start();
	    BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
	    String line;
	    while (true) {
		    line = outputReader.readLine();
		    if (line == null) { break; }
		    System.out.println(line);
	    }
	    outputReader.close();
	}
}
