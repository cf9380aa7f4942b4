package unnamed;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads highscores and submits highscores to a php-based Highscore handler.
 * 
 * html applet parameter list necessary: <param name="gskey" value="GAME_KEY">
 * <param name="skey" value="SESSION_KEY"> <param name="gameid" value="GAME_ID">
 * <param name="username" value="USER_NAME">
 * 
 * username is not escaped, so it should only contain alphanumerics.
 */

public class WebHighscores {

	public Vector entries;

	public boolean connected;

	public String sessionKey;

	public String gameKey;

	public String gameId;

	public String userName;
	
	public String tournament;

	public String baseUrl;

	private int entriesListId;

	public WebHighscores() {
		this.configure(AppletUtil.getApplet());
	}

	public WebHighscores(Applet applet) {
		this.configure(applet);
	}

	/**
	 * Gets a vector of HighscoreEntry objects
	 */
	public Vector getEntries(int listId) {
		if (entries == null || listId != entriesListId) {
			entriesListId = listId;
			this.fetchEntries(listId);
		}
		return entries;
	}

	private void fetchEntries(int listId) {
		// if we're not connected, do nothing
		if (!this.connected)
			return;

		// load source from server
		String src = this.fetchUrl(this.baseUrl + "/_" + this.sessionKey + this.gameKey
				+ "/_sys/hs-list.php?" + "gameid=" + this.gameId + "&tourn=" + this.tournament + "&skey=" + this.sessionKey + "&gskey="
				+ this.gameKey + "&hslistid=" + listId);

		this.parseEntries(src);
	}

	private void parseEntries(String src) {
		// parse src into entries
		try {
			this.entries = new Vector();

			// parse src for entries
			StringTokenizer defaultTokens = new StringTokenizer(src, "\t\n");
			for (int entryNum = 0, size = defaultTokens.countTokens(); entryNum < size / 2; entryNum++) {
				String userName = defaultTokens.nextToken();
				String score = defaultTokens.nextToken();
				this.entries.addElement(new HighscoreEntry(userName, Integer
						.parseInt(score)));
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Checks for required non-null applet parameters, printing any missing ones
	 * to System.out.
	 * 
	 * @return whether or not all required parameters are non-null
	 */
	public static boolean hasRequiredParams(Applet applet) {

		boolean hasAllParams = true;

		if (applet == null)
			return false;

		if (applet.getParameter("skey") == null) {
			System.out.println("skey is null");
			hasAllParams = false;
		}

		if (applet.getParameter("gskey") == null) {
			System.out.println("gskey is null");
			hasAllParams = false;
		}

		if (applet.getParameter("gameid") == null) {
			System.out.println("gameid is null");
			hasAllParams = false;
		}

		if (applet.getParameter("username") == null) {
			System.out.println("username is null");
			hasAllParams = false;
		}

		return hasAllParams;
	}

	/**
	 * Attempts to insert a user score into database.
	 * 
	 * @return position on successful insert, or -1 on error.
	 */
	public int insertScore(int highscore, int listId) {

		// if we're not connected, do nothing
		if (!this.connected) {
			AppletUtil
					.log("HighscoreHandlerWeb:insertHighscore(): attempt to insert score "
							+ highscore
							+ " into list ID "
							+ listId
							+ "failed because the connection is not valid",
							5);
			return -1;
		}

		int position = -1;
		// build the text for the score submission MAC
		String md5Text = "" + highscore + listId + this.gameId + this.gameKey + this.userName + "YOUR_SECRET_SALT";
		String MAC = AppletUtil.md5(AppletUtil.md5(md5Text));

		// load source from server
		String src = this.fetchUrl(this.baseUrl + "/_" + this.sessionKey + this.gameKey
				+ "/_sys/hs.php?" + "mac=" + MAC + "&score=" + highscore
				+ "&gameid=" + this.gameId + "&gskey=" + this.gameKey
				+ "&username=" + this.userName + "&hslistid=" + listId);

		if (src.compareTo("") == 0 || src.startsWith("ERR")) {
			System.out.println("Error inserting score into highscore. " + src);
		} else {
			try {
				position = Integer.parseInt(src.trim());
			} catch (NumberFormatException ex) {
				System.out.println("Error inserting score into highscore. " + src);
			}
		}

		// invalidate entries if successful insert happened on remote highscore
		// (0 is really first place)
		if (position != -1) {
			this.entries = null;
		}

		return position;
	}

	private String fetchUrl(String _url) {
		String body = "";
		try {
			InputStream in = new URL(_url).openStream();

			//read it all into one ridiculous string
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}
			in.close();
			body = new String(out.toByteArray());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return body;
	}

	private void configure(Applet applet) {
		
		// determine if able to fetch scores from server based on applet params
		this.connected = WebHighscores.hasRequiredParams(applet);
		if (!this.connected) {
			System.out.println("HighscoreHandlerWeb Init() failed. Propably null applet parameter");
			return;
		}

		this.baseUrl = "http://" + applet.getDocumentBase().getHost();
		this.sessionKey = applet.getParameter("skey");
		this.gameKey = applet.getParameter("gskey");
		this.gameId = applet.getParameter("gameid");
		this.userName = applet.getParameter("username");
		this.tournament = applet.getParameter("tourn");
		if (this.tournament == null) {
			this.tournament = "0";
		}
	}

	public String getUserName() {
		return userName;
	}
}
