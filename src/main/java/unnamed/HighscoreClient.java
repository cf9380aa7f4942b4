package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

/**
 * Fetches the top 100 list from a highscore server, binds list to local object,
 * and allows you to perform simple operations below. Submissions that cannot
 * reach the server are kept in the local list.
 * 
 */
public class HighscoreClient {
	public String host;

	public String gameKey;

	public Vector scores;

	public int mode = -1;

	public int timeout = 10000;

	private static final int ONLINE_MODE = 2;

	public boolean online = false;

	public HighscoreClient(String _host, String _gameKey) {
		this(_host, _gameKey, 10000);
	}

	public HighscoreClient(String host, String gameKey, int timeout) {
		// setup
		this.gameKey = gameKey;
		this.mode = ONLINE_MODE;
		this.host = host;
		this.timeout = timeout;

		// init
		this.fetchScores(this.gameKey);
	}

	// has score below compares score to end of list, if score is higher, then
	// you get on the list
	public boolean hasScore(int score) {
		//sorted precomputed order
		if (this.rankOf(score) == -1) {
			return false;
		}
		return true;
	}

	// takes name, score, note and inserts into list
	// if name/note is null, it is replaced by an empty string
	// returns true if succeedsful, false if errors
	public boolean submit(String name, int score, String note) {

		//early-out insertion test first (rejects non-qualifying scores)
		int pos = this.rankOf(score);
		if (pos == -1)
			return false;

		//set entries to empty if null
		if (note == null)
			note = "";

		if (name == null)
			name = "";		

		// section: get scores from server
		Socket s = null;
		DataOutputStream out = null;
		DataInputStream in = null;

		boolean success = true;

		//decide between local or remote score submissions
		if (mode == ONLINE_MODE) {
			try {

				// update scores
				s = new Socket(host, Settings.highscorePort);
				s.setSoTimeout(this.timeout);

				out = new DataOutputStream(s.getOutputStream());
				in = new DataInputStream(s.getInputStream());

				//steream submission data to server
				out.writeUTF(gameKey);
				out.writeUTF(name.toString());
				out.writeInt(score);
				out.writeUTF(note);
				out.writeLong(System.currentTimeMillis());

				Vector nuScores = new Vector();

				// read the scores back from the socket block
				for (int i = 0; i < this.scores.size(); i++) {
					String name2 = in.readUTF();
					int score2 = in.readInt();
					String note2 = in.readUTF();
					long date2 = in.readLong();

					nuScores.addElement(new HighscoreEntry(name2, score2, note2,
							new Date(date2)));
				}
				// replace new scores
				this.scores = nuScores;

				s.close();
				success = true;
			} catch (SocketException | UnknownHostException | EOFException se) {
				// add score to scores at appropriate position..
				System.err.println("HIGHSCORE CLIENT: lost connection to server in midair.");
				this.scores.insertElementAt(new HighscoreEntry(name, score,
						note), pos);
				// trim entries to 100 elements
				this.scores.removeElementAt(100);

				success = false;
			} catch (InterruptedIOException ioe) {
				// add score to scores at appropriate position..
				System.err.println("HIGHSCORE CLIENT: server connection timeout");
				this.scores.insertElementAt(new HighscoreEntry(name, score,
						note), pos);
				// trim entries to 100 elements
				this.scores.removeElementAt(100);

				success = false;

			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
			} finally {
				try {

					// close streams
					if (out != null)
						out.close();

					if (in != null)
						in.close();

					// close socket
					if (s != null)
						s.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			
			//process locally a submission when not in online mode
			// add score to scores at appropriate position..
			this.scores.insertElementAt(new HighscoreEntry(name, score, note),
					pos);

			// trim entries to 100 elements
			this.scores.removeElementAt(100);
		}

		
		return success;
	}

	public Vector defaultScores() {
		Vector r = new Vector();
		for (int i = 0; i < 100; i++) {
			r.addElement(new HighscoreEntry("EYE ONE", 0));
		}

		return r;
	}

	// resturns 0..99 or -1 if cannot qualify
	public int rankOf(int score) {
		if (this.scores == null) {
			System.err.println("HIGHSCORE CLIENT: attempt to reference null.");
			return -1;
		}

		// attetmpt to insert in olist
		int i = 0;
		while (i < this.scores.size()
				&& score <= ((HighscoreEntry) this.scores.elementAt(i))
						.getScore())
			i++;
		// compare i to size to see if any insertion occurred
		if (i == this.scores.size()) {
			// no spots in list
			return -1;
		}
		//else return ranking 
		return i;
	}

	public Vector getScores() {
		return this.scores;
	}

	// loads the score list from the server; sets online if it succeeds
	private void fetchScores(String gameKey) {
		// declare streams
		DataOutputStream out = null;
		DataInputStream in = null;

		// declare socket
		Socket s = null;

		// set set set, then go
		this.scores = defaultScores();

		// section: get scores from server
		try {
			// initialize streams

			s = new Socket(host, Settings.highscorePort);
			s.setSoTimeout(this.timeout);

			out = new DataOutputStream(s.getOutputStream());
			in = new DataInputStream(s.getInputStream());

			//stream submission data
			out.writeUTF(gameKey);
			out.writeUTF("");
			out.writeInt(-1);
			out.writeUTF("");
			out.writeLong(-1);

			Vector nuScores = new Vector();

			// read the scores back from the socket block
			String name2 = null;
			int score2 = 0;
			String note2 = null;
			long date2 = 0;

			// read the entries
			for (int i = 0; i < this.scores.size(); i++) {
				name2 = in.readUTF();
				score2 = in.readInt();
				note2 = in.readUTF();
				date2 = in.readLong();

				nuScores.addElement(new HighscoreEntry(name2, score2, note2,
						new Date(date2)));
			}

			// replace new scores
			this.scores = nuScores;

			s.close();

			//set mode to online
			this.online = true;

		} catch (InterruptedIOException ioe) {
			System.err.println("HIGHSCORE CLIENT: highscore server connection timeout");
			this.online = false;
		} catch (UnknownHostException uhe) {
			System.err.println("HIGHSCORE CLIENT: The highscore server host " + this.host
					+ " is unknown!?");
			this.online = false;
		} catch (ConnectException ce) {
			// connection exception - possibly server down
			System.err.println("HIGHSCORE CLIENT: The highscore server host " + this.host
					+ " refuses connections!");
			this.online = false;
		} catch (IOException ioe) {
			// just some error
			System.err.println("HIGHSCORE CLIENT: IO exception contacing "
					+ this.host + "!");
			this.online = false;
		} finally {
			try {

				// close streams
				if (in != null)
					in.close();

				if (out != null)
					out.close();

				// close socket
				if (s != null)
					s.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
