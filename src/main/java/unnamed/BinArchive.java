/*
 * Reads a gzip-compressed archive of named byte blocks into a map and serves them by path. load
 * reads through a counting ThrottledInputStream: a total size, an entry count, then for each entry
 * a UTF name, a length and that many bytes, and passes each pair to addEntry. loadInBackground
 * runs the same load on a new thread, and getProgress compares the decoded byte count with the
 * header's size. Lookups turn backslashes into slashes and, unless exactKeys is set, match names
 * case-insensitively by scanning every key.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class BinArchive
{
	/**
	 * Keys are normalized paths and values are the entry bytes; a later entry with the same
	 * normalized path replaces the earlier one.
	 */
	public Hashtable entries = new Hashtable();
	public boolean loading = false;
	public boolean loaded = false;
	public ThrottledInputStream decoder;
	public int totalSize=-1;
	public boolean exactKeys = false;
	public Vector entryNames = new Vector();
	public Vector entrySizes = new Vector();
	public Vector entryOffsets = new Vector();
	public Vector entryData = new Vector();
	public DataInputStream input;
	public boolean debug = false;

	public BinArchive()
	{
	}

	public boolean isLoading()
	{
		return this.loading;
	}

	public boolean isLoaded()
	{
		return this.loaded;
	}

	public void load(InputStream inputStream)
	{
		try
		{
			this.loading = true;
			this.loaded = false;
			BufferedInputStream buffStream = new BufferedInputStream(inputStream);
			this.decoder = new ThrottledInputStream(new GZIPInputStream(buffStream));
			this.input = new DataInputStream(this.decoder);
			// A decompressed byte count from the header, used only by getProgress as the
			// denominator.
			this.totalSize=this.input.readInt();
			int entryCount = this.input.readInt();
			for (int i = 0; i < entryCount; i++)
			{
				String entryName = this.input.readUTF();
				byte[] rawBytes = new byte[this.input.readInt()];
				this.input.readFully(rawBytes);
				this.addEntry(entryName, rawBytes);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (Exception e)
			{
			}
			// Runs after success or failure, so after any load isLoaded is true and isLoading is
			// false; entries read before an error stay in the map.
			this.loading = false;
			this.input=null;
			this.loaded = true;
		}
	}

	public void openAndLoad(String resourcePath, boolean isAppletParam)
	{
		this.load(AppletUtil.openStream(resourcePath, isAppletParam));
	}

	public void loadFile(String filename)
	{
		loadInBackground(filename,false);
	}
	public void loadInBackground(final String filename, final boolean appletParam)
	{
			// Set before the thread starts, so isLoading already reports true before load itself
			// runs.
			this.loading = true;
			Thread loadingThread = new Thread()
			{
				BinArchive archive;
				String name;
				InputStream stream;
				boolean isAppletParam;

				{
					archive = BinArchive.this;
					name = filename;
					isAppletParam = appletParam;
				}

				public void run()
				{
					if (name != null)
					{
						this.archive.openAndLoad(this.name, this.isAppletParam);
					}
					else
					{
						this.archive.load(this.stream);
					}
				}


			};
			loadingThread.start();
	}

	private String normalizePath(String entryName)
	{
		// backslashes become forward slashes
		return entryName.replace('\\', '/');
	}

	public synchronized byte[] getBytes(String entryName)
	{
		if (this.exactKeys)
		{
			return (byte[]) this.entries.get(this.normalizePath(entryName));
		}
		else
		{
			Enumeration enumerate = this.entries.keys();
			// Both sides are lowercased after slash normalization, so "Gfx\\Logo.PNG" finds key
			// "gfx/logo.png"; if two keys differ only in case, the one the enumeration yields
			// first wins.
			String compared = this.normalizePath(entryName).toLowerCase();

			String other;
			do
			{
				if (!enumerate.hasMoreElements())
				{
					AppletUtil.log("Error reading: " + entryName, 6);
					throw new IllegalArgumentException("BinArchive couldn't find file " + entryName);
				}

				other = (String) enumerate.nextElement();
			} while (!other.toLowerCase().equals(compared));

			return (byte[]) this.entries.get(other);
		}
	}

	public void addEntry(String entryName, byte[] entryBytes)
	{
		this.entries.put(this.normalizePath(entryName), entryBytes);
	}

	public boolean containsEntry(String entryName)
	{
		if (!this.exactKeys)
		{
			Enumeration enumerate = this.entries.keys();
			String compared = this.normalizePath(entryName).toLowerCase();
			String other;
			do
			{
				if (!enumerate.hasMoreElements())
				{
					return false;
				}

				other = (String) enumerate.nextElement();
			} while (!other.toLowerCase().equals(compared));

			return true;
		}
		else
		{
			String normalizedName = this.normalizePath(entryName);
			if (this.entries.get(normalizedName) != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	public float getProgress()
	{
		if(isLoading())
		{
			if(decoder==null) return 0.0f;
			if(totalSize<0) return 0f;
			// The counter includes every decompressed byte, header ints too; e.g. 5000 bytes read
			// against a totalSize of 20000 gives 0.25.
			return ( (float)decoder.getBytesRead() ) / (float)totalSize;
		}
		else if(this.loaded)
		{
			return 1f;
		}
		return 0.0f;
	}
}
