/*
 * Runs WebHighscores against a WebHighscoreServer on local port 80, through applets whose page
 * parameters carry the keys, game id and user name. The tests cover a full race posting its score,
 * ordered inserts per track, error answers, and applets missing a parameter.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HighscoresTest
{
	WebHighscoreServer portal;

	static Hashtable params(String user)
	{
		Hashtable params = new Hashtable();
		params.put("gskey", "GK");
		params.put("skey", "SK");
		params.put("gameid", "17");
		params.put("username", user);
		return params;
	}

	static Applet page(String user) throws Exception
	{
		return RaceGameTest.applet("http://localhost/multirace.html", params(user));
	}

	@Before
	public void setUp() throws Exception
	{
		portal = new WebHighscoreServer(80);
	}

	@After
	public void tearDown()
	{
		portal.stop();
	}

	@Test
	public void raceEndsWithItsScoreInTheTracksList() throws Exception
	{
		// Two finished races on track 0: the first score ranks 0 in a list of 1, and the second,
		// with its score reset to 0, ranks 1 of 2.
		RaceGame game = RaceGameTest.startedGame(page("player1"));
		RaceGameTest.bringPlayerToFinish(game);
		game.update();
		assertEquals(0, game.rank);
		assertEquals(1, game.entries.size());
		assertEquals(game.score, ((HighscoreEntry) game.entries.elementAt(0)).score);
		game.startRace(0);
		game.tanks[0].ammo[3] = 0;
		RaceGameTest.bringPlayerToFinish(game);
		game.update();
		assertEquals(1, game.rank);
		assertEquals(2, game.entries.size());
		game.draw(game.bufferGraphics);
	}

	@Test
	public void listsAndInsertsInOrder() throws Exception
	{
		WebHighscores scores = new WebHighscores(page("ann"));
		// Ranks are 0-based positions in descending order: 300 goes first, then 100 at 1, then 200
		// pushes in at 1.
		assertEquals(0, scores.insertScore(300, 2));
		assertEquals(1, scores.insertScore(100, 2));
		assertEquals(1, scores.insertScore(200, 2));
		Vector list = scores.getEntries(2);
		assertEquals(3, list.size());
		assertEquals("ann", ((HighscoreEntry) list.elementAt(0)).name);
		assertEquals(200, ((HighscoreEntry) list.elementAt(1)).score);
		// Each track keeps its own list; a fresh client reads the same empty list for track 3.
		assertEquals(0, scores.getEntries(3).size());
		assertEquals(0, new WebHighscores(page("ann")).getEntries(3).size());
	}

	@Test
	public void wrongMacOrAnotherPageIsAnErrorAnswer() throws Exception
	{
		WebHighscores scores = new WebHighscores(page("ann&bob"));
		// A rejected request gives -1 and an empty list.
		assertEquals(-1, scores.insertScore(300, 2));
		assertEquals(0, scores.getEntries(2).size());
		portal.server.removeContext("/");
		portal.server.createContext("/", exchange -> {
			byte[] body = "<html>closed</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A server that answers with a plain HTML page also gives -1.
		assertEquals(-1, new WebHighscores(page("ann")).insertScore(300, 2));
	}

	@Test
	public void missingParametersLeaveItUnconnected() throws Exception
	{
		Hashtable params = params("ann");
		params.remove("skey");
		Applet applet = RaceGameTest.applet("http://localhost/multirace.html", params);
		assertFalse(WebHighscores.hasRequiredParams(applet));
		WebHighscores scores = new WebHighscores(applet);
		// Without skey the client never connects, answers -1 and sends nothing, so the portal's
		// lists stay empty.
		assertFalse(scores.connected);
		assertEquals(-1, scores.insertScore(300, 2));
		assertTrue(portal.lists.isEmpty());
	}
}
