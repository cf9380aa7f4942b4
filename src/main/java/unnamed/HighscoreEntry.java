/*
 * Holds one highscore row (name, score, note, date) and renders name and score as fixed-width
 * text. The constructors chain: the two-argument one stamps the current time, the note one adds a
 * note, and the four-argument one then replaces that date with the one given.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * Contains user highscore entry data.
 * 
 */
public class HighscoreEntry implements Serializable {

	public String name = "";

	public String note = "";

	public int score = 0;

	public Date date;

	public HighscoreEntry(String userName, int userScore) {
		this.name = userName;
		this.score = userScore;
		this.date = new Date(System.currentTimeMillis());
	}

	public HighscoreEntry(String userName, int userScore, String userNote) {
		this(userName, userScore);
		this.note = userNote;
	}

	public HighscoreEntry(String userName, int userScore, String userNote,
			Date date) {
		this(userName, userScore, userNote);
		this.date = date;

	}

	public int getScore() {
		return this.score;
	}

	/**
	 * Appends the padding to the name field itself, so the stored name changes: "AB" with len 5
	 * becomes "AB   ". Longer names are returned cut to len.
	 */
	public String padName(int len) {
		String result = "";
		// pad initially with spaces
		while (result.length() < (len - this.name.length())) {
			result += " ";
		}
		this.name += result;

		// truncate if necessary
		if (this.name.length() > len) {
			return this.name.substring(0, (len));
		}

		return this.name;
	}

	/**
	 * Left-aligns the score and pads on the right: 42 with len 5 gives "42   ", while 123456 with
	 * len 4 gives "1234".
	 */
	public String formatScore(int len) {
		String result = "";
		// pad initially with spaces
		while (result.length() < (len - ("" + this.score).length())) {
			result += " ";
		}
		result = this.score + "" + result;

		// truncate if necessary
		if (result.length() > len) {
			return result.substring(0, (len));
		}

		return result;
	}
}
