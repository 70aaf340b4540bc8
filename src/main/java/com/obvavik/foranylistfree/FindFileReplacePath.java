package com.obvavik.foranylistfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks for a file whose stored path no longer resolves. params are the old path, the record
 * number and the list position, all as strings.
 */
public class FindFileReplacePath extends AsyncTask<String, Integer, String>
{
	private final Context context;
	private String oldPath = "";
	private int recordNummer;
	private int positie;
	/**
	 * Shared by every instance. The recursive searches stop as soon as it is non-null.
	 */
	static String newPath;	// static voor opslaan gevonden bestand in recursive call in searchDir

	public FindFileReplacePath(Context context)
	{
		this.context = context;
	}

	@Override
	protected void onPreExecute()
	{
	}

	@Override
	protected String doInBackground(String... params)
	{
		oldPath = params[0];
		// If parsing fails, the remaining fields are skipped: recordNummer stays 0 and positie
		// keeps its previous value.
		recordNummer = 0;
		try
		{
			recordNummer = Integer.parseInt(params[1]);
			positie = Integer.parseInt(params[2]);
		} catch(NumberFormatException e) { 
		  System.out.println ("Could not parse " + e);
		}

		return findFile(oldPath);
	}

	@Override
	protected void onPostExecute(String newPath)
	{
		// The file was found in the download directory. It is renamed there to the old file name,
		// then the record and the list entry are pointed at it.
		if (newPath != null && oldPath != null && newPath.startsWith(Constants.DOWNLOAD_DIRECTORY.getPath())) // tijdelijke directory, dus hernoemen naar juiste path oldPath
		{
			String old;
			String old2;
			String naamOld = "";

			if (!"".equals(newPath))
			{
				// For example, "/d/Download/x12.jpg" gives old "x12.jpg" and old2 "/d/Download".
				int pos = newPath.lastIndexOf('/');
				if (pos > 0)
				{
					old = newPath.substring(pos+1);  // naam extern bestand (download)
					old2 = newPath.substring(0, pos);
				}
				else
				{
					old = "";
					old2 = "";
				}
			}
			else
			{
				old = "";
				old2 = "";
			}

			if (!"".equals(oldPath))
			{
				int pos = oldPath.lastIndexOf('/');
				if (pos > 0)	// niet 0 zijn want dan is directory onbreekbaar
					naamOld = oldPath.substring(pos+1);
			}

			File dir = new File(old2);
			File file1 = new File(dir, "/"+old);
			File file2 = new File(dir, "/"+naamOld);

			if (dir.exists())
			{
				if (file1.exists())
				{
					// File.renameTo may fail when the target exists, so the old file is deleted
					// first.
					if (file2.exists()) 
					{
						file2.delete(); 
						file1.renameTo(file2);
					}
					else
						file1.renameTo(file2);

					// aanpassen path in db en dynamiclistview1
					DataBase db = new DataBase(context);
					db.open();
					Item record = db.getSingleItem(recordNummer, false);
					db.updateName(recordNummer, record.getName(), record.getPicture(), record.getDocument(), old2+"/"+naamOld);
					db.close();

					// The list may have changed while the task ran. Update only if the index is
					// valid and the entry still holds oldPath.
					if (positie >= 0 && positie < DynamicListView.mItemList2.size())
					{
						if (DynamicListView.mItemList2.get(positie).getPath().equals(oldPath))
						{
							DynamicListView.mItemList2.get(positie).setPath(old2+"/"+naamOld);
							MainActivity.adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
		else if (newPath != null && oldPath != null)	// nieuwe path aanwezig, oude path ongeldig, dus bestand verplaatst
		{
			int pos = oldPath.lastIndexOf('/');
			String old1 = null;
			String new1 = null;

			if (pos != -1)
				old1 = oldPath.substring(0, pos);

			pos = newPath.lastIndexOf('/');

			if (pos != -1)
				new1 = newPath.substring(0, pos);

			if (old1 != null && new1 != null)
			{
				DataBase db = new DataBase(context);
				db.open();
				ArrayList<Integer> lijst = db.getNotesWithPath(old1);
				for (int i = 0; i < lijst.size(); i++)
				{
					Item item = db.getSingleItem(lijst.get(i), false);
					// bestandsnaam koppelen aan nieuwe directory 
					File file = new File(item.getPath());
					if (!file.exists())
					{
						String path = item.getPath();
						if (path != null && !"".equals(path))
						{
							int pos1 = path.lastIndexOf('/');
							if (pos1 != -1)
							{
								String naam = path.substring(pos1+1); 
								File bestand = new File(new1+"/"+naam);
								if (bestand.exists())
									db.updateName(lijst.get(i), item.getName(), item.getPicture(), item.getDocument(), new1+"/"+naam);
							}
						}
					}
				}
				db.close();

				for (int i = 0; i < DynamicListView.mItemList2.size(); i++) // dynamic listview 1 update path
				{
					// Only picture and document entries carry a file path to relink.
					if (DynamicListView.mItemList2.get(i).getPicture() | DynamicListView.mItemList2.get(i).getDocument())
					{
						// bestandsnaam koppelen aan nieuwe directory als path niet meer bestaat
						File file = new File(DynamicListView.mItemList2.get(i).getPath());
						if (!file.exists())
						{
							String path = DynamicListView.mItemList2.get(i).getPath();
							if (path != null && !"".equals(path))
							{
								int pos1 = path.lastIndexOf('/');
								if (pos1 != -1)
								{
									String naam = path.substring(pos1+1);
									File bestand = new File(new1+"/"+naam);
									if (bestand.exists())
										DynamicListView.mItemList2.get(i).setPath(new1+"/"+naam);
								}
							}
						}
					}
				}
				MainActivity.adapter.notifyDataSetChanged();	// dynamic listview 1 vernieuwen
			}
		}
		else	// newPath = null
			MainActivity.adapter.notifyDataSetChanged();
	}

	/**
	 * Search order: downloads by name and extension, then external storage, then /storage, then on
	 * API above 29 the ObvaVik folder on the saved SD card. "/x/photo.jpg" gives naam
	 * "photo.jpg", naam2 "photo", naam1 "jpg".
	 */
	private String findFile(String path)
	{
		File storage = new File("/storage");
		File extern = Constants.EXTERNAL_STORAGE_DIRECTORY;
		File download = Constants.DOWNLOAD_DIRECTORY;
		String naam = "";

		if (path != null && !"".equals(path))
		{
			int pos = path.lastIndexOf('/');
			if (pos > 0)  // niet 0 zijn want dan is directory onbreekbaar
				naam = path.substring(pos+1);
		}

		String naam1 = "";
		String naam2 = "";

		if (naam != null && !"".equals(naam))
		{
			int pos = naam.lastIndexOf('.');
			if (pos > 0)
			{
				naam1 = naam.substring(pos+1);
				naam2 = naam.substring(0, pos);
			}
		}

		// Must be reset first, because the search methods do nothing while newPath is set.
		newPath = null;

		if (!"".equals(naam2))
			newPath = searchInDownloads(download, naam2, naam1);	// zoek tijdelijk bestand op in Download directory van app

		if (newPath == null)
			newPath = searchDir(extern, naam);	// zoek bestand op extern

		if (newPath == null)
			newPath = searchDir(storage, naam);	// zoek bestand op in /storage

		if (newPath == null && Build.VERSION.SDK_INT > 29)
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			String display = sharedPreferences.getString("sdCardPath", "");

			if (display != null && !"".equals(display))
			{
				File sdCard = new File(display);
				File primairSDCard = new File(sdCard, "ObvaVik");
				newPath = searchDir(primairSDCard, naam);	// zoek bestand op in primaire SDCard
			}
		}
		return newPath;
	}

	/**
	 * Recursive. It returns the first file starting with naam1 and ending with naam2; once a match
	 * is found, every further call returns at once.
	 */
	private String searchInDownloads(File directory, String naam1, String naam2)
	{	  
		File files[];
		if (newPath == null)
		{
			files = directory.listFiles();
			if(files != null)
			{
				for(int i = 0; i < files.length; i++)
				{
					if(files[i].isDirectory())  // directory in directory, recursieve call totdat subdirectory geen directory bevat
						searchInDownloads(files[i], naam1, naam2);
					else
					{
						// begin gelijk aan naam en eind gelijk aan extensie
						if (files[i].getName().startsWith(naam1) && files[i].getName().endsWith(naam2))
						{
							newPath = files[i].toString();
							break;
						}
					}
				}
			}
		}
		return newPath;
	}

	/**
	 * Recursive exact-name search with the same early exit on newPath.
	 */
	private String searchDir(File directory, String naam)
	{	  
		File files[];
		if (newPath == null)
		{
			files = directory.listFiles();
			if(files != null)
			{
				for(int i = 0; i < files.length; i++)
				{
					if(files[i].isDirectory())  // directory in directory, recursieve call totdat subdirectory geen directory bevat
						searchDir(files[i], naam);
					else
					{
						if (files[i].getName().equals(naam))
						{
							newPath = files[i].toString();
							break;
						}
					}
				}
			}
		}
		return newPath;
	}

}
