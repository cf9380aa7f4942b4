/*
 * Stand-in peer for MaskedDataConnection, whose game server can't be had here: it sends every UTF
 * frame it receives back to its sender. stop() closes the server and every connection.
 *
 * Usage: java EchoServer port
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class EchoServer implements Runnable
{
	public ServerSocket server;
	public Vector connections = new Vector();

	public EchoServer(int port) throws IOException
	{
		server = new ServerSocket(port);
		new Thread(this).start();
	}

	public static void main(String[] args) throws IOException
	{
		new EchoServer(Integer.parseInt(args[0]));
		System.out.println("echo server on port " + args[0]);
	}

	public void stop() throws IOException
	{
		server.close();
		for (Object connection : connections)
		{
			((Socket) connection).close();
		}
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket socket = server.accept();
				connections.addElement(socket);
				new Thread()
				{
					public void run()
					{
						try
						{
							DataInputStream in = new DataInputStream(socket.getInputStream());
							DataOutputStream out = new DataOutputStream(socket.getOutputStream());
							while (true)
							{
								out.writeUTF(in.readUTF());
								out.flush();
							}
						}
						catch (IOException e)
						{
						}
					}
				}.start();
			}
			catch (IOException e)
			{
			}
		}
	}
}
