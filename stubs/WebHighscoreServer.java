/*
 * Stand-in for the game portal's highscore scripts, which can't be had here:
 * /_<session key><game key>/_sys/hs-list.php answers a list as "name<TAB>score" lines, best
 * first, and /_<keys>/_sys/hs.php inserts a score after checking its MAC (the MD5 hex of the MD5
 * hex of score, list id, game id, game key, user name and the salt WebHighscores uses) and
 * answers its 0-based position, or a line starting with ERR. Lists are kept in memory per game
 * key, game id and list id.
 *
 * Usage: java WebHighscoreServer [port]   (80 by default: WebHighscores drops the page's port)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.HighscoreEntry;
import unnamed.StringTools;

public class WebHighscoreServer implements HttpHandler
{
	public static final String salt = "YOUR_SECRET_SALT";
	public Hashtable lists = new Hashtable();
	public HttpServer server;

	public WebHighscoreServer(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new WebHighscoreServer(port);
		System.out.println("web highscore server on port " + port);
	}

	public void stop()
	{
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Hashtable query = new Hashtable();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		if (path.endsWith("/_sys/hs-list.php"))
		{
			answer = list(query);
		}
		else if (path.endsWith("/_sys/hs.php"))
		{
			answer = insert(query);
		}
		else
		{
			answer = "not found";
			status = 404;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The list that the query's game key, game id and list id name.
	 */
	synchronized Vector entries(Hashtable query)
	{
		String key = query.get("gskey") + "/" + query.get("gameid") + "/" + query.get("hslistid");
		if (lists.get(key) == null)
		{
			lists.put(key, new Vector());
		}
		return (Vector) lists.get(key);
	}

	synchronized String list(Hashtable query)
	{
		StringBuffer lines = new StringBuffer();
		for (Object o : entries(query))
		{
			HighscoreEntry entry = (HighscoreEntry) o;
			lines.append(entry.name).append('\t').append(entry.score).append('\n');
		}
		return lines.toString();
	}

	synchronized String insert(Hashtable query)
	{
		String[] fields = {"score", "hslistid", "gameid", "gskey", "username", "mac"};
		for (String field : fields)
		{
			if (query.get(field) == null)
			{
				return "ERR missing " + field;
			}
		}
		int score;
		try
		{
			score = Integer.parseInt((String) query.get("score"));
		}
		catch (NumberFormatException e)
		{
			return "ERR score";
		}
		String text = "" + score + query.get("hslistid") + query.get("gameid") + query.get("gskey") + query.get("username") + salt;
		if (!StringTools.md5(StringTools.md5(text)).equals(query.get("mac")))
		{
			return "ERR mac";
		}
		Vector list = entries(query);
		int position = 0;
		while (position < list.size() && ((HighscoreEntry) list.elementAt(position)).score >= score)
		{
			position++;
		}
		list.insertElementAt(new HighscoreEntry((String) query.get("username"), score), position);
		return "" + position;
	}
}
