/*
 * Checks that HighscoreClient stores scores through HighscoreServer on Settings.highscorePort and
 * keeps its local list when the server stops or closes early. It also checks that
 * MaskedDataConnection reads back every type it wrote through an EchoServer and sees when the peer
 * goes away.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.*;

import org.junit.Test;

public class ConnectionsTest
{
	static HighscoreEntry entry(HighscoreClient client, int i)
	{
		return (HighscoreEntry) client.getScores().elementAt(i);
	}

	@Test
	public void highscoreClientFetchesAndSubmitsAndKeepsScoresLocallyWithoutServer() throws Exception
	{
		HighscoreServer server = new HighscoreServer(Settings.highscorePort);
		try
		{
			// The first client only submits; the second is built afterwards to show the fetched
			// list holds the stored score.
			assertTrue(new HighscoreClient("localhost", "race").submit("ann", 500, "first"));
			HighscoreClient client = new HighscoreClient("localhost", "race");
			assertTrue(client.online);
			assertEquals("ann", entry(client, 0).name);
			// rankOf is 0-based: 400 falls below ann's 500.
			assertEquals(1, client.rankOf(400));
			assertTrue(client.submit("cy", 600, null));
			assertEquals("cy", entry(client, 0).name);
			assertEquals(500, entry(client, 1).score);
			server.stop();
			// With the server stopped, submit returns false, but the score still lands in the
			// local list between 600 and 500.
			assertFalse(client.submit("bob", 550, ""));
			assertEquals("bob", entry(client, 1).name);
			assertEquals(100, client.getScores().size());
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void submitKeepsTheScoreLocallyWhenTheServerEndsEarly() throws Exception
	{
		HighscoreClient client = new HighscoreClient("localhost", "race");
		ServerSocket server = new ServerSocket(Settings.highscorePort);
		Thread reader = new Thread(() -> {
			try (Socket socket = server.accept())
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				in.readUTF();
				in.readUTF();
				in.readInt();
				in.readUTF();
				in.readLong();
			}
			catch (IOException e)
			{
			}
		});
		reader.start();
		try
		{
			assertFalse(client.submit("dee", 700, "late"));
			assertEquals("dee", entry(client, 0).name);
			assertEquals(700, entry(client, 0).score);
		}
		finally
		{
			server.close();
			reader.join();
		}
	}

	@Test
	public void maskedDataConnectionReadsBackWhatItSentAndSeesThePeerGo() throws Exception
	{
		EchoServer echo = new EchoServer(0);
		MaskedDataConnection connection = new MaskedDataConnection("localhost", echo.server.getLocalPort(), true);
		assertTrue(connection.isConnected());
		connection.writeInt(1000);
		connection.writeInt(-70000);
		connection.writeShort((short) -128);
		connection.writeLong(-2L);
		connection.writeLong(1L << 40 | 0xF0);
		connection.writeByte((byte) 0xC8);
		connection.writeString("ok");
		connection.flush();
		// Waits up to 2 s for at least 30 echoed bytes before reading, so the reads below do not
		// run ahead of the echo.
		for (int i = 0; i < 200 && connection.available() < 30; i++)
		{
			Thread.sleep(10);
		}
		assertEquals(1000, connection.readInt());
		assertEquals(-70000, connection.readInt());
		assertEquals(-128, connection.readShort());
		assertEquals(-2L, connection.readLong());
		assertEquals(1L << 40 | 0xF0, connection.readLong());
		assertEquals((byte) 0xC8, connection.readByte());
		assertEquals("ok", connection.readString());
		echo.stop();
		// After the echo server stops, it polls up to 2 s for the connection to notice.
		for (int i = 0; i < 200 && connection.isConnected(); i++)
		{
			Thread.sleep(10);
		}
		assertFalse(connection.isConnected());
	}
}
