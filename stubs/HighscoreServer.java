/*
 * Stand-in for the socket highscore server that HighscoreClient talks to, which can't be had
 * here. A request is UTF game key, UTF name, int score, UTF note, long date; a score of -1 only
 * fetches, any other is inserted in order. The answer is the game's list, best first, always 100
 * entries of UTF name, int score, UTF note, long date. Lists are kept in memory per game key.
 *
 * Usage: java HighscoreServer [port]   (Settings.highscorePort, 4700, by default)
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.HighscoreEntry;
import unnamed.Settings;

public class HighscoreServer implements Runnable
{
	public static final int listSize = 100;
	public Hashtable lists = new Hashtable();
	public ServerSocket server;
	public Thread thread;

	public HighscoreServer(int port) throws IOException
	{
		server = new ServerSocket(port);
		thread = new Thread(this);
		thread.start();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Settings.highscorePort;
		new HighscoreServer(port);
		System.out.println("highscore server on port " + port);
	}

	/**
	 * Returns once the accepting thread has ended, so the port then refuses connections.
	 */
	public void stop() throws IOException, InterruptedException
	{
		server.close();
		thread.join();
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket socket = server.accept())
			{
				serve(socket);
			}
			catch (IOException e)
			{
			}
		}
	}

	synchronized void serve(Socket socket) throws IOException
	{
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		String gameKey = in.readUTF();
		String name = in.readUTF();
		int score = in.readInt();
		String note = in.readUTF();
		long date = in.readLong();
		Vector list = (Vector) lists.get(gameKey);
		if (list == null)
		{
			list = new Vector();
			for (int i = 0; i < listSize; i++)
			{
				list.addElement(new HighscoreEntry("", 0, "", new Date(0)));
			}
			lists.put(gameKey, list);
		}
		if (score != -1)
		{
			int position = 0;
			while (position < list.size() && ((HighscoreEntry) list.elementAt(position)).score >= score)
			{
				position++;
			}
			list.insertElementAt(new HighscoreEntry(name, score, note, new Date(date)), position);
			list.setSize(listSize);
		}
		for (int i = 0; i < listSize; i++)
		{
			HighscoreEntry entry = (HighscoreEntry) list.elementAt(i);
			out.writeUTF(entry.name);
			out.writeInt(entry.score);
			out.writeUTF(entry.note);
			out.writeLong(entry.date.getTime());
		}
		out.flush();
	}
}
