/*
 * Wraps one SQLite database of four tables and turns its rows into Item, Groep, Prilo, Dates,
 * Amount and ContactData objects for the rest of the app. taskTable holds notes and folders, prilo
 * links notes to persons, locations or dates, numbers holds a quantity and price per note, and
 * contactInfo holds contact details. Callers create the object with a Context, call open() before
 * any other method and close() when done. Several columns pack more than one value: Gewist holds a
 * soft-delete flag or a negative quantity with a strike bit, Vandaag holds a time plus a repeat
 * option, Groep holds folder flag bits or a negative attachment type, and statusCode is a bit
 * field. The recursive tree walks keep their progress in instance fields such as level, counter,
 * totaal and the result lists, so calls on one instance must not overlap, and getBackupData and
 * restoreItems write and read the same separator-delimited text layout.
 */
package com.obvavik.foranylistfree;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * WHERE clauses are built by concatenating numbers and strings into SQL; only replacepath and
 * getNotesWithPath bind their text as parameters, while getProducts and getZoekItems double single
 * quotes and bijlageMagWeg refuses paths that contain one.
 */
public class DataBase{

	
	/**
	 * The string values are the stored column names, so changing a value here makes the code stop
	 * matching existing databases and backups.
	 */
	public static final String KEY_NAME = "Task";
	/**
	 * Parent holds the _id of the containing folder, 0 for the top level; values below -1 mark
	 * persons and locations, and the delete methods treat any negative parent as linked to
	 * contactInfo.
	 */
	public static final String KEY_PARENT = "Parent";
	public static final String KEY_ROW = "_id";
	public static final String KEY_ROWID = "_id";
	/**
	 * KEY_ORDER further down names this same Volgorde column and is used for the prilo table,
	 * where date links reuse it for a time value.
	 */
	public static final String KEY_VOLGORDE = "Volgorde";	
	/**
	 * Vandaag is 0 for a note that is not on the today list; otherwise it holds seconden+1+optie
	 * as written by createEntry, updateEntry and updateToday, and the readers split it again with
	 * %1000.
	 */
	public static final String KEY_TODAY = "Vandaag";
	public static final String KEY_COLOR = "Kleur";
	public static final String KEY_TODAY_VOLGORDE = "Vdgvolgorde";
	/**
	 * Groep is 0 for a plain note, -1 for a picture and -2 for a document; positive values mark
	 * folders and carry bits tested elsewhere: 2 sets Secured, 16 marks a shopping list, 1024 sets
	 * Rekenlijst, 2048 Valuta, 4096 Decimalen, and 8192 and 16384 leave checked or unchecked notes
	 * out of totals.
	 */
	public static final String KEY_GROEP = "Groep";
	/**
	 * Gewist is 1 for a soft-deleted note; 0 or a negative value marks a live note, where the
	 * value encodes a quantity as -2*(quantity-1) and an odd negative value also carries the
	 * strike bit. Every live-row query therefore filters with Gewist<1.
	 */
	public static final String KEY_DELETED = "Gewist";
	public static final String KEY_TOTAAL = "Totaal";
	public static final String KEY_ROWNUMBER = "_id";
	public static final String KEY_AANTAL = "Aantal";
	public static final String KEY_BEDRAG = "Bedrag";
	public static final String KEY_ORDER = "Volgorde";
	public static final String KEY_PERLOCNR = "PerLoc";
	public static final String KEY_ISLOC = "Locatie";
	public static final String KEY_ITEMNR = "Item";
	/**
	 * Dagen holds a day value whose meaning depends on state: the deletion day for soft-deleted
	 * notes, set by setDeleteField, and the scheduled day that the today queries in getItems2 and
	 * bepaalItems compare against.
	 */
	public static final String KEY_DAYS = "Dagen";
	
	public static final String KEY_C_ROW = "_id";
	/**
	 * PerLocRecNr is the taskTable _id of the person or location a detail belongs to;
	 * EventRecordNumber points at another taskTable row that deleteEntry and deleteEntryReal
	 * remove along with it.
	 */
	public static final String KEY_C_PERLOC = "PerLocRecNr";
	public static final String KEY_C_EVENT_RECNR = "EventRecordNumber";
	
	/**
	 * statusCode packs the detail type in bits 0-2, a label code in bits 3-5, the primary,
	 * from-contacts, messages and mobile flags in bits 6-9 and an order number in bits 10-13, as
	 * getContactInfo unpacks them.
	 */
	public static final String KEY_C_STATUSCODE = "statusCode";
	public static final String KEY_C_DATUM = "Datum";
	public static final String KEY_C_DATA = "Data";


	/**
	 * CreatieDatum stores the value of ChangeItem.aantalDagenTotNuLocal() at the moment
	 * createEntry inserts the row.
	 */
	public static final String KEY_DATE = "CreatieDatum";

	// reserve velden:
	public static final String KEY_STRING_R1 = "ReserveString";
	public static final String KEY_INT_R2 = "ReserveInt";


	private final Context ourContext;
	private SQLiteDatabase ourDatabase;
	/**
	 * Shared result list of getGroupItemRecords, getGroupItemRecordsExcludeStriked,
	 * getConnectedRekenlijsten, getSubFolders and getSecuredFolders; each public method replaces
	 * it before its recursive helper appends to it.
	 */
	private ArrayList<Integer> alleGroepItems;
	/**
	 * Result list of getItemInfo, filled by bepaalItems in depth-first order.
	 */
	private ArrayList<Groep> alleItems;
	/**
	 * Recursion depth shared by the tree walkers: each helper raises it on entry and its caller
	 * lowers it after the recursive call returns, except bepaalGroepenInGroep, which only raises
	 * it.
	 */
	private int level = 0;
	/**
	 * Folder number that getGroupInfo2 leaves out together with everything below it.
	 */
	private int muv =0;
	/**
	 * Running sum for getTotalChecked and getTotalCheckedUnchecked; each resets it before the
	 * recursion adds to it, so the result is read right after the walk ends.
	 */
	double totaal;
	/**
	 * hOptie and laatste3 are scratch values for decoding the Vandaag column and only ever hold
	 * the last decoded row.
	 */
	private int hOptie;
	private int laatste3;
	
	//variabelen om de mappenboom op te bouwen:
	private ArrayList<Groep> alleGroepen;
	/**
	 * groups and parents exist only while getGroupInfo2 runs: groups holds every live folder
	 * sorted by parent then order, parents maps a parent number to the index of its first child in
	 * groups, and both are set to null afterwards.
	 */
	private ArrayList<Groep> groups;
	private HashMap<Integer, Integer> parents;
	/**
	 * Created by getItemInfo and used by bepaalItems to print quantities without trailing zeros.
	 */
	private DecimalFormat formatDouble;
	/**
	 * Return value of priloGetPerLocKnopTekst, rebuilt on every call.
	 */
	private String knopTekst = "";
	
	/**
	 * Numbering counter for ranking lists in bepaalItems, reset by getItemInfo.
	 */
	private int counter = 0;
	
	
	private DbHelper ourHelper;
	
	private static final String DATABASE_NAME = "Tasks";
	private static final String DATABASE_TABLE = "taskTable";
	private static final String DATABASE_TABLE2 = "prilo";
	private static final String DATABASE_TABLE3 = "numbers";
	private static final String DATABASE_TABLE4 = "contactInfo";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with their
	 * stored version, so each new schema step needs a matching block there and the same change in
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 11;
	

	

	/**
	 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private static class DbHelper extends SQLiteOpenHelper
	{
		public DbHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// Builds the complete version 11 schema at once, so a fresh install never runs
			// onUpgrade. SQLite does not enforce the declared BOOLEAN type, which is why Groep and
			// Gewist can hold the larger coded values.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE + " ("
					+ KEY_ROW + " INTEGER PRIMARY KEY, " 
					+ KEY_NAME + " TEXT NOT NULL, "
					+ KEY_VOLGORDE + " INTEGER, "
					+ KEY_TODAY + " BOOLEAN, "
					+ KEY_PARENT + " INTEGER, "
					+ KEY_GROEP + " BOOLEAN, "
					+ KEY_COLOR + " INTEGER, "
					+ KEY_TODAY_VOLGORDE + " INTEGER, "
					+ KEY_DELETED + " INTEGER, "
					+ KEY_TOTAAL + " REAL, "
					+ KEY_DATE + " INTEGER, "
					+ KEY_DAYS + " INTEGER);"
					);
			db.execSQL("CREATE TABLE " + DATABASE_TABLE2 + " ("
					+ KEY_ROW + " INTEGER PRIMARY KEY, " 
					+ KEY_ORDER + " INTEGER, "
					+ KEY_ISLOC + " BOOLEAN, "
					+ KEY_ITEMNR + " INTEGER, "
					+ KEY_PERLOCNR + " INTEGER);"
					);
			db.execSQL("CREATE TABLE " + DATABASE_TABLE3 + " ("
					+ KEY_ROWNUMBER + " INTEGER PRIMARY KEY, " 
					+ KEY_AANTAL + " REAL, "
					+ KEY_BEDRAG + " REAL);"
					);
			// Datum and Data are NOT NULL, so createContactInfo and updateContactInfo must be
			// given non-null strings or the write fails.
			db.execSQL("CREATE TABLE " + DATABASE_TABLE4 + " ("
					+ KEY_C_ROW + " INTEGER PRIMARY KEY, " 
					+ KEY_C_PERLOC + " INTEGER, "
					+ KEY_C_STATUSCODE + " INTEGER, "
					+ KEY_C_DATUM + " TEXT NOT NULL, "
					+ KEY_C_DATA + " TEXT NOT NULL, "
					+ KEY_C_EVENT_RECNR + " INTEGER);"
					);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// The steps are cumulative: a database at version 9 passes both blocks, one at version
			// 10 only the second. Each block must repeat what onCreate creates, because a new
			// install and an upgraded one have to end up with the same tables.
			if (oldVersion < 10) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_TOTAAL + " REAL;");
				
				db.execSQL("CREATE TABLE " + DATABASE_TABLE3 + " ("
						+ KEY_ROWNUMBER + " INTEGER PRIMARY KEY, " 
						+ KEY_AANTAL + " REAL, "
						+ KEY_BEDRAG + " REAL);"
						);
			}
			if (oldVersion < 11) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN " + KEY_DATE + " INTEGER;");
				
				db.execSQL("CREATE TABLE " + DATABASE_TABLE4 + " ("
						+ KEY_C_ROW + " INTEGER PRIMARY KEY, " 
						+ KEY_C_PERLOC + " INTEGER, "
						+ KEY_C_STATUSCODE + " INTEGER, "
						+ KEY_C_DATUM + " TEXT NOT NULL, "
						+ KEY_C_DATA + " TEXT NOT NULL, "
						+ KEY_C_EVENT_RECNR + " INTEGER);"
						);
				
			}
			
		}
	}
	
	//c o n s t r u c t o r
	public DataBase (Context c)
	{ 
		// Only stores the Context; nothing is opened until open() is called, so every other method
		// needs open() first.
		ourContext = c;
	}
	
	//open
	public DataBase open() throws SQLException
	{
		ourHelper = new DbHelper(ourContext);
		// getWritableDatabase runs onCreate or onUpgrade on first access, so any schema work
		// happens during this call.
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		ourHelper.close();
	}
	
	public void removeAll()
	{
		// Empties all four tables but keeps their schemas; restoreItems inserts rows with the _id
		// values from the backup, which only succeeds where that _id is free.
		ourDatabase.delete(DATABASE_TABLE, null, null);
		ourDatabase.delete(DATABASE_TABLE2, null, null);
		ourDatabase.delete(DATABASE_TABLE3, null, null);
		ourDatabase.delete(DATABASE_TABLE4, null, null);
	}

// Add a new record
	public long createEntry(String taskname, int volgorde, int vdgvolgorde, int kleur, int parent, boolean vandaag, boolean groep, int seconden, int optie) 
	{
		// Inserts a live note: Gewist starts at 0, which means live, quantity 1 and not struck,
		// Dagen at 0 and CreatieDatum at the current day value. The row id returned by insert, or
		// -1 on failure, becomes the note's record number.
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_NAME, taskname);
		cv.put(KEY_VOLGORDE, volgorde);
		cv.put(KEY_TODAY_VOLGORDE, vdgvolgorde);
		if (vandaag) {
			// Today flag and repeat option share one column: seconden 5000 with optie 3 is stored
			// as 5004, which getSingleItem splits back into time 5000 and option 3. The +1 keeps
			// the value above 0 even when seconden and optie are both 0.
			cv.put(KEY_TODAY, (seconden+1+optie));
		}else{
			cv.put(KEY_TODAY, 0);
		}
		// groep is a boolean here, so a new row can only be a plain note (0) or a folder without
		// flag bits (1); updateGroup writes every other code.
		cv.put(KEY_GROEP, groep);
		cv.put(KEY_COLOR, kleur);
		cv.put(KEY_PARENT, parent);
		cv.put(KEY_DELETED, false);//item niet gewist
		cv.put(KEY_DAYS, 0);
		cv.put(KEY_DATE, ChangeItem.aantalDagenTotNuLocal());		
		
		return ourDatabase.insert(DATABASE_TABLE, null, cv);
	}
	
	/**
	 * statuscode must already be packed as getContactInfo expects it; an eventRecNr of 0 or less
	 * means no linked event row, since the delete methods only follow numbers above 0.
	 */
	public long createContactInfo(int perlocnr, int statuscode, String datum, String data, int eventRecNr) 
	{
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_C_PERLOC, perlocnr);
		cv.put(KEY_C_STATUSCODE, statuscode);
		cv.put(KEY_C_DATUM, datum);
		cv.put(KEY_C_DATA, data);
		cv.put(KEY_C_EVENT_RECNR, eventRecNr);
		
		return ourDatabase.insert(DATABASE_TABLE4, null, cv);
	}
	

// Add a new record to the prilo (peritem location) table
		public long createEntryPrilo(int todo, int loc, boolean isloc, int vdg) 
		{
			ContentValues cv = new ContentValues();
			
			cv.put(KEY_ITEMNR, todo);
			cv.put(KEY_PERLOCNR, loc);
			cv.put(KEY_ISLOC, isloc);
			cv.put(KEY_ORDER, vdg);
			
			return ourDatabase.insert(DATABASE_TABLE2, null, cv);
 	}
	
//re-create a record in the prilo (peritem location) table with a given recordnumber
	public long reCreateEntryPrilo(int recordnr, int todo, int loc, boolean isloc, int vdg) 
	{
		ContentValues cv = new ContentValues();
		
		// insert returns -1 if that _id is already taken, leaving the existing row as it was.
		cv.put(KEY_ROW, recordnr);	//the recordnumber needs to be the same.
		cv.put(KEY_ITEMNR, todo);
		cv.put(KEY_PERLOCNR, loc);
		cv.put(KEY_ISLOC, isloc);
		cv.put(KEY_ORDER, vdg);
		
		return ourDatabase.insert(DATABASE_TABLE2, null, cv);
 }


// Add a new record with a date to the prilo (peritem location) table
	public long createEntryPriloDate(int todo, int dagen, int vdg) 
	{
		ContentValues cv = new ContentValues();
		
		cv.put(KEY_ITEMNR, todo);
		cv.put(KEY_PERLOCNR, dagen);
		// Locatie 2 marks a date link: PerLoc then holds the day value and Volgorde the time, as
		// getPriloDates reads them back, and every person or location query uses Locatie<2 or an
		// exact 0 or 1 to keep these rows out.
		cv.put(KEY_ISLOC, 2);
		cv.put(KEY_ORDER, vdg);
		
		return ourDatabase.insert(DATABASE_TABLE2, null, cv);
	}
  
	
	/**
	 * Assembles the backup text in memory: a version line, the separator line, a fixed sequence of
	 * preference values, then each table as a header line followed by one line per row joined with
	 * trenner, every line ending in CRLF. The data is read back by position, so the order of
	 * preference lines and columns has to stay in step with restoreItems.
	 */
	public String getBackupData(String trenner) throws SQLException
	{
		String items="";
		String storagePath = Constants.EXTERNAL_STORAGE_DIRECTORY.toString();
		SharedPreferences settings = ourContext.getSharedPreferences("Preferences", 0);


		// Records only whether any folder carries the secured bit 2, deleted folders included; the
		// list of folders itself is not written.
		boolean secured = getSecuredFolders(false, false, true).size() > 0;//dan alle veilige mappen
	
		//haal de inhoud van de taken tabel op:
		String[] columns = new String[] {
				KEY_ROW,
				KEY_NAME,
				KEY_VOLGORDE, 
				KEY_TODAY,
				KEY_PARENT, 
				KEY_GROEP,
				KEY_COLOR,
				KEY_TODAY_VOLGORDE,
				KEY_DELETED,
				KEY_TOTAAL,
				KEY_DATE,
				KEY_DAYS
			};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, KEY_ROW);

		int rowIndex = c.getColumnIndex(KEY_ROW);
		int nameIndex = c.getColumnIndex(KEY_NAME);
		int volgordeIndex = c.getColumnIndex(KEY_VOLGORDE);
		int todayIndex = c.getColumnIndex(KEY_TODAY);
		int parantIndex = c.getColumnIndex(KEY_PARENT);
		int groupIndex = c.getColumnIndex(KEY_GROEP);
		int kleurIndex = c.getColumnIndex(KEY_COLOR);
		int vdgvolgordeIndex = c.getColumnIndex(KEY_TODAY_VOLGORDE);
		int deletedIndex = c.getColumnIndex(KEY_DELETED);
		int totaalIndex = c.getColumnIndex(KEY_TOTAAL);
		int totdagIndex = c.getColumnIndex(KEY_DATE);
		int daysIndex = c.getColumnIndex(KEY_DAYS);

		// This number becomes the dataVersion that restoreItems compares against: above 23 means
		// Base64 names, above 26 adds the creation date and the contact table.
		items = 31 +"\r\n";	//Versie nummer
		items = items + trenner + "\r\n";	//scheidingsteken
		// Each preference is written with a default, so a missing key still produces a line and
		// the position of every later line stays fixed.
		items=items+settings.getInt("thema", 3)+"\r\n";
		items=items+settings.getBoolean("groepalfabetisch", false)+"\r\n";
		items=items+settings.getInt("blauw", 0)+"\r\n";
		items=items+settings.getInt("rood", 1)+"\r\n";
		items=items+settings.getInt("oranje", 2)+"\r\n";
		items=items+settings.getInt("groen", 3)+"\r\n";
		items=items+settings.getInt("bruin", 4)+"\r\n";
		items=items+settings.getInt("donkerblauw", 5)+"\r\n";
		items=items+settings.getInt("lichtgroen", 6)+"\r\n";
		items=items+settings.getInt("magenta", 7)+"\r\n";
		items=items+settings.getInt("cyaan", 8)+"\r\n";
		items=items+settings.getInt("geel", 9)+"\r\n";
		items=items+settings.getInt("normaal", 10)+"\r\n";
		items=items+settings.getInt("grijs", 11)+"\r\n";
		items=items+settings.getInt("groepitemsperloc", 0)+"\r\n";
		items=items+settings.getBoolean("extra", false)+"\r\n";
		items=items+settings.getInt("swipeleftoptie", 3)+"\r\n";
		items=items+settings.getBoolean("autolink", true)+"\r\n";
		items=items+settings.getInt("cBoxSetting", 1)+"\r\n";
		items=items+settings.getInt("startInSetting", 2)+"\r\n";
		items=items+settings.getBoolean("includeCrossed", true)+"\r\n";
		items=items+settings.getBoolean("rowminheight", false)+"\r\n";
		items=items+settings.getBoolean("vinkjesIncludeFolders", true)+"\r\n";
		items=items+settings.getBoolean("themaIncludeFolders", true)+"\r\n";
		items=items+settings.getBoolean("autoRemovePictures", true)+"\r\n";
		items=items+settings.getInt("TextSizeCorrectie", 0)+"\r\n";
		items=items+settings.getBoolean("rodePlusKnopMeldingOK", false)+"\r\n";
		items=items+settings.getBoolean("resetMapTekstKleur", false)+"\r\n";
		items=items+settings.getBoolean("moveVinkjesToBottom", false)+"\r\n";	
		items=items+settings.getInt("ScrollSpeed", 0)+"\r\n";
		items=items+settings.getBoolean("doNotShowZeros", false)+"\r\n";
		items=items+settings.getBoolean("resetWaarden", false)+"\r\n";
		items=items+settings.getBoolean("tekstueleCheckboxen", false)+"\r\n";
		items=items+settings.getBoolean("autoBackup", true)+"\r\n";
		items=items+settings.getBoolean("verwijderMeldingen", false)+"\r\n";
		items=items+settings.getBoolean("repeatTodayMeldingOK", false)+"\r\n";
		items=items+settings.getInt("RecurrentOption", 2)+"\r\n";
		items=items+settings.getInt("OnceOption", 1)+"\r\n";
		items=items+secured+"\r\n";
		items=items+settings.getBoolean("verborgenMappenMeldingOK", false)+"\r\n";
		items=items+settings.getBoolean("checklistTekstDoorhalen", true)+"\r\n";
		items=items+settings.getBoolean("transparanteWidget", false)+"\r\n";
		items=items+settings.getBoolean("standaardArchiefBewaardagen", true)+"\r\n";
		items=items+settings.getInt("archiefCustomBewaardagen", 92)+"\r\n";
		items=items+settings.getBoolean("oneHandSetting", false)+"\r\n";
		items=items+settings.getBoolean("ShowContactInfoPersons", true)+"\r\n";
		items=items+settings.getBoolean("ShowContactInfoLocations", true)+"\r\n";
		items=items+settings.getBoolean("DatumTijdToevoegen", false)+"\r\n";
		items=items+settings.getInt("widgetKleur", 0)+"\r\n";
		items=items+settings.getInt("fabColorCodeBlack", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeYellow", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeWhite", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeBlue", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodePink", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeDarkblue", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeSand", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodeGrey", 1)+"\r\n";
		items=items+settings.getInt("fabColorCodePurple", 1)+"\r\n";
		items=items+settings.getInt("folderCodeBlack", 2)+"\r\n";
		items=items+settings.getInt("folderCodeYellow", 1)+"\r\n";
		items=items+settings.getInt("folderCodeWhite", 1)+"\r\n";
		items=items+settings.getInt("folderCodeBlue", 1)+"\r\n";
		items=items+settings.getInt("folderCodePink", 1)+"\r\n";
		items=items+settings.getInt("folderCodeDarkblue", 2)+"\r\n";
		items=items+settings.getInt("folderCodeSand", 1)+"\r\n";
		items=items+settings.getInt("folderCodeGrey", 1)+"\r\n";
		items=items+settings.getInt("folderCodePurple", 1)+"\r\n";

		// The data lines below put Dagen before CreatieDatum, matching this header and the field
		// indexes 10 and 11 that restoreItems reads.
		items=items+"KEY_ROWID, KEY_NAME, KEY_VOLGORDE, KEY_TODAY, KEY_PARENT, "
				+ "KEY_GROEP, KEY_COLOR, KEY_TODAY_VOLGORDE, KEY_DELETED, KEY_TOTAAL, KEY_DAYS, KEY_DATE"+"\r\n";
		for (c.moveToFirst();!c.isAfterLast();c.moveToNext())
		{
			// Carriage returns are dropped and line feeds become the unit separator so a
			// multi-line note stays on one backup line; the storage path becomes the marker XTXPX2
			// so restoreItems can insert whatever storage path the restoring device has.
			String Base64String = c.getString(nameIndex).replace("\r", "").replace("\n", "\37");//return character replaceen door unit separator
			Base64String = Base64String.replace(storagePath, "XTXPX2");
			String recordPath = Base64String;
			// Base64 without padding or wrapping keeps the name free of the separator and of line
			// breaks; if UTF-8 encoding fails, the escaped plain text is written instead.
			try {
				//maak van de recordPath een Base64 string:
				recordPath = Base64.encodeToString(Base64String.getBytes("UTF-8"),Base64.NO_PADDING | Base64.NO_WRAP);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			items=items
					+c.getString(rowIndex) + trenner
					+recordPath + trenner
					+c.getInt(volgordeIndex)+ trenner
					+c.getInt(todayIndex)+ trenner					
					+c.getInt(parantIndex)+ trenner
					+c.getInt(groupIndex)+ trenner
					+c.getInt(kleurIndex)+ trenner
					+c.getInt(vdgvolgordeIndex)+ trenner
					+c.getInt(deletedIndex)+ trenner
					+c.getDouble(totaalIndex)+ trenner
					+c.getInt(daysIndex)+ trenner
					+c.getInt(totdagIndex)
					+"\r\n";
		
		}
		
		//De PriLoc tabel:
		String[] columns2 = new String[] {
				KEY_ROW,
				KEY_ORDER, 
				KEY_ISLOC,
				KEY_ITEMNR, 
				KEY_PERLOCNR,
			};
	Cursor c2 = ourDatabase.query(DATABASE_TABLE2, columns2, null, null, null, null, KEY_ROW);
		
		int rowIndex2 = c2.getColumnIndex(KEY_ROW);
		int orderIndex2 = c2.getColumnIndex(KEY_ORDER);
		int locationIndex2 = c2.getColumnIndex(KEY_ISLOC);
		int itemIndex2 = c2.getColumnIndex(KEY_ITEMNR);
		int locIndex2 = c2.getColumnIndex(KEY_PERLOCNR);
		
		// Marker line that separates the prilo rows from the task rows in the text.
		items=items+"Prilo-tabel-Prilo\r\n";
		items=items+"KEY_ROW, KEY_ORDER, KEY_ISLOC, KEY_ITEMNR, KEY_PERLOCNR"+"\r\n";
		for (c2.moveToFirst();!c2.isAfterLast();c2.moveToNext())
		{
			// Each prilo line ends with a trailing separator; String.split drops the resulting
			// empty last field, so restoreItems still sees five values.
			items=items
					+c2.getString(rowIndex2) + trenner
					+c2.getInt(orderIndex2)+ trenner
					+c2.getInt(locationIndex2)+ trenner
					+c2.getInt(itemIndex2)+ trenner
					+c2.getInt(locIndex2)+ trenner
					+"\r\n";
		}
		
		//De Numbers tabel:
		String[] columns3 = new String[] {
				KEY_ROWNUMBER,
				KEY_AANTAL, 
				KEY_BEDRAG
			};
	Cursor c3 = ourDatabase.query(DATABASE_TABLE3, columns3, null, null, null, null, KEY_ROWNUMBER);
		
		int rownumberIndex3 = c3.getColumnIndex(KEY_ROWNUMBER);
		int aantalIndex3 = c3.getColumnIndex(KEY_AANTAL);
		int bedragIndex3 = c3.getColumnIndex(KEY_BEDRAG);
		
		items=items+"Numbers-tabel-Numbers\r\n";
		items=items+"KEY_ROWNUMBER, KEY_AANTAL, KEY_BEDRAG"+"\r\n";
		for (c3.moveToFirst();!c3.isAfterLast();c3.moveToNext())
		{
			items=items
					+c3.getString(rownumberIndex3) + trenner
					+c3.getDouble(aantalIndex3)+ trenner
					+c3.getDouble(bedragIndex3)+ trenner
					+"\r\n";
		}
		
		//De contactinfo tabel:
		String[] columns4 = new String[] {
				KEY_C_ROW,
				KEY_C_PERLOC, 
				KEY_C_STATUSCODE,
				KEY_C_DATUM, 
				KEY_C_DATA,
				KEY_C_EVENT_RECNR

			};
	Cursor c4 = ourDatabase.query(DATABASE_TABLE4, columns4, null, null, null, null, KEY_C_ROW);
		
		int c_rowIndex4 = c4.getColumnIndex(KEY_C_ROW);
		int c_perlocIndex4 = c4.getColumnIndex(KEY_C_PERLOC);
		int c_statuscodeIndex4 = c4.getColumnIndex(KEY_C_STATUSCODE);
		int c_datumIndex4 = c4.getColumnIndex(KEY_C_DATUM);
		int c_dataIndex4 = c4.getColumnIndex(KEY_C_DATA);
		int c_event_recnrIndex4 = c4.getColumnIndex(KEY_C_EVENT_RECNR);
		
		items=items+"CntctInfo-tabel-CntctInfo\r\n";
		items=items+"KEY_C_ROW, KEY_C_PERLOC, KEY_C_STATUSCODE, KEY_C_DATUM, KEY_C_DATA, KEY_C_EVENT_RECNR"+"\r\n";
		for (c4.moveToFirst();!c4.isAfterLast();c4.moveToNext())
		{
			// Both Data and Datum are Base64-encoded, but only Data is escaped for line breaks and
			// the storage path. If UTF-8 fails, Data falls back to the escaped text and Datum to
			// the raw value set just before.
			String c_data="";
			String data="";
			String c_datum="";
			String datum2 ="";
			//maak van de data en de datum een Base64 string:
			try {
				data = c4.getString(c_dataIndex4).replace("\r", "");
				data = data.replace("\n", "\37");//return character replaceen door unit separator
				data = data.replace(storagePath, "XTXPX2");
				c_datum = c4.getString(c_datumIndex4);
				datum2 = c_datum;
				c_data = Base64.encodeToString(data.getBytes("UTF-8"),Base64.NO_PADDING | Base64.NO_WRAP);
				datum2 = Base64.encodeToString(c_datum.getBytes("UTF-8"),Base64.NO_PADDING | Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				c_data =data;
			}
			
			
			items=items
					+c4.getString(c_rowIndex4) + trenner
					+c4.getInt(c_perlocIndex4)+ trenner
					+c4.getInt(c_statuscodeIndex4)+ trenner
					+datum2+ trenner
					+c_data+ trenner
					+c4.getInt(c_event_recnrIndex4)
					+"\r\n";
		}
		
		
		c.close();
		c2.close();
		c3.close();
		c4.close();


		return items;
}
	

	/**
	 * Returns display strings only, in the order the current view shows them: in today mode the
	 * root lists every live today-list note by today order, otherwise the live children of parent
	 * by Volgorde. getRecordnummers returns the matching ids in the same order.
	 */
	public ArrayList<String> getItems(int parent) throws SQLException 
	{
		String[] columns = new String[] {
				KEY_ROW,
				KEY_NAME,
				KEY_GROEP, 
				KEY_VOLGORDE,
				KEY_TODAY, 
				KEY_TODAY_VOLGORDE,
				KEY_PARENT,
				KEY_DELETED				
			};

		Cursor c = null;
		//bij parent=0 in de vandaag weergave de vandaag items op vandaag volgorde:
			if (MainActivity.today && parent==0)
			{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1", null, null, null, KEY_TODAY_VOLGORDE);
			}
			else
			{			
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
			}

		ArrayList<String> result = new ArrayList<String>();
		int iName = c.getColumnIndex(KEY_NAME);
		int groupIndex = c.getColumnIndex(KEY_GROEP);
			

	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
	  {
		String recordPath="";
		recordPath=c.getString(iName);
		
		// A row is shown whole unless it is a picture (Groep -1) or its name contains the record
		// separator U+001E; then only the text before the separator, the note without its file
		// path, is shown, and a picture without a separator still shows its whole name.
		if (c.getInt(groupIndex)!=-1 && !recordPath.contains("\u001e"))
		
		{
			result.add(recordPath);			
		}
		else
		{
			//De pad naar de foto of document, etc. wordt opgeslagen samen met de korte notitie. 
			//Bij directe bijlagen moet het pad niet worden getoond. Alleen de korte notitie
			
			int len = recordPath.indexOf("\u001e");
			if (len!=-1)
			{
				String notitie = recordPath.substring(0, len);
				result.add(notitie);
			}
			else
			{
				result.add(recordPath);
			}
		}
	  }

	c.close();	
	  return result;
	}

	/**
	 * Loads one note by _id into a new Item; if the id does not exist the loop never runs and an
	 * Item with default values is returned. total decides whether a calculation-list folder gets
	 * its recursive total, which costs one query per subfolder.
	 */
	public Item getSingleItem(int recordNr, boolean total) throws SQLException 	
	{
	  //De bedoeling van deze methode is om een enkel item op te halen op basis van het recordnummer in de taken tabel
		
	  String[] columns = new String[] {KEY_ROW,KEY_NAME,KEY_VOLGORDE, KEY_TODAY,KEY_TODAY_VOLGORDE, KEY_PARENT,KEY_GROEP,KEY_COLOR,KEY_DELETED,KEY_DAYS, KEY_TOTAAL};
	  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + recordNr, null, null, null, KEY_VOLGORDE);

	  int iItemNr = c.getColumnIndex(KEY_ROW);
	  int iParent = c.getColumnIndex(KEY_PARENT);
	  int iToday= c.getColumnIndex(KEY_TODAY);
	  int iGroep = c.getColumnIndex(KEY_GROEP);
	  int iColor = c.getColumnIndex(KEY_COLOR);
	  int iTitle = c.getColumnIndex(KEY_NAME);
	  int iDeleted = c.getColumnIndex(KEY_DELETED);
	  int iDays = c.getColumnIndex(KEY_DAYS);
	  int iVolgorde = c.getColumnIndex(KEY_VOLGORDE);
	  int iTotal = c.getColumnIndex(KEY_TOTAAL);

	  Item item = new Item();

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
			item.setRecordnr(c.getInt(iItemNr));
			item.setParent(c.getInt(iParent));

			// The last three digits, minus 500 when they are 500 or more, give the option plus one
			// and the rest is the time. For 7504: 504 becomes 4, time is 7500, option 3.
			if (c.getInt(iToday)>0)
			{
				item.setToday(true);
				laatste3 =c.getInt(iToday)%1000;
				if (laatste3>=500){laatste3=laatste3-500;}
				item.setTime(c.getInt(iToday)-laatste3);      

				// A remainder of 1 gives option 0, which means no repeat. The fixed table below
				// turns some stored option codes into other repeat codes, and code 21 also fetches
				// a year from the linked contact row.
				hOptie = laatste3-1;
				if (hOptie>0)
				{
					if (hOptie==2){hOptie=100;}
					if (hOptie==3){hOptie=424;}
					if (hOptie==5){hOptie=200;}
					if (hOptie==6){hOptie=202;}
					if (hOptie==10){hOptie=260;}
					if (hOptie==11){hOptie=261;}
					if (hOptie==12){hOptie=264;}
					if (hOptie==21){hOptie=13;
					item.setJaartal(getYearFromContactInfo(item.getRecordnr()));}

					item.setRepeat(hOptie);
				}

			}

			// Positive Groep values are folders whose bits become Item flags; -1 and -2 mark
			// picture and document notes; 0 sets nothing.
			if (c.getInt(iGroep)!=0)
			{
				if (c.getInt(iGroep)>=1)
				{
					item.setGroup(true);
					if ((c.getInt(iGroep)&2)== 2)
					{
						item.setSecured(true);
					}	

					if ((c.getInt(iGroep)&1024)== 1024)
					{
						item.setRekenlijst(true);
					}

					if ((c.getInt(iGroep)&2048)== 2048)
					{
						item.setValuta(true);
					}
					if ((c.getInt(iGroep)&4096)== 4096)
					{
						item.setDecimalen(true);
					}
				}
				else
				{
					if (c.getInt(iGroep)==-1)
					{
						item.setPicture(true);
					}
					if (c.getInt(iGroep)==-2)
					{
						item.setDocument(true);
					}			
				}
			}

			// Parent below -1 marks a person or location row; for these the phone and message
			// icons come from contactInfo, and a separator in the name marks a picture whatever
			// Groep holds.
			String naam = c.getString(iTitle);
			//als het een persoon of locatie uit de contactpersonen betreft:
			if (item.getParent()<-1)
			{
				if (naam.contains("\u001e"))
				{item.setPicture(true);}
				
				if (checkContactInfoPhone(item.getRecordnr()))
				{item.setPhone(true);}

				if (checkContactInfoMessages(item.getRecordnr()))
				{item.setMessage(true);}

			}

			//nu alleen de notitie naam laten zien. Detectie is afhankelijk van of de flag of bewaard is, of 
			//via het recordName een afbeelding wordt aangegeven:
			if (item.getPicture()||item.getDocument())
			{
				// The name is split at the first separator into note text and file path; a
				// document path is then classified as video, or failing that audio, by Support.
				int len = naam.indexOf("\u001e");
				if (len!=-1)
				{
					item.setName(naam.substring(0, len));
					item.setPath(naam.substring(len+1));
					if (item.getDocument())
					{
						item.setVideo(Support.isVideoFile(item.getPath()));
						if (!item.getVideo())
						{item.setAudio(Support.isAudioFile(item.getPath()));}
					}
				}
				else
				{
					item.setName(naam);
				}
			}
			else
			{
				item.setName(naam);
			}
					
			//De code voor strike start:
			int intStrike = c.getInt(iDeleted);
			// Gewist 1 marks a soft-deleted note. Otherwise an odd negative value has the strike
			// bit, and adding 1 removes it so the quantity decodes as for an unstruck note: -5
			// becomes -4, then (-4-2)/-2 gives 3.
			if (intStrike == 1)
				{item.setDeleted(true);}
			else 
			{
				if(intStrike < 0){
					if ((intStrike & 1) != 0) {
						item.setStrike(true);
						intStrike = intStrike+ 1;//rekening houden met het feit dat de gewiste bit er afgehaald wordt voor het berekenen van de aantal
						}
					}
				
				// Quantities are decoded only in shopping-list mode; in calculation-list mode a
				// numbers-table row, when present, wins over the quantity packed into Gewist.
				if (MainActivity.shopList)
				{
					if (MainActivity.rekenlijst)
					{
						Amount statistics = getNumbers(item.getRecordnr());
						Double aantal;
						//als er geen getal is opgeslagen wordt het aantal uit het gewist veld berekend:
						if (statistics==null)
							{
								intStrike = intStrike-2;//  rekenen we het aantal telkens terug
								aantal = (double)(intStrike/-2);
							}
						else
							{
								aantal = statistics.getHoeveelheid();
							}
						
						item.setQuantity(aantal);
					}
					else
					{
						intStrike = intStrike-2;//  rekenen we het aantal telkens terug
						item.setQuantity(intStrike/-2);
					}
				}
			
			}
			//De code voor de strike end:
			
			item.setColor(c.getInt(iColor));
			item.setSelected(false);
			item.setDays(c.getInt(iDays));
			item.setVolgorde(c.getInt(iVolgorde));

			// Folders get a child count and, for calculation lists when total is set, the
			// recursive total; plain notes take their stored Totaal instead.
			if (item.getGroup())
			{
				//nu ook het aantal items tussen haakjes achter de map laten zien:
				item.setAantal(getCountGroup(item.getRecordnr()));
				if (item.getRekenlijst())
				{
					if (total)
					{item.setTotal(getTotalCheckedUnchecked(item.getRecordnr(), false, false, false)); }
				}
			}
			else
			{
			item.setTotal(c.getDouble(iTotal));
			}
		}
		c.close();	
		return item;
	}
	/**
	 * Lists soft-deleted notes whose Dagen, the deletion day set by setDeleteField, lies in
	 * startDag..eindDag inclusive, limited to one folder when parent is above 0; dagen orders by
	 * deletion day instead of Volgorde. Strike and quantity are not decoded and every result is
	 * marked deleted.
	 */
	public ArrayList<Item> getItemsDeleted(boolean dagen, int startDag, int eindDag, int parent) throws SQLException 
	{
		
	    String[] columns = new String[] {KEY_ROW,KEY_NAME,KEY_VOLGORDE, KEY_TODAY,KEY_TODAY_VOLGORDE, KEY_PARENT,KEY_GROEP,KEY_COLOR,KEY_DELETED,KEY_DAYS};
	    Cursor c=null;
	    if (parent>0)
	    {
			if (dagen)
			{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND "+KEY_DAYS + ">="+startDag + " AND "+KEY_DAYS + "<="+ eindDag + " AND " + KEY_PARENT +"=" +parent, null, null, null, KEY_DAYS);
			}
			else
			{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND "+KEY_DAYS + ">="+startDag + " AND "+KEY_DAYS + "<="+ eindDag + " AND " + KEY_PARENT +"=" +parent, null, null, null, KEY_VOLGORDE);
			}
	    	
	    }
	    else
	    {
			if (dagen)
			{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND "+KEY_DAYS + ">="+startDag + " AND "+KEY_DAYS + "<="+ eindDag, null, null, null, KEY_DAYS);
			}
			else
			{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "=1 AND "+KEY_DAYS + ">="+startDag + " AND "+KEY_DAYS + "<="+ eindDag, null, null, null, KEY_VOLGORDE);
			}
	    	
	    }

	  ArrayList<Item> result = new ArrayList<Item>();
	  int iItemNr = c.getColumnIndex(KEY_ROW);
	  int iParent = c.getColumnIndex(KEY_PARENT);
	  int iToday= c.getColumnIndex(KEY_TODAY);
	  int iGroep = c.getColumnIndex(KEY_GROEP);
	  int iColor = c.getColumnIndex(KEY_COLOR);
	  int iTitle = c.getColumnIndex(KEY_NAME);
	  int iDays = c.getColumnIndex(KEY_DAYS);
	  int iVolgorde = c.getColumnIndex(KEY_VOLGORDE);

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
				Item item = new Item();
				item.setRecordnr(c.getInt(iItemNr));
				item.setParent(c.getInt(iParent));
				item.setVolgorde(c.getInt(iVolgorde));

			if (c.getInt(iToday)>0)
			{
				item.setToday(true);
				laatste3 =c.getInt(iToday)%1000;
				if (laatste3>=500){laatste3=laatste3-500;}
				item.setTime(c.getInt(iToday)-laatste3);      

				hOptie = laatste3-1;
				if (hOptie>0)
				{
					if (hOptie==2){hOptie=100;}
					if (hOptie==3){hOptie=424;}
					if (hOptie==5){hOptie=200;}
					if (hOptie==6){hOptie=202;}
					if (hOptie==10){hOptie=260;}
					if (hOptie==11){hOptie=261;}
					if (hOptie==12){hOptie=264;}
					if (hOptie==21){hOptie=13;
					item.setJaartal(getYearFromContactInfo(item.getRecordnr()));}

					item.setRepeat(hOptie);
				}

			}

			if (c.getInt(iGroep)!=0)
			{
				if (c.getInt(iGroep)>=1)
				{
					item.setGroup(true);
					if ((c.getInt(iGroep)&2)== 2)
					{
						item.setSecured(true);
					}	

				}
				else
				{
					if (c.getInt(iGroep)==-1)
					{
						item.setPicture(true);
					}
					if (c.getInt(iGroep)==-2)
					{
						item.setDocument(true);
					}			
				}
			}

			String naam = c.getString(iTitle);
			//als het een persoon of locatie uit de contactpersonen betreft:
			if (item.getParent()<-1)
			{
				if (naam.contains("\u001e"))
				{item.setPicture(true);}
				
				if (checkContactInfoPhone(item.getRecordnr()))
				{item.setPhone(true);}

			}

			//nu alleen de notitie naam laten zien. Detectie is afhankelijk van of de flag of bewaard is, of 
			//via het recordName een afbeelding wordt aangegeven:
			if (item.getPicture()||item.getDocument())
			{
				int len = naam.indexOf("\u001e");
				if (len!=-1)
				{
					item.setName(naam.substring(0, len));
					item.setPath(naam.substring(len+1));
					if (item.getDocument())
					{
						item.setVideo(Support.isVideoFile(item.getPath()));
						if (!item.getVideo())
						{item.setAudio(Support.isAudioFile(item.getPath()));}
					}
				}
				else
				{
					item.setName(naam);
				}
			}
			else
			{
				item.setName(naam);
			}
					
			item.setColor(c.getInt(iColor));
			item.setSelected(false);

			if (item.getGroup())
			{
				//nu ook het aantal items tussen haakjes achter de map laten zien:
				item.setAantal(getCountGroup(item.getRecordnr()));	
			}

			item.setAantalPerLoc(getPriloAantal(item.getRecordnr()));
			item.setDays(c.getInt(iDays));
			item.setDeleted(true);
			result.add(item);
		 }
		c.close();	
	    return result;
	}

	
	/**
	 * True when any taskTable row has this _id, deleted or not.
	 */
	public boolean checkRecord(int itemnr)
	{	boolean gevonden = false;
		String[] columns = new String[] {KEY_ROW};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + itemnr, null, null, null, null);
		
		if (c.getCount()==0)
		{ gevonden = false;	}
		else
		{ gevonden = true;	}
		
		c.close();
		return gevonden;
	}


	/**
	 * True when the numbers table already has a row for this note; updateNumbers uses it to choose
	 * between update and insert.
	 */
	public boolean checkNumbersRecord(int itemnr)
	{	boolean gevonden = false;
		String[] columns = new String[] {KEY_ROW};
		Cursor c = ourDatabase.query(DATABASE_TABLE3, columns, KEY_ROW + "=" + itemnr, null, null, null, null);
		
		if (c.getCount()==0)
		{ gevonden = false;	}
		else
		{ gevonden = true;	}
		
		c.close();
		return gevonden;
	}


	/**
	 * True only when the row exists and is live (Gewist below 1), so a soft-deleted folder counts
	 * as missing.
	 */
	public boolean checkParent(int parnr)
	{	boolean gevonden = false;
		String[] columns = new String[] {KEY_ROW,KEY_PARENT,KEY_DELETED};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + parnr + " AND " +KEY_DELETED + "<1", null, null, null, null);
		
		if (c.getCount()==0)
		{ gevonden = false;	}
		else
		{ gevonden = true;	}
		
		c.close();
		return gevonden;
	}
	
	/**
	 * Starts at true, so an _id that does not exist counts as deleted; otherwise only Gewist
	 * exactly 1 counts, and the negative quantity codes count as live.
	 */
	public boolean checkDeleted(int parnr)
	{	boolean deleted = true;
		String[] columns = new String[] {KEY_ROW,KEY_DELETED};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + parnr, null, null, null, null);

		int iDel = c.getColumnIndex(KEY_DELETED);

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
		if (c.getInt(iDel)==1)
			{ deleted = true;	}
		else
			{ deleted = false;	}
		}
		
		c.close();
		return deleted;
	}
	
	/**
	 * Builds full Items for a list view. Without todaySortByDate the root in today order shows
	 * live today-list notes whose Dagen is below today plus one, and any other case shows the live
	 * children of parent by Volgorde. With todaySortByDate, todayDate picks notes scheduled
	 * exactly for today and otherwise for later days, sorted by Dagen. rekenlijst and checkedOnly
	 * decide whether calculation-list folders get a total and whether it counts only checked
	 * notes.
	 */
	public ArrayList<Item> getItems2(int parent, boolean todaySortByDate, boolean todayDate, boolean todayvolgorde, boolean rekenlijst, boolean checkedOnly) throws SQLException 
	{
		
	    String[] columns = new String[] {KEY_ROW,KEY_NAME,KEY_VOLGORDE, KEY_TODAY,KEY_TODAY_VOLGORDE, KEY_PARENT,KEY_GROEP,KEY_COLOR,KEY_DELETED,KEY_DAYS, KEY_TOTAAL};
	    Cursor c=null;
	 
	    if (!todaySortByDate)
	    {
			if (todayvolgorde && parent==0)
			{
				//dan nemen we ook de items mee die later vandaag zijn toegevoegd:
				int seconden_vandaag = ChangeItem.aantalDagenTotNuLocal()+1;
			    // Today plus one lets Dagen values up to and including today pass, while later
			    // ones are left for the dated views.
			    c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1 AND "+KEY_DAYS + "<"+seconden_vandaag, null, null, null, KEY_TODAY_VOLGORDE);
			}
			else
			{			
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
			}
	    	
	    }
	    else
	    {
	    	int seconden_vandaag = ChangeItem.aantalDagenTotNuLocal();
	    	if (todayDate)
	    	{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1 AND "+KEY_DAYS + "=" +seconden_vandaag, null, null, null, KEY_DAYS);
	    		
	    	}
	    	else
	    	{
				c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1 AND "+KEY_DAYS + ">" + seconden_vandaag, null, null, null, KEY_DAYS);
	    		
	    	}
	    }

	  ArrayList<Item> result = new ArrayList<Item>();
	  int iItemNr = c.getColumnIndex(KEY_ROW);
	  int iParent = c.getColumnIndex(KEY_PARENT);
	  int iToday= c.getColumnIndex(KEY_TODAY);
	  int iGroep = c.getColumnIndex(KEY_GROEP);
	  int iColor = c.getColumnIndex(KEY_COLOR);
	  int iTitle = c.getColumnIndex(KEY_NAME);
	  int iDays = c.getColumnIndex(KEY_DAYS);
	  int iVolgorde = c.getColumnIndex(KEY_VOLGORDE);
	  int iDeleted = c.getColumnIndex(KEY_DELETED);
	  int iTotal = c.getColumnIndex(KEY_TOTAAL);

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
				Item item = new Item();
				item.setRecordnr(c.getInt(iItemNr));
				item.setParent(c.getInt(iParent));

			if (c.getInt(iToday)>0)
			{
				item.setToday(true);
				laatste3 =c.getInt(iToday)%1000;
				if (laatste3>=500){laatste3=laatste3-500;}
				item.setTime(c.getInt(iToday)-laatste3);      

				hOptie = laatste3-1;
				if (hOptie>0)
				{
					if (hOptie==2){hOptie=100;}
					if (hOptie==3){hOptie=424;}
					if (hOptie==5){hOptie=200;}
					if (hOptie==6){hOptie=202;}
					if (hOptie==10){hOptie=260;}
					if (hOptie==11){hOptie=261;}
					if (hOptie==12){hOptie=264;}
					if (hOptie==21){hOptie=13;
					item.setJaartal(getYearFromContactInfo(item.getRecordnr()));}

					item.setRepeat(hOptie);
				}

			}

			if (c.getInt(iGroep)!=0)
			{
				if (c.getInt(iGroep)>=1)
				{
					item.setGroup(true);
					if ((c.getInt(iGroep)&2)== 2)
					{
						item.setSecured(true);
					}	

					if ((c.getInt(iGroep)&1024)== 1024)
					{
						item.setRekenlijst(true);
					}

					if ((c.getInt(iGroep)&2048)== 2048)
					{
						item.setValuta(true);
					}
					if ((c.getInt(iGroep)&4096)== 4096)
					{
						item.setDecimalen(true);
					}
				}
				else
				{
					if (c.getInt(iGroep)==-1)
					{
						item.setPicture(true);
					}
					if (c.getInt(iGroep)==-2)
					{
						item.setDocument(true);
					}			
				}
			}

			String naam = c.getString(iTitle);
			//als het een persoon of locatie uit de contactpersonen betreft:
			if (item.getParent()<-1)
			{
				if (naam.contains("\u001e"))
				{item.setPicture(true);}
				
				if (checkContactInfoPhone(item.getRecordnr()))
				{item.setPhone(true);}

				if (checkContactInfoMessages(item.getRecordnr()))
				{item.setMessage(true);}

			}

			//nu alleen de notitie naam laten zien. Detectie is afhankelijk van of de flag of bewaard is, of 
			//via het recordName een afbeelding wordt aangegeven:
			if (item.getPicture()||item.getDocument())
			{
				int len = naam.indexOf("\u001e");
				if (len!=-1)
				{
					item.setName(naam.substring(0, len));
					item.setPath(naam.substring(len+1));
					if (item.getDocument())
					{
						item.setVideo(Support.isVideoFile(item.getPath()));
						if (!item.getVideo())
						{item.setAudio(Support.isAudioFile(item.getPath()));}
					}
				}
				else
				{
					item.setName(naam);
				}
			}
			else
			{
				item.setName(naam);
			}
					
			item.setColor(c.getInt(iColor));
			item.setSelected(false);

			if (item.getGroup())
			{
				//nu ook het aantal items tussen haakjes achter de map laten zien:
				item.setAantal(getCountGroup(item.getRecordnr()));
				if (item.getRekenlijst() && rekenlijst)
				{
					if (checkedOnly)
					{
						item.setTotal(getTotalChecked(item.getRecordnr()));
					}
					else
					{
						item.setTotal(getTotalCheckedUnchecked(item.getRecordnr(), false, false, false));
					}
					
				}
			}
			else
			{
				item.setTotal(c.getDouble(iTotal));
			}
			item.setAantalPerLoc(getPriloAantal(item.getRecordnr()));
			item.setDays(c.getInt(iDays));
			item.setVolgorde(c.getInt(iVolgorde));

			//De code voor strike start:
			int intStrike = c.getInt(iDeleted);
			// Every query above filters Gewist below 1, so no soft-deleted row reaches here and
			// only the strike bit and quantity need decoding.
			if(intStrike < 0){
				if ((intStrike & 1) != 0) {
					item.setStrike(true);
					intStrike = intStrike+ 1;//rekening houden met het feit dat de gewiste bit er afgehaald wordt voor het berekenen van de aantal
					}
				}
			
			if (MainActivity.shopList)
			{
				if (MainActivity.rekenlijst)
				{
					Amount statistics = getNumbers(item.getRecordnr());
					//als er geen getal is opgeslagen wordt het aantal uit het gewist veld berekend:
					Double aantal;
					
					if (statistics==null)
						{
							intStrike = intStrike-2;//  rekenen we het aantal telkens terug
							aantal = (double)(intStrike/-2);
						}
					else
						{
							aantal = statistics.getHoeveelheid();
						}
					
					item.setQuantity(aantal);
				}
				else
				{
					intStrike = intStrike-2;//  rekenen we het aantal telkens terug
					item.setQuantity(intStrike/-2);
				}
			}
			//De code voor de strike end:
			
			result.add(item);
		 }
		
		c.close();
	    return result;
	}

	/**
	 * Turns the links of a person or location (Locatie 0 or 1) into full Items in link order,
	 * skipping deleted notes and any note whose name was already added, so two notes with the same
	 * name show once.
	 */
	public ArrayList<Item> getItems2FromPrilo(int perloc)
	{

		ArrayList<Prilo> prilo = getPriloItems(0,perloc,true,true);

		ArrayList<Item> items = new ArrayList<Item>();

		ArrayList<String> names = new ArrayList<String>();
		//voer de items in die bij de persoon of locatie horen, elke naam maar een keer:
		for (int i=0; i<prilo.size();i++)
	  	{

	  		Item item = getSingleItem(prilo.get(i).getItemnr(), true);

	  		if (!item.getDeleted())
	  		{
	  			if (!names.contains(item.getName()))
	  			{
	  				names.add(item.getName());
	  			// The link row id is kept so update() with allDBLocations can rewrite the link
	  			// order of these items.
	  			item.setPrilonr(prilo.get(i).getRecordnr());
	  			item.setAantalPerLoc(getPriloAantal(item.getRecordnr()));
	  			items.add(item);
	  			}
	  		}
	  		

	  	}

		return items;
	}


	/**
	 * Same lookup as getItems2FromPrilo but returning only names, without the duplicate-name
	 * check.
	 */
	public ArrayList<String> getItemsFromPrilo(int perloc)
	{

		ArrayList<Prilo> prilo = getPriloItems(0,perloc,true,true);

		ArrayList<String> items = new ArrayList<String>();

		//voer de namen in van de items die bij de persoon of locatie horen:
		for (int i=0; i<prilo.size();i++)
	  	{
	  		Item item = getSingleItem(prilo.get(i).getItemnr(), false);
	  		if (!item.getDeleted())    		{

	  			items.add(item.getName());
	  			
	  		}
	  		
	  	}

		return items;
	}
	
	/**
	 * Counts the person and location links of a note, leaving out date links and links whose
	 * person or location is deleted or gone, since checkDeleted treats a missing row as deleted.
	 */
	public int getPriloAantal(int itemnummmer) throws SQLException 	
	{
		  String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR};
		  Cursor c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnummmer+ " AND "+KEY_ISLOC + "<2", null, null, null, null);
		  
		  int iItebnr = c.getColumnIndex(KEY_PERLOCNR);
		  int aantal = 0;
		  
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				//controle of het perloc item niet is gewist:
				  if(!checkDeleted(c.getInt(iItebnr)))
						  {
						  	aantal = aantal +1;
						  }
			}
		      c.close();
		  return aantal;
	}
	

	/**
	 * Exactly one of itemnummmer and peritem_location_number is expected to be 0, and the other
	 * selects the rows. both takes Locatie 0 and 1 together, otherwise isloc picks 1 or 0. When
	 * neither number is 0 no query runs and the list is empty; results follow link order.
	 */
	public ArrayList<Prilo> getPriloItems(int itemnummmer, int peritem_location_number, boolean isloc, boolean both) throws SQLException 	
	{
		  String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		  Cursor c = null;
		  if (both)
		  {
			  if (peritem_location_number==0){
				  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnummmer+ " AND "+KEY_ISLOC + "<2", null, null, null, KEY_ORDER);
			  }
			  if (itemnummmer==0){
				  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + peritem_location_number+ " AND "+KEY_ISLOC + "<2", null, null, null, KEY_ORDER);
			  }

		  }else{
			  if (peritem_location_number==0){
				  if (isloc){
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnummmer+ " AND "+KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
				  }
				  else{
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemnummmer+ " AND "+KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
				  }
			  }
			  if (itemnummmer==0){
				  if (isloc){
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + peritem_location_number+ " AND "+KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
				  }
				  else{
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + peritem_location_number+ " AND "+KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
				  }
			  }
		  }
		  
		  ArrayList<Prilo> result = new ArrayList<Prilo>();
		  
		  //geen query als zowel itemnummer als perloc nummer niet 0 zijn:
		  if (c==null)
		  {
			  return result;
		  }
		  
		  int iIDNr = c.getColumnIndex(KEY_ROW);
		  int iItebnr = c.getColumnIndex(KEY_ITEMNR);
		  int iPerLoc = c.getColumnIndex(KEY_PERLOCNR);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
		        // Only the three ids are copied; order and Locatie are read but not stored in the
		        // Prilo.
		        Prilo p = new Prilo();
		        p.setRecordnr(c.getInt(iIDNr));
		        p.setItemnr(c.getInt(iItebnr));
		        p.setPerlocnr(c.getInt(iPerLoc));
		        result.add(p);
			 }
			
		      c.close();
		  return result;
	}
	
	
	/**
	 * Returns the date links of note actnr (Locatie 2), reading PerLoc as the day and Volgorde as
	 * the alarm time.
	 */
	public ArrayList<Dates> getPriloDates(int actnr) throws SQLException 	
	{
		  String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		  Cursor c = null;
	
		  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + actnr+ " AND "+KEY_ISLOC + "=2", null, null, null, null);
		 
		  ArrayList<Dates> result = new ArrayList<Dates>();
		  
		  int iIDNr = c.getColumnIndex(KEY_ROW);
		  int iItebnr = c.getColumnIndex(KEY_ITEMNR);
		  int iPerLoc = c.getColumnIndex(KEY_PERLOCNR);
		  int iVdg = c.getColumnIndex(KEY_ORDER);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				Dates d = new Dates();
		        d.setRecordnr(c.getInt(iIDNr));
		        d.setItemnr(c.getInt(iItebnr));
		        d.setDays(c.getInt(iPerLoc));
		        d.setAlarmTime(c.getInt(iVdg));
		        result.add(d);
			 }
			
		      c.close();
		  return result;
	}
	
	/**
	 * Deletes date links whose day lies before the given value, one row at a time through
	 * deleteEntryPrilo while the cursor stays open.
	 */
	public void deleteOldPriloDates(int before) throws SQLException 	
	{
		  String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		  Cursor c = null;
	
		  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "<"+ before+ " AND "+KEY_ISLOC + "=2", null, null, null, null);
		 
		  
		  int iIDNr = c.getColumnIndex(KEY_ROW);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
		        deleteEntryPrilo(c.getInt(iIDNr));
			 }
			
		      c.close();
	}
	
	/**
	 * Names of the live children of parent by Volgorde, with attachment paths stripped as in
	 * getItems but without the today-view branch.
	 */
	public ArrayList<String> getItemsAI(int parent) throws SQLException 
	{
		String[] columns = new String[] {
				KEY_ROW,
				KEY_NAME,
				KEY_GROEP, 
				KEY_VOLGORDE,
				KEY_PARENT,
				KEY_DELETED
			};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
		ArrayList<String> result = new ArrayList<String>();
		int iName = c.getColumnIndex(KEY_NAME);
		int groupIndex = c.getColumnIndex(KEY_GROEP);


		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
			String recordPath="";
			recordPath=c.getString(iName);

			if (c.getInt(groupIndex)!=-1 && !recordPath.contains("\u001e"))

			{
				result.add(recordPath);			
			}
			else
			{
				//De pad naar de foto of document, etc. wordt opgeslagen samen met de korte notitie. 
				//Bij directe bijlagen moet het pad niet worden getoond. Alleen de korte notitie

				int len = recordPath.indexOf("\u001e");
				if (len!=-1)
				{
					String notitie = recordPath.substring(0, len);
					result.add(notitie);
				}
				else
				{
					result.add(recordPath);
				}
			}
		}
		c.close();	
		return result;
	}

	/**
	 * Names of every live today-list note; the query has no ORDER BY, so the order is whatever
	 * SQLite returns.
	 */
	public ArrayList<String> getTodayItems() throws SQLException 
	{
		String[] columns = new String[] {
				KEY_ROW,
				KEY_NAME,
				KEY_GROEP, 
				KEY_TODAY,
				KEY_DELETED
		};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1", null, null, null, null);
		ArrayList<String> result = new ArrayList<String>();
		int iName = c.getColumnIndex(KEY_NAME);
		int groupIndex = c.getColumnIndex(KEY_GROEP);


		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
			String recordPath="";
			recordPath=c.getString(iName);

			if (c.getInt(groupIndex)!=-1 && !recordPath.contains("\u001e"))

			{
				result.add(recordPath);			
			}
			else
			{
				//De pad naar de foto of document, etc. wordt opgeslagen samen met de korte notitie. 
				//Bij directe bijlagen moet het pad niet worden getoond. Alleen de korte notitie

				int len = recordPath.indexOf("\u001e");
				if (len!=-1)
				{
					String notitie = recordPath.substring(0, len);
					result.add(notitie);
				}
				else
				{
					result.add(recordPath);
				}
			}
		}
		c.close();	
		return result;
	}
	
	/**
	 * Reads by column position, 1 for Task and 2 for Groep, from the array above, so changing that
	 * array changes what is read. An unknown id gives an empty string.
	 */
	public String getName(long l) throws SQLException {
		  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_GROEP, KEY_VOLGORDE};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);

		  if (c.getCount()!=0)
		  {
			  c.moveToFirst();
			  String item = c.getString(1);
			  
			  if (c.getInt(2)==-1||item.contains("\u001e"))
				{
					//De notitie kan nog een pad bevatten en dient dan voor deze test verwijdert te worden:
				  int len = item.indexOf("\u001e");
				  
				if (len!=-1)
				{
					item = item.substring(0, len);
				}
					  
				}
			  c.close();
			  return item;
		  }
		  else
		  {
			  c.close();
			  return("");
		  }
	  }
	
	/**
	 * Struck means Gewist is negative and odd, such as -1 or -5; soft-deleted 1 and plain 0 are
	 * not struck, and an unknown id gives false.
	 */
	public Boolean getStrike(long l) throws SQLException {
		  String[] columns = new String[] {KEY_ROW, KEY_DELETED, KEY_VOLGORDE};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);
		  Boolean strike = false;
		  if (c.getCount()!=0)
		  {
			  c.moveToFirst();
			  int item = c.getInt(1);
			  if (item < 0) {
					if ((item & 1) != 0) {
						strike = true;
					}
				}
			  c.close();
			  return strike;
		  }
		  else
		  {
			  c.close();
			  return strike;
		  }
	  }
	
	/**
	 * Decodes the quantity packed in Gewist: -4 gives (-4-2)/-2 = 3, -5 first drops the strike bit
	 * and also gives 3, and 0 gives 1. An unknown id returns 1, and a soft-deleted row (1) yields
	 * 0 through integer division.
	 */
	public int getQuantity(long l) throws SQLException {
		  String[] columns = new String[] {KEY_ROW,KEY_DELETED, KEY_VOLGORDE};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);
		  int aantal = 1;
		  if (c.getCount()!=0)
		  {
			  c.moveToFirst();
			  int get = c.getInt(1);
			  if (get < 0) {
					if ((get & 1) != 0) {
						get = get + 1;
					}
				}
			  aantal = (get-2)/-2;
			  c.close();
			  return aantal;
		  }
		  else
		  {
			  c.close();
			  return aantal;
		  }
	  }
	
	/**
	 * Returns the folder bit set of a row; picture and document codes and unknown ids give 0, so
	 * callers can test bits such as &16 without checking the sign.
	 */
	public int getGroupValue(long recordnr) throws SQLException {
		  String[] columns = new String[] {KEY_ROW, KEY_GROEP};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + recordnr, null, null, null, null);
		  int item = 0;
		  if (c.getCount()!=0)
		  {
			  c.moveToFirst();
			  item = c.getInt(1);
			  if (item<0)
			  {
				  item = 0;
			  }
			  c.close();
			  return item;
		  }
		  else
		  {
			  c.close();
			  return 0;
		  }
	}
	
		
	/**
	 * Ids of folders with the shopping-list bit 16; groupLoc true also returns deleted ones.
	 */
	public ArrayList<Integer> getShoppingLists(boolean groupLoc) throws SQLException 
		{
		  String[] columns = new String[] {KEY_ROW, KEY_GROEP, KEY_DELETED};
		  
		  Cursor c;
		  if (groupLoc)
		  {
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND Groep&16=16", null, null, null, null); 
		  }
		  else
		  {
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "<1 AND " + KEY_GROEP + ">0 AND Groep&16=16", null, null, null, null); 
		  }
		  	 
		  ArrayList<Integer> result = new ArrayList<Integer>();
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
				{
			       result.add(c.getInt(0));//nr van de shopping lists
				 }
				c.close();
			  return result;
		}
	
	/**
	 * perloc selects live person and location rows whose name points into one of the app's
	 * attachment folders; otherwise picture and document notes (Groep below 0) that are deleted or
	 * live, depending on deleted. Matching is by substring of the folder names inside Task.
	 */
	public ArrayList<Integer> getPicDoc(boolean deleted, boolean perloc) throws SQLException 
	{
		  String[] columns = new String[] {KEY_ROW, KEY_GROEP, KEY_DELETED, KEY_NAME, KEY_PARENT};
		  
		  Cursor c;
		  if (perloc)
		  {
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "<-1" + " AND " +KEY_DELETED + "<1 AND (" + KEY_NAME + " LIKE '%ObvaVik/ObvaVik Images%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Voice recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Video recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/Attachments%' )", null, null, null, null); 
		  }
		  else
		  {
			  if (deleted)
			  {
				  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + "<0 AND " +KEY_DELETED + "=1 AND (" + KEY_NAME + " LIKE '%ObvaVik/ObvaVik Images%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Voice recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Video recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/Attachments%' )", null, null, null, null); 
			  }
			  else
			  {
				  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + "<0 AND " +KEY_DELETED + "<1 AND (" + KEY_NAME + " LIKE '%ObvaVik/ObvaVik Images%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Voice recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Video recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/Attachments%' )", null, null, null, null); 
			  }
		  }
		  ArrayList<Integer> result = new ArrayList<Integer>();
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
				{
				  result.add(c.getInt(0));
				}
			c.close();
			  return result;
	}
	
	/**
	 * Collects attachments stored outside the app's folders: the path after the separator is kept
	 * only if it lacks ObvaVik and the file still exists. Each DirEntry carries the absolute path,
	 * the owning note id and the file size in bytes.
	 */
	public ArrayList<DirEntry> getExternalAtt() throws SQLException
	{
		  String[] columns = new String[] {KEY_ROW, KEY_DELETED, KEY_NAME};	  
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_DELETED + "<1 AND (" + KEY_NAME + " LIKE '%\u001e%')", null, null, null, null);
		  ArrayList<DirEntry> result = new ArrayList<DirEntry>();

		  int iNaam = c.getColumnIndex(KEY_NAME);
		  int iID = c.getColumnIndex(KEY_ROW);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				String path = c.getString(iNaam);
				DirEntry entry = new DirEntry();
				int index = path.indexOf("\u001e");
				if (index!=-1)
				{
					path = path.substring(index+1);
					
					// Paths containing ObvaVik are skipped, so only paths outside the app's own
					// folders are returned.
					if (!path.contains("ObvaVik"))
					{
						//indien het een nieuwe bijlage is, dan bevat het path ook ObvaVik.
						//Nieuwe bijlagen worden niet gekopieerd en kunnen dan gelijk worden overgeslagen.
							
							
				File file = new File(path);
				if (file.exists())
						{
							entry.setPath(file.getAbsolutePath());
							entry.setStoreLoc(c.getInt(iID));
							entry.setSize(file.length());
							result.add(entry);
						}
				}
				}
					
			}	
			 
			c.close();
			  return result;
	}
	
	/**
	 * Rewrites every name containing oldDir for picture and document notes and rows with a
	 * negative parent. The LIKE pattern is bound as a parameter, so quotes in oldDir need no
	 * escaping, though % and _ still act as wildcards; String.replace then swaps every literal
	 * occurrence in the whole Task value, note text included.
	 */
	public void replacepath(String oldDir, String newDir)
		{
		//maak een update waarbij in alle bijlages van de pad de oude map naam wordt verwijderd en de nieuwe toegevoegd:
		ContentValues cv = new ContentValues();
	    String[] columns = new String[] {KEY_ROW,KEY_GROEP,KEY_NAME, KEY_PARENT};
	    Cursor c=null;
	    
	    c = ourDatabase.query(DATABASE_TABLE, columns, "(" + KEY_GROEP+"<0 " + "OR "+ KEY_PARENT+"<0)" + " AND " + KEY_NAME + " LIKE ?", new String[] {"%" + oldDir + "%"}, null, null, null);		    
		  int iNaam = c.getColumnIndex(KEY_NAME);
		  int iID = c.getColumnIndex(KEY_ROW);
		  
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
				{
					String path = c.getString(iNaam);
					int itemNr = c.getInt(iID);
					path = path.replace(oldDir, newDir);
					// The same ContentValues is reused but only ever holds the Task key, so each
					// update writes just the new name.
					cv.put(KEY_NAME, path);
					ourDatabase.update(DATABASE_TABLE, cv, KEY_ROW + "=" + itemNr, null);
				}

			c.close();
		}
	
	/**
	 * shopping true returns live shopping-list folders, false the other live folders outside
	 * person and location trees. The ids are collected first, then each Groep is filled through
	 * getName, getColor and getStrike, three more queries per folder.
	 */
	public ArrayList<Groep> getGroupRecords(boolean shopping) throws SQLException 
	{
		  String[] columns = new String[] {KEY_ROW, KEY_GROEP};
		  
		  Cursor c;
		  if (shopping)
		  {
			   c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND Groep&16=16 AND "+KEY_DELETED+ "<1", null, null, null, null);
		  }
		  else
		  {
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND Groep&16!=16 AND "+KEY_DELETED+ "<1 AND " + KEY_PARENT +">-1", null, null, null, null); 
		  }
	
		  ArrayList<Integer> result = new ArrayList<Integer>();
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
				{
				  result.add(c.getInt(0));
				}

       //loop through the array of result to create the shopping map (groep array)

       ArrayList<Groep>  shoppingList = new ArrayList<Groep>();
       
        for (int i = 0; i < result.size(); i++) 
        {	    			
        	int recordnr = result.get(i);
        	
        	Groep group = new Groep();
			group.setName(getName(recordnr));
			group.setRecordnr(recordnr);
			group.setColor(getColor(recordnr));
			group.setStrike(getStrike(recordnr));
			
			shoppingList.add(group);
        }
			 c.close();
			  return shoppingList;
	}
	


	/**
	 * An unknown id gives Color.BLACK rather than 0.
	 */
	public int getColor(long l) throws SQLException {
		  String[] columns = new String[] {KEY_ROW, KEY_COLOR, KEY_VOLGORDE};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);
		
		  
		  if (c.getCount()!=0)
		  {				  
		  c.moveToFirst();
			  int kleur = c.getInt(1);
			  c.close();
			  return kleur;
		  }
		  else
		  {
			  c.close();
			  return Color.BLACK;
		  }
	  }
	
	/**
	 * True when Vandaag is above 0, that is when the note is on the today list; an unknown id
	 * gives false.
	 */
	public boolean getToday(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_TODAY};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);
		
		if (c.getCount()!=0)
		{
			c.moveToFirst();
			boolean bool = (c.getInt(1)>0);
			c.close();
			return bool;
		}
		else
		{
			c.close();
			return false;
		}
	}

	public int getVolgordeToday(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_TODAY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);		
		
		if (c.getCount()!=0)
		{	
			c.moveToFirst();
			int vdgvolg = c.getInt(1);
			c.close();
			return vdgvolg;
			
		}
		else
		{
			c.close();
			return 0;
		}
	}

	public int getVolgorde(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_VOLGORDE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);		
		
		if (c.getCount()!=0)
		{	
			c.moveToFirst();
			int vdgvolg = c.getInt(1);
			c.close();
			return vdgvolg;
			
		}
		else
		{
			c.close();
			return 0;
		}
	}
	
	/**
	 * Returns the stored creation day value, or 0 for an unknown id or a row created before the
	 * column existed.
	 */
	public int getCreationDate(long l) throws SQLException{
		String[] columns = new String[] {KEY_ROW, KEY_DATE};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + l, null, null, null, null);		
		
		if (c.getCount()!=0)
		{	
			c.moveToFirst();
			int vdgvolg = c.getInt(1);
			c.close();
			return vdgvolg;
			
		}
		else
		{
			c.close();
			return 0;
		}
	}
	
	
	/**
	 * Rewrites note text, color and today value of one row; Vandaag is packed the same way as in
	 * createEntry, and any other column keeps its value.
	 */
	public void updateEntry(long row, String title, Boolean image, Boolean document, String imageStorageloc, boolean vandaag, Integer color, int seconden, int optie) throws SQLException {
		//update de text in de TextView te wijzigen terwijl het taken recordnr in de record tabel gelijk blijft.
	
		//haal de notitie naam op:
	 	ContentValues cvUpdate = new ContentValues();
	 		if(!image && !document)
	 		{
	 			cvUpdate.put(KEY_NAME, title);}
	 		else
		 		{
		 			// Attachments are stored as title, U+001E, path, the form every reader splits
		 			// at the first separator.
		 			cvUpdate.put(KEY_NAME, title+"\u001e"+imageStorageloc);
		 		}
		 
			cvUpdate.put(KEY_COLOR, color);
			if (vandaag){ 
				cvUpdate.put(KEY_TODAY, (seconden+1+optie)); 
				}else{
				cvUpdate.put(KEY_TODAY, 0);
				} 

			ourDatabase.update(DATABASE_TABLE, cvUpdate, KEY_ROW + "=" + row, null);
		
	}

	/**
	 * For a date link Volgorde holds the time and PerLoc the day, as written by
	 * createEntryPriloDate.
	 */
	public void updatePriloDate(long prnr, int dagen, int tijdsopgave) throws SQLException 
	{
		//update de datum in de Prilo tabel
	
	 	ContentValues cvPrilo = new ContentValues();
	 	cvPrilo.put(KEY_ORDER, tijdsopgave);
		cvPrilo.put(KEY_PERLOCNR, dagen);
		ourDatabase.update(DATABASE_TABLE2, cvPrilo, KEY_ROW + "=" + prnr, null);
	 }

	
	/*
	 * Markeert het item als gewist en verwijdert de gekoppelde kalender items van een persoon of locatie
	 */
	public void deleteEntry(Item item) throws SQLException{
			
		
	   // Before the soft delete, a today-list note's Dagen is parked in Vdgvolgorde, because
	   // setDeleteField overwrites Dagen with the deletion day; setDeleteFieldUndo copies it back.
	   if (item.getToday())
	   { updateVolgordeToday(item.getRecordnr(), item.getDays()); } 

			setDeleteField(item.getRecordnr());

			// For contact-linked rows the event notes linked through detail type 3 are removed for
			// good with deleteEntryReal, although the row itself is only soft-deleted.
			if (item.getParent()<0)
			{
				// het item heeft een link naar contact info.
				//Verwijder de kalender items die gelinkt zijn aan het telefoon event wat gewist wordt.

				ArrayList<ContactData> alleBeldata = getContactInfo(item.getRecordnr(), 3);

				for (int i =0; i<alleBeldata.size(); i++)
				{
					if (alleBeldata.get(i).getEventNr()>0){
						deleteEntryReal(alleBeldata.get(i).getEventNr());
					}
				}
			}

	}
	
	/*
	 * Het item wordt niet fysiek verwijderd maar gemarkeerd als gewist, met in het dagen veld de dag van het wissen.
	 */
	private void setDeleteField(long recordNr)
	{
		// Gewist becomes 1 and Dagen today plus one, which getItemsDeleted filters on; a quantity
		// or strike code held in Gewist is lost.
		ContentValues cvDeleted = new ContentValues();
		int seconden_vandaag = ChangeItem.aantalDagenTotNuLocal()+1;
		cvDeleted.put(KEY_DELETED,true); 
		cvDeleted.put(KEY_DAYS, seconden_vandaag);
		
		ourDatabase.update(DATABASE_TABLE, cvDeleted, KEY_ROW + "=" + recordNr, null);
	}

	/**
	 * Reverses setDeleteField: a today-list note gets back the Dagen that deleteEntry parked in
	 * Vdgvolgorde, any other note gets 0; Vdgvolgorde is reset and Gewist set to 0, which means
	 * live, quantity 1 and not struck. A today-list note also gets its reminder set again from the
	 * reloaded Item.
	 */
	void setDeleteFieldUndo(long recordNr)
	{
		String[] columns = new String[] {
				KEY_ROW,
				KEY_TODAY,
				KEY_TODAY_VOLGORDE
			};
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + recordNr, null, null, null, null);
		
		  int iTodayDays = c.getColumnIndex(KEY_TODAY);
		  int iVdgVolgorde = c.getColumnIndex(KEY_TODAY_VOLGORDE);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				int dagen = c.getInt(iTodayDays);
				int vdgvolg = 0;
				if (dagen>0)
				 {
						//bij het wissen zijn de dagen in de vandaag volgorde bewaard:
						vdgvolg = c.getInt(iVdgVolgorde);
				 }
				ContentValues cvDeleted = new ContentValues();
				cvDeleted.put(KEY_DAYS, vdgvolg);
				cvDeleted.put(KEY_TODAY_VOLGORDE, 0);
				c.close();
				//actieve update om gewist veld op false te zetten:
				cvDeleted.put(KEY_DELETED,false); 
				ourDatabase.update(DATABASE_TABLE, cvDeleted, KEY_ROW + "=" + recordNr, null);


				//Hier moet ook een reminder/notificaton worden aangemaakt voor vandaag voor zover betreft vandaginstelling.
						if (dagen>0)
						 {
								Item nieuwItem = getSingleItem((int)recordNr, false);
								
								Support.setReminder(ourContext, nieuwItem, ChangeItem.aantalDagenTotNuLocal());
						 }	
			}
	}	
	
	/**
	 * Removes a note for good together with what is keyed to it: its attachment file when
	 * autoRemovePictures is on, its numbers row, its link rows, and for contact-linked rows its
	 * linked event notes and contact details.
	 */
	public void deleteEntryReal(long recordNr) throws SQLException
	{
		int recnr = (int)recordNr;
		Item item = getSingleItem(recnr, false);
		int parent = item.getParent();
		
		// Files are removed only from the app's own folders and only when bijlageMagWeg finds
		// exactly one row naming the path, this row, still present here, so a file that another
		// note also names stays.
		if (MainActivity.autoRemovePictures)
		{
		//controleer nog even voor de zekerheid of er ook geen andere notities toch naar deze map verwijzen:
			if (item.getPicture())
				{
				if (item.getPath().contains("ObvaVik/ObvaVik Images") || item.getPath().contains("ObvaVik/Attachments")){
					if (bijlageMagWeg(item.getPath(),1))
					{
							//De afbeeldingsbestanden wissen:
							File file = new File(item.getPath());
							if (file.exists())
							{
								file.delete();
								//Verwijder ook uit de gallerij
								Support.removePictureFromGallary(ourContext, item.getPath());
							}
					}
				}
					
				}
				else
			if (item.getDocument())
				{
				if (item.getPath().contains("ObvaVik/ObvaVik Voice recordings") || item.getPath().contains("ObvaVik/ObvaVik Video recordings") || item.getPath().contains("ObvaVik/Attachments"))
				{
					if (bijlageMagWeg(item.getPath(),1))
					{
							File file = new File(item.getPath());
							if (file.exists())
							{
								file.delete();
							}
					}
				}
				
				}
		}

		// The Item was loaded before this delete because its parent and path are still needed
		// below.
		ourDatabase.delete(DATABASE_TABLE, KEY_ROW + "=" + recordNr, null);
		
		//Ook het record in de Numbers tabel voor dit item verwijderen:
		ourDatabase.delete(DATABASE_TABLE3, KEY_ROW + "=" + recordNr, null);
		
		//De prilo tabel ook nog eventueel ook het bijhorende recordnummer:
		ArrayList<Prilo> prilo = new ArrayList<Prilo>();
		//Bij een negatieve parent betreft het een persoon of locatie, anders een item:
		if (parent < 0){
			// A negative parent means this row is a person or location, so its links are found by
			// PerLoc; otherwise by item number. Date links of a note are not selected by these
			// calls.
			prilo = getPriloItems(0, recnr, false, true);
		}
		else{
			prilo = getPriloItems(recnr,0, false, true);
		}
		
		for (int i = 0; i<prilo.size(); i++)
		{
			deleteEntryPrilo(prilo.get(i).getRecordnr());
		}
		
		if (parent<0)
		{

			// het item heeft een link naar contact info.
			//Verwijder de kalender items die gelinkt zijn aan het telefoon event wat gewist wordt.

			ArrayList<ContactData> alleBeldata = getContactInfo(recnr, 3);

			// Linked event notes are deleted through this same method, which also clears their own
			// links; the contact details of types 1 to 3 are removed afterwards.
			for (int i =0; i<alleBeldata.size(); i++)
			{
				if (alleBeldata.get(i).getEventNr()>0){
					deleteEntryReal(alleBeldata.get(i).getEventNr());
				}
			}

			for (int i=1; i<4; i++)
			{
				ArrayList<ContactData> alleContactdata = getContactInfo(recnr, i);

				for (int j =0; j<alleContactdata.size(); j++)
				{
					deleteContactInfo(alleContactdata.get(j).getRecordNr());
				}

			}
	}	
	}
	
	public void deleteNumbers(long recordnr) throws SQLException 
	{
		ourDatabase.delete(DATABASE_TABLE3, KEY_ROW + "=" + recordnr, null);	
	}

	public void deleteContactInfo(long recordnr) throws SQLException
	{
		ourDatabase.delete(DATABASE_TABLE4, KEY_C_ROW + "=" + recordnr, null);
	}

	public void deleteEntryPrilo(long recordnr) throws SQLException 
	{
		ourDatabase.delete(DATABASE_TABLE2, KEY_ROW + "=" + recordnr, null);	
	}
   
/**
 * Counts every taskTable row, soft-deleted ones included.
 */
public int getCount() throws SQLException 
	{
	  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_PARENT, KEY_VOLGORDE, KEY_DELETED};
	  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, null, null, null, null, null);
	  int j = c.getCount();
	//dan alle items tellen van alle niveaus, dus ongeacht parent:
      c.close();
	return j;
	}

/**
 * Counts live rows outside person and location trees.
 */
public int getAantal() throws SQLException 
{
  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_PARENT, KEY_VOLGORDE, KEY_DELETED};
  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + ">-1 AND " + KEY_DELETED + "<1", null, null, null, null);
  //alle items die nog niet verwijderd zijn en een parent>-1 hebben
  int j = c.getCount();
 c.close();
return j;
}

	/**
	 * Counts the soft-deleted rows (Gewist above 0) directly under the folder.
	 */
	public int getAantalDeletedRecords(Integer recordnummer) throws SQLException 
	{
	  String[] columns = new String[] {
			  KEY_ROW,
			  KEY_PARENT
			};
	  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + recordnummer +  " AND " +KEY_DELETED + ">0", null, null, null, null);

	  int j = c.getCount();
	  c.close();
	  return j;
	}
	/**
	 * Same count leaving out folders; update() uses it to decide whether a shopping list has
	 * hidden deleted items between the visible ones.
	 */
	public int getAantalDeletedRecordsZonderGroepen(Integer recordnummer) throws SQLException 
	{
	  String[] columns = new String[] {
			  KEY_ROW,
			  KEY_PARENT,
			  KEY_GROEP
			};
	  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + recordnummer +  " AND " +KEY_DELETED + ">0 AND " + KEY_GROEP+"<1", null, null, null, null);

	  int j = c.getCount();
	  c.close();
	  return j;
	}
	
	
/**
 * Counts what a folder shows in brackets. If the folder's own parent is negative, so it sits under
 * a person or location, the count is the number of live notes linked to it through prilo;
 * otherwise the number of live direct children. The result is capped at 999.
 */
public int getCountGroup(Integer recordNr) throws SQLException 
	{
	int max = 999;
	int j = 0;
	Cursor c;
	if (getGrandParent(recordNr)<0)
		{
		//Als het een groepsitem onder een persoon of locatie betreft dan
		//controleer alleen de linked items voor het aantal:
		  String[] columns = new String[] {KEY_PERLOCNR, KEY_ITEMNR};
		  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_PERLOCNR + "=" + recordNr + " AND " + KEY_ISLOC + "<2", null, null, null, null);
		  
		  ArrayList<Integer> dbPerLoc = new ArrayList<Integer>();

		  int iItemNr = c.getColumnIndex(KEY_ITEMNR);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				dbPerLoc.add(c.getInt(iItemNr));
			}
				for (int i=0; i<dbPerLoc.size(); i++)
				{
						  if(!checkDeleted(dbPerLoc.get(i)))
						  {
						  	j = j +1;
						  }
				}
		}
	else{
		//Het betreft een venster met lagere onderdelen of subvensters
		String[] columns = new String[] {
				  KEY_PARENT
				};
		  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + recordNr+  " AND " +KEY_DELETED + "<1", null, null, null, null);
		j = c.getCount();
	}	
	if (j>max){j=max;}
  c.close();
 
	  return j;
	}

//also needed for rearranges the order of the tasks
	public void update(ArrayList<Item> x, boolean allDBLocations, boolean isTodayMap, int parent, boolean origineelOrder) 
	{
		  // Writes the order of list x as shown on screen: allDBLocations rewrites prilo link
		  // order 1..n through each Item's prilonr, the root of the today view rewrites
		  // Vdgvolgorde 1..n, and other lists rewrite Volgorde with a gap-keeping scheme for
		  // shopping lists.
		  ContentValues cVol = new ContentValues();
		  
		  ContentValues cvLocs = new ContentValues();
		  
		  if (allDBLocations)
		  {
			  for (int i = 0; i < x.size(); i++) 
			  { 
				  cvLocs.put(KEY_ORDER, (i+1));
				  ourDatabase.update(DATABASE_TABLE2, cvLocs, KEY_ROW + "=" + x.get(i).getPrilonr(), null);
			  }

		  }
		  else
		  {
		  
			  if (isTodayMap && parent==0)
			  {
				for (int i = 0; i < x.size(); i++) {		
					cVol.put(KEY_TODAY_VOLGORDE, (i+1));
			        ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + x.get(i).getRecordnr(), null);
				}
				  
				  
			  }else
			  {
				  // Shopping-list folders (bit 16, other than the per-location group folder) keep
				  // soft-deleted items in the same Volgorde sequence; with none present the
				  // visible items just get odd numbers 1,3,5, leaving room between them.
				  if (!origineelOrder && parent!=0 && !(parent == MainActivity.groepItemsPerLoc) && (getGroupValue(parent) & 16) == 16 )
				  {
					  //winkellijst: rekening houden met de gewiste items in de lijst
					  if (getAantalDeletedRecordsZonderGroepen(parent)==0)
					  {
						  //gewoon een gewone rij opbouwen
						  for (int i = 0; i < x.size(); i++) {
							  cVol.put(KEY_VOLGORDE, 1+2*i);
							  ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + x.get(i).getRecordnr(), null);
					  }
					  }
					  else
					  {
						  //Items waarvan de volgorde al tussen de vorige en de volgende ligt blijven ongewijzigd,
						  //de andere krijgen een volgorde die daartussen past:

						  int vorigeNrMetNieuweVolgorde = 0;
						  // With deleted items present, an item keeps its number if it still lies
						  // between the last assigned number and the next item's number, otherwise
						  // it gets next-1 or last+1. For numbers 5,1,3 after moving the item at 5
						  // to the top: 5 is not below 1, so it gets 1-1 = 0, and 1 and 3 then fit
						  // and stay.
						  for(int i = 0; i < x.size(); i++){

							  //Haal de volgorde van het volgende item op:
							  int huidigeItemVolgorde;
							  // The last item compares against 9999, so any number below that lets
							  // it keep its place.
							  if(i+1<x.size())
 							  {
								  huidigeItemVolgorde = x.get(i+1).getVolgorde();
								  // A next item with Volgorde 0 is first moved to just after the
								  // current one and saved, so the comparison has a real number.
								  if (huidigeItemVolgorde==0)
								  {
									  huidigeItemVolgorde = x.get(i).getVolgorde()+1;
									  x.get(i+1).setVolgorde(huidigeItemVolgorde);
									  cVol.put(KEY_VOLGORDE, huidigeItemVolgorde);
									  ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + x.get(i+1).getRecordnr(), null);
								  }
 							  }
							  else
							  {
								  //9999 is altijd onder
								  huidigeItemVolgorde = 9999;
							  }

							  int vorigeItemVolgorde = x.get(i).getVolgorde();
							  
								  if (vorigeItemVolgorde > vorigeNrMetNieuweVolgorde && vorigeItemVolgorde < huidigeItemVolgorde)
								  {
									  //dan blijft deze in lijn met de tot dus toe geldende keten van ongewijzigde waarden.
									  vorigeNrMetNieuweVolgorde = vorigeItemVolgorde;
								  }
								  else
								  {
									  boolean onderVolgende;
									  if (vorigeItemVolgorde >= huidigeItemVolgorde)
									  {
										  onderVolgende = huidigeItemVolgorde!=9999
												  && vorigeItemVolgorde > vorigeNrMetNieuweVolgorde
												  && huidigeItemVolgorde > vorigeNrMetNieuweVolgorde;
									  }
									  else
									  {
										  onderVolgende = vorigeNrMetNieuweVolgorde==0 && huidigeItemVolgorde!=9999;
									  }

									  int nieuweVolgorde;
									  if (onderVolgende)
									  {
										  //voer een waarde in die kleiner is dan de volgende waarde.
										  nieuweVolgorde = huidigeItemVolgorde-1;
									  }
									  else
									  {
										  //anders het volgende nummer na de vorige
										  nieuweVolgorde = vorigeNrMetNieuweVolgorde+1;
									  }
									  cVol.put(KEY_VOLGORDE, nieuweVolgorde);
									  ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + x.get(i).getRecordnr(), null);
									  vorigeNrMetNieuweVolgorde = nieuweVolgorde;
								  }
	  
						  }
						  

						  //De records voor de items binnen de map selecteren inclusief gewiste items:

						  String[] columns = new String[] {
								  KEY_ROW,
								  KEY_VOLGORDE
						  };
						  // All children, deleted ones included, are then renumbered 1,3,5 in
						  // Volgorde order, which restores the gaps: 0,1,3 with a deleted item at
						  // 2 becomes 1,3,5,7.
						  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" +parent, null, null, null, KEY_VOLGORDE);

						  int storeLoc = c.getColumnIndex(KEY_ROW);
						  

						  int nieuwOrder	= 1;
						  
						  for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
						  {
							  //dan wordt de vereiste sorteer volgorde gecreerd, met tussenruimte:
							  cVol.put(KEY_VOLGORDE, nieuwOrder);
							  ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + c.getInt(storeLoc), null);
							  nieuwOrder = nieuwOrder+2;
						  }
						  
						  c.close();					  					  
					  		}
					  	
					  }
				  else
				  {
					  
				  // All other lists get plain numbers 1..n.
				  for (int i = 0; i < x.size(); i++) {		
					  cVol.put(KEY_VOLGORDE, (i+1));
			        ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + x.get(i).getRecordnr(), null);
				  }	
			  	}

			  }
		  }
	  }
	
	/*
	 * sets the group value
	 */
	public void updateGroup(Integer recnr, int groep) {
	  // Overwrites the whole Groep value, so callers must pass the complete bit set they want
	  // kept.
	  ContentValues cvGroupValue = new ContentValues();
	  cvGroupValue.put(KEY_GROEP, groep);
	  ourDatabase.update(DATABASE_TABLE, cvGroupValue, KEY_ROW + "=" + recnr, null);

	}
	/**
	 * Packs Vandaag the same way as createEntry, or clears it to 0.
	 */
	public void updateToday(Integer recnr, boolean today, int seconden, int optie) {
		  ContentValues cvToday = new ContentValues();
			if (today){ 
				cvToday.put(KEY_TODAY, (seconden+1+optie));
				}else{
				cvToday.put(KEY_TODAY, 0);
				} 	
	  ourDatabase.update(DATABASE_TABLE, cvToday, KEY_ROW + "=" + recnr, null);

	}
	
	/**
	 * -1 means quantity 1 with the strike bit and 0 quantity 1 without; any quantity stored
	 * earlier is replaced.
	 */
	public void updateStrike(Integer recnr, boolean strike){
		ContentValues cvStrikeValue = new ContentValues();
		if (strike)
        {
			cvStrikeValue.put(KEY_DELETED, -1);
        }
        else
        {
        	cvStrikeValue.put(KEY_DELETED, 0);
        }

		  ourDatabase.update(DATABASE_TABLE, cvStrikeValue, KEY_ROW + "=" + recnr, null);
	}
	
	/**
	 * Packs quantity and strike into Gewist as -2*(aantal-1), minus 1 when struck: aantal 3 gives
	 * -4, or -5 struck. Quantities below 1 are raised to 1 so the value never turns positive and
	 * is never read as the soft-delete flag 1.
	 */
	public void updateQuantity(Integer recnr, int aantal, boolean strike){
		ContentValues cvStrikeValue = new ContentValues();
		if (aantal<1){aantal = 1;}
		int quantity = aantal;
		int quant = 2*quantity*-1+2;
		if (strike)
        {
			//de strike bit er bij nemen:
			quant = quant-1;
        }
		cvStrikeValue.put(KEY_DELETED, quant);
		  ourDatabase.update(DATABASE_TABLE, cvStrikeValue, KEY_ROW + "=" + recnr, null);
	}
	
	/*
	 * sets the colour
	 */
	public void updateColor(Integer recnr, int kleur) {
	  ContentValues cvColor = new ContentValues();
	  cvColor.put(KEY_COLOR, kleur);
	  
	  ourDatabase.update(DATABASE_TABLE, cvColor, KEY_ROW + "=" + recnr, null);

	}
	
	/**
	 * Writes Dagen directly; the caller supplies an already computed day value.
	 */
	public void updateDays(int recnr, int seconden) {
	  ContentValues daysValue = new ContentValues();
	  daysValue.put(KEY_DAYS, seconden);
	  ourDatabase.update(DATABASE_TABLE, daysValue, KEY_ROW + "=" + recnr, null);

	}
	
	/**
	 * Upserts the numbers row whose _id equals the note's record number.
	 */
	public void updateNumbers(int recnr, double aantal, double bedrag) {
		  ContentValues numbersValue = new ContentValues();
		  
		  //is er al een record? Zo ja die updaten:
		  if (checkNumbersRecord(recnr))
		  {
			  numbersValue.put(KEY_AANTAL, aantal);
			  numbersValue.put(KEY_BEDRAG, bedrag);
			  ourDatabase.update(DATABASE_TABLE3, numbersValue, KEY_ROW + "=" + recnr, null);}
		  else //zo niet een nieuw record aanmaken:
		  {
			  numbersValue.put(KEY_ROWNUMBER, recnr);
			  numbersValue.put(KEY_AANTAL, aantal);
			  numbersValue.put(KEY_BEDRAG, bedrag);
			  ourDatabase.insert(DATABASE_TABLE3, null, numbersValue);}
		  
	}

	/**
	 * Updates a contactInfo row by its own _id; PerLocRecNr is left as it is.
	 */
	public long updateContactInfo(int recnr, int statuscode, String datum, String data, int eventNr)
	{
		ContentValues contactValue = new ContentValues();
		contactValue.put(KEY_C_STATUSCODE, statuscode);
		contactValue.put(KEY_C_DATUM, datum);
		contactValue.put(KEY_C_DATA, data);
		contactValue.put(KEY_C_EVENT_RECNR, eventNr);
		return ourDatabase.update(DATABASE_TABLE4, contactValue, KEY_C_ROW + "=" + recnr, null);
	}

	public long updateContactInfoStatusCode(int recnr, int statuscode)
	{
		ContentValues contactValue = new ContentValues();
		contactValue.put(KEY_C_STATUSCODE, statuscode);
		return ourDatabase.update(DATABASE_TABLE4, contactValue, KEY_C_ROW + "=" + recnr, null);
	}

	
	/**
	 * Returns null when the note has no numbers row; callers then fall back to the quantity in
	 * Gewist. Values are read by column position 1 and 2.
	 */
	public Amount getNumbers(int recordNr) throws SQLException {
		String[] columns = new String[] {
				KEY_ROW,
				KEY_AANTAL,
				KEY_BEDRAG
		};
		
		Cursor c = ourDatabase.query(DATABASE_TABLE3, columns, KEY_ROW + "=" + recordNr, null, null, null, null);
		
		if (c.getCount()!=0)
		{				
			Amount	statistiek = new Amount();
			c.moveToFirst();
			statistiek.setHoeveelheid(c.getDouble(1));
			statistiek.setPrijs(c.getDouble(2));
			c.close();
			return statistiek;
		}
		else
		{
			c.close();
			return null;
		}
	}

	/**
	 * Selects the details of one person or location whose low three statusCode bits equal
	 * statuscode, then unpacks the other bits. For statusCode 2129 (1+16+64+2048): type 1, label
	 * 16/8 = 2, primary set, order 2048/1024 = 2.
	 */
	public ArrayList<ContactData> getContactInfo(int recnr, int statuscode) throws SQLException
	{

		String[] columns = new String[] {
				KEY_C_ROW,
				KEY_C_PERLOC,
				KEY_C_STATUSCODE,
				KEY_C_DATUM,
				KEY_C_DATA,
				KEY_C_EVENT_RECNR
		};

		Cursor c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_PERLOC + "=" + recnr +  " AND statusCode&7=" +statuscode, null, null, null, null);

		int storageloc = c.getColumnIndex(KEY_C_ROW);
		int statuscodeloc = c.getColumnIndex(KEY_C_STATUSCODE);
		int datumloc = c.getColumnIndex(KEY_C_DATUM);
		int dataloc = c.getColumnIndex(KEY_C_DATA);
		int eventrecnrloc = c.getColumnIndex(KEY_C_EVENT_RECNR);

		ArrayList<ContactData> alleData = new ArrayList<ContactData>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			ContactData contactData = new ContactData();
			int statusCode = c.getInt(statuscodeloc);
			contactData.setRecordNr(c.getInt(storageloc));
			// Data type and picto code both come from the statuscode argument, which equals the
			// masked low bits of every selected row.
			contactData.setDataType(statuscode);
			contactData.setPictoCode(statuscode);
			contactData.setPerLocNr(recnr);
			contactData.setLabelCode((statusCode & 0x38)/8);		//bitwaarde 8 t/m 32
			if ((statusCode & 0x40) == 64)		//bitwaarde 64
			{ contactData.setPrimair(true);}

			if ((statusCode & 0x80) == 128)		//bitwaarde 128
			{ contactData.setFromContacts(true);}

			if ((statusCode & 0x100) == 256)		//bitwaarde 256
			{ contactData.setMessages(true);}

			if ((statusCode & 0x200) == 512)		//bitwaarde 512
			{ contactData.setMobilePhone(true);}

			contactData.setOrder((statusCode & 0x3c00)/1024);	//bitwaarden 1024,2048,4096,8192

			contactData.setData(c.getString(dataloc));
			contactData.setDatum(c.getString(datumloc));
			contactData.setEventNr(c.getInt(eventrecnrloc));

			alleData.add(contactData);
		}

		c.close();
		return alleData;



	}

	/**
	 * Returns the raw statusCode of one contactInfo row, or 0 when the row does not exist.
	 */
	public int getContactInfoStatusCode(int recordnr) throws SQLException
	{
		String[] columns = new String[] {
				KEY_C_ROW,
				KEY_C_STATUSCODE
		};

		Cursor c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_ROW + "=" +recordnr, null, null, null, null);
		int statuscodeloc = c.getColumnIndex(KEY_C_STATUSCODE);
		int statuscode= 0;

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			statuscode = c.getInt(statuscodeloc);
		}

		c.close();
		return statuscode;
	}

	/**
	 * True when the person or location has at least one detail of type 1.
	 */
	public boolean checkContactInfoPhone(int recnr) throws SQLException
	{
		String[] columns = new String[] {
				KEY_C_PERLOC,
				KEY_C_STATUSCODE
		};

		Cursor c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_PERLOC + "=" +recnr + " AND statusCode&7=1", null, null, null, null);

		boolean hasContactInfPhone = false;

		if(c.getCount()>0)
		{ hasContactInfPhone=true;}
		c.close();

		return hasContactInfPhone;
	}

	/**
	 * Messages count as present for a type 2 detail or, failing that, for any detail with the
	 * messages bit 256.
	 */
	public boolean checkContactInfoMessages(int recnr) throws SQLException
	{
		String[] columns = new String[] {
				KEY_C_PERLOC,
				KEY_C_STATUSCODE
		};

		Cursor c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_PERLOC + "=" +recnr + " AND statusCode&7=2", null, null, null, null);

		boolean hasContactInfoMessages = false;

		if(c.getCount()>0)
		{ hasContactInfoMessages=true;}

		if (!hasContactInfoMessages) {
			c.close();

			c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_PERLOC + "=" + recnr + " AND statusCode&256=256", null, null, null, null);


			if(c.getCount()>0)
			{ hasContactInfoMessages=true;}
		}
		c.close();

		return hasContactInfoMessages;

	}

	/**
	 * Looks up contact rows whose event number is this note and parses the first four characters
	 * of Datum as the year; a non-numeric start gives 0, and with several rows the last one wins.
	 */
	private int getYearFromContactInfo(int recordnr){
		String[] columns = new String[] {
				KEY_C_DATUM, KEY_C_EVENT_RECNR
		};

		Cursor c = ourDatabase.query(DATABASE_TABLE4, columns, KEY_C_EVENT_RECNR + "=" +recordnr, null, null, null, null);
		int year= 0;

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			year = 0;
			try
			{
				String jaartal = c.getString(0).substring(0,4);
				year = Integer.parseInt(jaartal);
				}
			catch(NumberFormatException e){}
		}

		c.close();
		return year;

	}

	/**
	 * Returns the Parent value of row itemNr, or 0 when itemNr is 0 or unknown.
	 */
	public int getGrandParent(int itemNr) throws SQLException
	 {
		  String[] columns = new String[] {KEY_ROW, KEY_PARENT};
		  if (itemNr == 0)
		  {
		  return 0;
		  }
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + itemNr, null, null, null, null);
		  
		  if (c.getCount()==0)
			  {
			  c.close();
			  return 0;
			  }

		  if (c.getCount()!=0)
		  {
			  c.moveToFirst();
			  int grandPa = c.getInt(1);
			  c.close(); 
			  return grandPa;
		  }
		  else
		  {
			  c.close();
			  return 0;
		  }
	  }
	
	/**
	 * True when row itemNr is on the today list (Vandaag above 0).
	 */
	public Boolean getParentToday(int itemNr) throws SQLException
	{
	  String[] columns = new String[] {KEY_ROW, KEY_TODAY};
	  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + itemNr, null, null, null, null);
	  
	  if (c.getCount()!=0)
	  {
		  c.moveToFirst();
		  boolean bool = (c.getInt(1)>0);
		  c.close();
		  return bool;
		  	  }
	  else
	  {
		  c.close();
		  return false;
	  }
	}	
	/**
	 * Same selection and order as getItems, so when dag matches MainActivity.today index i here is
	 * the id of name i there.
	 */
	public ArrayList<Integer> getRecordnummers(int parent, boolean dag) 
	{
		  String[] columns = new String[] {
				  KEY_ROW,
				  KEY_VOLGORDE,
				  KEY_TODAY, 
				  KEY_TODAY_VOLGORDE,
				  KEY_PARENT,
				  KEY_DELETED};
		  Cursor c = null;
		  
		  if (dag && parent==0)
		  	{
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1", null, null, null, KEY_TODAY_VOLGORDE);
		  	}
		  else
		  	{			
			  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
		  	}
		  ArrayList<Integer> recnrs = new ArrayList<Integer>();
		  int iNrIndex = c.getColumnIndex(KEY_ROW);
		  
		  for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		   {
			  recnrs.add(c.getInt(iNrIndex));
		   }
		  c.close();
		  return recnrs;
	}
	
	/**
	 * Smallest (first) or largest Volgorde among the live children of item, or 0 for an empty
	 * folder.
	 */
	public Integer getVolgordeNummerEersteOfLaatsteRecord(int item, boolean first) 
	{
		Integer nr = 0;
		  String[] columns = new String[] { 
				  KEY_ROW,
				  KEY_VOLGORDE,
				  KEY_TODAY, 
				  KEY_TODAY_VOLGORDE,
				  KEY_PARENT,
				  KEY_DELETED};

		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + item +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
		if (c.getCount()>0)
		{
			int iVolgordeIndex = c.getColumnIndex(KEY_VOLGORDE);
			if (first)
			{
				c.moveToFirst();
				nr = c.getInt(iVolgordeIndex);
			}
			else
			{
				c.moveToLast();
				nr = c.getInt(iVolgordeIndex);
			}
		}
		c.close();
		return nr;
	}
	
	
	/**
	 * Names of the live children of a folder by Volgorde, with attachment paths stripped as in
	 * getItems.
	 */
	public ArrayList<String> getItemsOfGroup(Integer groupRecordNr) throws SQLException 
	{
		  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_GROEP, KEY_PARENT, KEY_VOLGORDE, KEY_DELETED};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" +groupRecordNr +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);

		  ArrayList<String> result = new ArrayList<String>();
		  int iName = c.getColumnIndex(KEY_NAME);
		  int groupIndex = c.getColumnIndex(KEY_GROEP);

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				String recordPath="";
				recordPath=c.getString(iName);
				
				if (c.getInt(groupIndex)!=-1 && !recordPath.contains("\u001e"))
				
				{
					result.add(recordPath);			
				}
				else
				{
					//De pad naar de foto of document, etc. wordt opgeslagen samen met de korte notitie. 
					//Bij directe bijlagen moet het pad niet worden getoond. Alleen de korte notitie
					
					int len = recordPath.indexOf("\u001e");
					if (len!=-1)
					{
						String notitie = recordPath.substring(0, len);
						result.add(notitie);
					}
					else
					{
						result.add(recordPath);
					}
				}
			  }
		
	 
			c.close();
		  return result;
	}
	
	/**
	 * The fixed entry at index 0 shifts every folder name one place, so position i in this list is
	 * query row i-1.
	 */
	public ArrayList<String> getAllGroupNames() throws SQLException 
	{
		  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_VOLGORDE, KEY_GROEP, KEY_DELETED};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">=1 AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);

		  ArrayList<String> result = new ArrayList<String>();
		  result.add("Alle items");

		  int iName = c.getColumnIndex(KEY_NAME);
		  
		  
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
			  result.add(c.getString(iName));
			}

		  
		  c.close();
		  return result;	  
	}
	
	/**
	 * Counts live person and location rows.
	 */
	public int getAantalPerloc() throws SQLException 
	{
		  String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_DELETED};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "<-1" +  " AND " + KEY_DELETED + "<1", null, null, null, null);
		  int j = c.getCount();
	      c.close();
		return j;
	}	
	
	/**
	 * Flattens the tree under firstRecord into a depth-ordered Groep list with a label and level
	 * per row; for the root a synthetic entry with record 0 and level 1 comes first. stopLevel is
	 * the depth whose children are not read unless MainActivity.includeSubLists is set.
	 */
	public ArrayList<Groep> getItemInfo(Integer firstRecord, int stopLevel) throws SQLException 
	{
		this.formatDouble = new DecimalFormat("0.######");

		alleItems = new ArrayList<Groep>();

		this.level=0;
		if (firstRecord==0)
		{

		Groep first = new Groep();
		
		first.setName(ourContext.getString(R.string.algemeen_0020));
		first.setRecordnr(0);
		first.setLevel(1);
		first.setBox("");
		first.setColor(Color.BLACK);
		first.setStrike(false);
		
		alleItems.add(first);
		}
		counter = 0;
		// Today plus one is passed down so that the today view at the root shows notes due up to
		// today.
		bepaalItems(firstRecord, ChangeItem.aantalDagenTotNuLocal()+1, stopLevel);
		
		return alleItems;
	}
	/**
	 * Depth-first walk: level is raised on entry, so the first call runs at level 1 and its
	 * children at 2. Each caller lowers level after the recursive call returns, which keeps it
	 * right even when the callee returns early for a struck row.
	 */
	private void bepaalItems(Integer firstRecord, int min17, int level2) throws SQLException 
	{
		level =level+1;
		
		if (firstRecord>0)
		{
		Groep groep = new Groep();
		
		String perLocNaam = getName(firstRecord);
		// Rows with group value 0, which includes pictures and documents, get quantity or price
		// text appended; folders in calculation-list mode get their recursive total instead.
		if (getGroupValue(firstRecord)==0)
		{
			if (MainActivity.shopList)
			{
				if (MainActivity.rekenlijst)
				{
					Amount statistics = getNumbers(firstRecord);
					if (statistics==null)
						{
						perLocNaam = perLocNaam +" ("+getQuantity(firstRecord)+"x)";}
					else
					{
						// formatDouble prints 2 as 2 and 2.5 as 2.5; no-break spaces from the
						// currency format become plain spaces and are trimmed, giving labels such
						// as name (2 x price = total).
						perLocNaam =perLocNaam+ " ("+formatDouble.format(statistics.getHoeveelheid())
								+" x "+MainActivity.format.format(statistics.getPrijs()).replace("\u00a0", " ").trim()
								+ " = "+MainActivity.format.format(statistics.getHoeveelheid() * statistics.getPrijs()).replace("\u00a0", " ").trim()+")";
					}
				}
				else
				{
					perLocNaam = perLocNaam +" ("+getQuantity(firstRecord)+"x)";
				}
				
			}
			else
			{
				if (MainActivity.rekenlijst)
				{
					Amount statistics = getNumbers(firstRecord);
					if (statistics!=null)
					{
						if (statistics.getHoeveelheid()==1)
						{
						perLocNaam = perLocNaam +" ("+MainActivity.format.format(statistics.getPrijs()).replace("\u00a0", " ").trim() + ")";
												}
						else
						{
							perLocNaam = perLocNaam +" ("+formatDouble.format(statistics.getHoeveelheid())
									+" x "+MainActivity.format.format(statistics.getPrijs()).replace("\u00a0", " ").trim()
									+ " = "+MainActivity.format.format(statistics.getHoeveelheid() * statistics.getPrijs()).replace("\u00a0", " ").trim()+")";
						}						
					}
				}
			}
			
		}
		else
		{
			if (MainActivity.rekenlijst)
			{
				Double totaal = getTotalCheckedUnchecked(firstRecord, false, false, false);
				perLocNaam = perLocNaam +" ("+MainActivity.format.format(totaal).replace("\u00a0", " ").trim()+")";
			}
		}
			
			// Ranking lists number only the direct children of the start (level 2) with the shared
			// counter, as " 1. name", " 2. name".
			if (MainActivity.rankingList && level==2)
			{
				counter= counter+1;
				perLocNaam = " "+counter+ ". " +perLocNaam;
			}
			groep.setName(perLocNaam);
			groep.setBox("");
			groep.setRecordnr(firstRecord);
			groep.setLevel(level);
			groep.setColor(getColor(firstRecord));
			groep.setStrike(getStrike(firstRecord));
			
			
			// Without includeCrossed a struck row is skipped together with its whole subtree,
			// because the return comes before its children are read.
			if(MainActivity.includeCrossed)
			{
				alleItems.add(groep);}
			else
			{
				//doorgestreepte items worden met hun onderliggende items overgeslagen:
				if (groep.getStrike())
				{return;}
				alleItems.add(groep);
			}
		}
		
		// Children are read at every level except stopLevel, unless includeSubLists lifts that
		// limit.
		if(MainActivity.includeSubLists || level!=level2)
		{
		
		ArrayList<Integer> subItems = new ArrayList<Integer>();	
	    String[] columns = new String[] {KEY_ROW,KEY_VOLGORDE, KEY_PARENT, KEY_DELETED};
	    Cursor c=null;
	    
	    // At the root in today mode the children are the live today-list notes due before min17,
	    // in today order, instead of the root folder's children.
	    if (MainActivity.today && firstRecord==0)
	    {
		    c = ourDatabase.query(DATABASE_TABLE, columns, KEY_TODAY + ">0 AND " +KEY_DELETED + "<1 AND "+KEY_DAYS + "<"+min17, null, null, null, KEY_TODAY_VOLGORDE);
	    }
	    else
	    {	    
		    c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + firstRecord +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
	    }
		    int iRows = c.getColumnIndex(KEY_ROW);
		    
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				subItems.add(c.getInt(iRows));
			}
			c.close();
		
		// Child ids are collected and the cursor closed before recursing, so no cursor stays open
		// while the deeper calls run their own queries.
		for (int i=0; i<subItems.size(); i++)
		{
						
			bepaalItems(subItems.get(i), min17, level2); 
			level =level-1;
		}	
		}
	}
	
	/**
	 * Builds the folder tree under recordNr from one query instead of one per folder, leaving out
	 * muva and everything below it. All live folders outside person and location trees are loaded
	 * sorted by parent then Volgorde, so the children of one folder form a contiguous run in
	 * groups.
	 */
	public ArrayList<Groep> getGroupInfo2(Integer recordNr, Integer muva) throws SQLException 
	{

		parents = new HashMap<Integer, Integer>();
		groups = new ArrayList<Groep>();
		
		this.level=0;
		this.muv = muva;
	    
	    String[] kolomnen = new String[] { KEY_ROW, KEY_NAME, KEY_VOLGORDE, KEY_PARENT, KEY_GROEP, KEY_COLOR, KEY_DELETED};
	    
		  Cursor c = ourDatabase.query(DATABASE_TABLE, kolomnen, KEY_GROEP + ">0" + " AND " + KEY_DELETED + "<1 AND " + KEY_PARENT +">-1", null, null, null, KEY_PARENT +","+KEY_VOLGORDE);
		  
		  int iRow = c.getColumnIndex(KEY_ROW);
		  int iGrwaarde = c.getColumnIndex(KEY_GROEP);
		  int iKleur = c.getColumnIndex(KEY_COLOR);
		  int iNaam = c.getColumnIndex(KEY_NAME);
		  int iParent = c.getColumnIndex(KEY_PARENT);
		  int iDeleted = c.getColumnIndex(KEY_DELETED);
		  
		  int vorigParentNr = -1;
		  
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				//onthoud per parent de positie van de eerste map:
				 int parent = c.getInt(iParent);
				 if (parent!=vorigParentNr)
				 {
					 // Each row is added to groups in cursor order, so the cursor position is also
					 // the index in groups.
					 parents.put(parent, c.getPosition());
					 vorigParentNr = parent;
				 }
				 
				 Groep groepLid = new Groep();
				 groepLid.setRecordnr(c.getInt(iRow));
				 groepLid.setName(c.getString(iNaam));
				 groepLid.setColor(c.getInt(iKleur));
				 // Level temporarily holds the parent number; GroepenOphalen compares against it
				 // and bepaalGroepen2 later replaces it with the depth.
				 groepLid.setLevel(vorigParentNr);
				 groepLid.setGroepwaarde(c.getInt(iGrwaarde));
				 int deletedCode = c.getInt(iDeleted);
				 if (deletedCode < 0) 
					{
						if ((deletedCode & 1) != 0) 
						{
							groepLid.setStrike(true);	
						}
					}
				 groups.add(groepLid);
			}
		
			c.close();
			
			alleGroepen = new ArrayList<Groep>();
			
			//kick off:
			this.level=0;
			this.muv = muva;
			Groep groep = new Groep();
			// For the root a synthetic entry is added here at level 1; a real start folder is
			// added by bepaalGroepen2, which only adds rows numbered above 0.
			if (recordNr==0)
			{
				groep.setName(ourContext.getString(R.string.algemeen_0020));
				groep.setRecordnr(0);
				groep.setLevel(1);
				groep.setBox("");
				groep.setColor(Color.BLACK);
				alleGroepen.add(groep);
			}
			
			else
			{
				groep = getSingleGroup(recordNr);
			}
			
			
			// groups and parents are dropped after the walk, so GroepenOphalen only works during
			// this method.
			bepaalGroepen2(groep);
			//sluit de opbouw array:
			groups = null;
			parents= null;
		return alleGroepen;
	}

	/**
	 * Adds a folder with its depth and a subfolder flag, then walks its children; when the folder
	 * is muv, neither it nor anything below it is added.
	 */
	private void bepaalGroepen2(Groep groep) throws SQLException 
	{	
		level = level+1;
		if (muv != groep.getRecordnr())
		{
			ArrayList<Groep> groepsLeden = new ArrayList<Groep>();
			//de code voor het ophalen van de gegevens:
			groepsLeden =  GroepenOphalen(groep.getRecordnr());
			
			if (groep.getRecordnr()>0)
			{groep.setLevel(level);groep.setBox("");if (groepsLeden.size()>0)
			{groep.setSubGroups(true);}else{groep.setSubGroups(false);}alleGroepen.add(groep);}
			
			for (int i=0; i<groepsLeden.size(); i++)
			{
			
				bepaalGroepen2(groepsLeden.get(i)); level=level-1;
			}	
		}
	}
	
	/**
	 * Reads the run of children of recordNr starting at the index stored in parents and stops at
	 * the first entry with another parent; a folder without children gives an empty list.
	 */
	private ArrayList<Groep> GroepenOphalen(Integer recordNr)
	{
		ArrayList<Groep> groepslijst = new ArrayList<Groep>();
		
		//deze wordt samengesteld aan de hand van de records:
	    if (parents.containsKey(recordNr))
	    {
	    	int startpositie = parents.get(recordNr);
	    	boolean afgerond = false;
	    	int index = startpositie;
	    	while (!afgerond && index<groups.size())
	    	{
	    		if (groups.get(index).getLevel()==recordNr)
	    		{
	    			groepslijst.add(groups.get(index));
	    		}
	    		else{afgerond = true;}
	    		index = index+1;
	    	}
	    }
		return groepslijst;	
	}
	
	/**
	 * Negative Groep values are raised to 0 and the strike bit is decoded; an unknown id gives an
	 * empty Groep.
	 */
	public Groep getSingleGroup(int recordNr) throws SQLException {

		  String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_GROEP, KEY_COLOR, KEY_DELETED};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_ROW + "=" + recordNr, null, null, null, null);
		  int iRow = c.getColumnIndex(KEY_ROW);
		  int iGrwaarde = c.getColumnIndex(KEY_GROEP);
		  int iKleur = c.getColumnIndex(KEY_COLOR);
		  int iNaam = c.getColumnIndex(KEY_NAME);
		  int iDeleted = c.getColumnIndex(KEY_DELETED);
		  Groep groepLid = new Groep();
		  
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				int actRow = c.getInt(iRow);
				groepLid.setRecordnr(actRow);
				groepLid.setName(c.getString(iNaam));
				groepLid.setColor(c.getInt(iKleur));
				int groepwaarde = c.getInt(iGrwaarde);
				if (groepwaarde < 0)
				{groepwaarde = 0;}
				groepLid.setGroepwaarde(groepwaarde);
				boolean strike = false;
				int deletedCode = c.getInt(iDeleted);
				if (deletedCode < 0) 
				{
					if ((deletedCode & 1) != 0) 
					{
						strike = true;
					}
				}
				groepLid.setStrike(strike);
			}	
			c.close();
	
		
		return groepLid;
	  }	
	
	
	/**
	 * Every live row in the subtree, start included, in depth-first order; deleted rows are not
	 * fetched, so their subtrees are left out too.
	 */
	public ArrayList<Integer> getGroupItemRecords(Integer firstRecord) 
	{
		alleGroepItems = new ArrayList<Integer>();
		bepaalGroepItems(firstRecord);
		return alleGroepItems;
	}
	private void bepaalGroepItems(Integer firstRecord) 
	{
		alleGroepItems.add(firstRecord);
		ArrayList<Integer> subItems = new ArrayList<Integer>();	
		
	    String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_DELETED};
	    Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + firstRecord +  " AND " +KEY_DELETED + "<1", null, null, null, null);
		    int iRows = c.getColumnIndex(KEY_ROW);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				subItems.add(c.getInt(iRows));
			}
			c.close();
		
		for (int i=0; i<subItems.size(); i++)
		{
			bepaalGroepItems(subItems.get(i)); 
		}	
	}

	/**
	 * Like getGroupItemRecords but ordered by Volgorde and without the start itself, which is at
	 * level 1; with strike false, struck rows are left out with their subtrees, and a struck start
	 * gives an empty list.
	 */
	public ArrayList<Integer> getGroupItemRecordsExcludeStriked(Integer firstRecord, Boolean strike) 
	{
		alleGroepItems = new ArrayList<Integer>();

		this.level=0;
		if (strike)
		{
			bepaalGroepItemsExcludeStriked(firstRecord, strike);
		}
		else
		{
			//als de eindgroep gestriked is dan ga daar niet in maar geef meteen terug:
			if (!getStrike(firstRecord)){bepaalGroepItemsExcludeStriked(firstRecord, strike);}
		}
		
		
		return alleGroepItems;
	}
	private void bepaalGroepItemsExcludeStriked(Integer firstRecord, Boolean strike) 
	{
		level=level+1;
		
		if (level!=1){alleGroepItems.add(firstRecord);}
		ArrayList<Integer> subItems = new ArrayList<Integer>();	
	    String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_DELETED};
	    Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + firstRecord +  " AND " +KEY_DELETED + "<1", null, null, null, KEY_VOLGORDE);
		    int iRows = c.getColumnIndex(KEY_ROW);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				subItems.add(c.getInt(iRows));
			}
			c.close();
		
		for (int i=0; i<subItems.size(); i++)
		{
			if (strike)
			{
				bepaalGroepItemsExcludeStriked(subItems.get(i), strike); 
				level=level-1; 
			}
			else
			{
				if (!getStrike(subItems.get(i)))
				{
					bepaalGroepItemsExcludeStriked(subItems.get(i), strike); 
					level=level-1;
				}	
			}
				
		}		
	}
	
	
	/**
	 * The start plus every folder reachable through subfolders with bit 1024, deleted or not.
	 */
	public ArrayList<Integer> getConnectedRekenlijsten(Integer firstRecord) 
	{
		alleGroepItems = new ArrayList<Integer>();
		bepaalConnectedRekenlijsten(firstRecord);
		return alleGroepItems;
	}
	private void bepaalConnectedRekenlijsten(Integer firstRecord) 
	{
		alleGroepItems.add(firstRecord);
		ArrayList<Integer> subItems = new ArrayList<Integer>();	
	    String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_GROEP};
	    Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + firstRecord + " AND "+ KEY_GROEP +   ">0", null, null, null, null);
		    int iRows = c.getColumnIndex(KEY_ROW);
		    int iGrWaard = c.getColumnIndex(KEY_GROEP);
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			{
				int wrd = c.getInt(iGrWaard);
				if ((wrd & 1024) == 1024) 
				{
					subItems.add(c.getInt(iRows));
				}
			}
			c.close();
		
		for (int i=0; i<subItems.size(); i++)
		{
			bepaalConnectedRekenlijsten(subItems.get(i)); 
		}	
	}
	
	/**
	 * Sums Totaal over checked (struck) notes only, descending into struck subfolders that are
	 * calculation lists; unchecked rows and their subtrees add nothing.
	 */
	public double getTotalChecked(int recnr)
	{
		totaal = 0;
		bepaalTotaalChecked(recnr);
		
		return totaal;
	}
	private void bepaalTotaalChecked(int parent)
	{
	    String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_GROEP, KEY_TOTAAL, KEY_DELETED};

			Cursor  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent+ 
					" AND " +KEY_DELETED + "<1", null, null, null, null);
			
			int iRows = c.getColumnIndex(KEY_ROW);
		    int iGr_Waarde = c.getColumnIndex(KEY_GROEP);
			int iTtl = c.getColumnIndex(KEY_TOTAAL);
			int iDeleted = c.getColumnIndex(KEY_DELETED);
	    
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			 {
				int deletedCode = c.getInt(iDeleted);
				boolean strike = false;
				
				if (deletedCode < 0) 
				{
					if ((deletedCode & 1) != 0) 
					{
						strike = true;
					}
				}
				//ga alleen door als de activiteit gevinkt is
				if (strike)
				{
					
					//check ook of het een map betreft. Alleen bij rekenlijst mappen gaan we door:
					int grwrd = c.getInt(iGr_Waarde);
					// Rows with Groep 0 or below, meaning plain notes, pictures and documents, add
					// their Totaal; folders without bit 1024 add nothing.
					if (grwrd > 0)
					{
					    if ((grwrd & 1024) == 1024) 
					    {
					    	bepaalTotaalChecked(c.getInt(iRows));
						}
					}
					else
					{
						totaal = totaal + c.getDouble(iTtl);
					}
				}
				
			   }
		c.close();

	}
	
	/**
	 * With vasteWaarden false each folder's own bits decide: 8192 leaves checked notes out and
	 * 16384 unchecked ones. The recursion always passes false, so with vasteWaarden true only the
	 * top level uses the given checked and unchecked flags.
	 */
	public double getTotalCheckedUnchecked(int recnr, boolean vasteWaarden, boolean checked, boolean unchecked)
	{
		totaal = 0;
		bepaalTotaalCheckedUnchecked(recnr, vasteWaarden, checked, unchecked);
		return totaal;
	}
	private void bepaalTotaalCheckedUnchecked(int parent, boolean vasteWaarden, boolean checked, boolean unchecked)
	{
	    String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_GROEP, KEY_TOTAAL, KEY_DELETED};
	    
		Cursor  c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + parent+ " AND " +KEY_DELETED + "<1", null, null, null, null);
		
		int iRows = c.getColumnIndex(KEY_ROW);
	    int iGr_Waarde = c.getColumnIndex(KEY_GROEP);
	    int iTtl = c.getColumnIndex(KEY_TOTAAL);
		int iDeleted = c.getColumnIndex(KEY_DELETED);

		//zonder vaste waarden bepaalt de map of gecheckte of ongecheckte items worden overgeslagen
		if (!vasteWaarden)
		{
			int map = getGroupValue(parent);
			checked = ((map & 8192) == 8192);
			unchecked = ((map & 16384) == 16384);
		}

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
			 {
				boolean strike;
				int deletedCode = c.getInt(iDeleted);
				if (deletedCode < 0) 
				{
					if ((deletedCode & 1) != 0) 
					{
						strike = true;
					}
					else{
						strike = false;
					}
				}
				else{
					 strike = false;
				}
				
				// A row counts unless its kind is excluded; in a folder with bit 8192 set, checked
				// is true, so a struck note is skipped and an unstruck one counted.
				if ((strike && !checked) || (!strike && !unchecked))
				 {
					//check ook of het een groep betreft
					  int grwrd = c.getInt(iGr_Waarde);
				  	if (grwrd > 0)
					  {
					    if ((grwrd & 1024) == 1024) 
					    {
					    	bepaalTotaalCheckedUnchecked(c.getInt(iRows), false, false, false);
						}
					  }
				  	else
					  {
				  		totaal = totaal + c.getDouble(iTtl);
					  }
				 }
			 }
		c.close();

	}

	/**
	 * Stores a note's own Totaal, which folder totals later add up.
	 */
	public void updateTotal(int rij, double nieuwTotaal)
	{
		ContentValues cVol = new ContentValues();
		cVol.put(KEY_TOTAAL, nieuwTotaal);
		ourDatabase.update(DATABASE_TABLE, cVol, KEY_ROW + "=" + rij, null);

	}
	
	/*
	 * updates the parent value=the mapnumber
	 */
	public void updateParent(Integer firstRecord, int map) throws SQLException {
	  // Moving a note sets Volgorde to 1000, placing it after items with lower numbers in the new
	  // folder until update() renumbers the list.
	  ContentValues cvParent = new ContentValues();
	  cvParent.put(KEY_PARENT, map);
	  cvParent.put(KEY_VOLGORDE, 1000);
	  ourDatabase.update(DATABASE_TABLE, cvParent, KEY_ROW + "=" + firstRecord, null);

	 }
	
public void updateVolgorde(int notitie, int volgorde) {
	  ContentValues cvVld = new ContentValues();
	  cvVld.put(KEY_VOLGORDE, volgorde);
	  ourDatabase.update(DATABASE_TABLE, cvVld, KEY_ROW + "=" + notitie, null);

	 }

	/**
	 * Also used by deleteEntry to park a today-list note's Dagen before the soft delete.
	 */
	public void updateVolgordeToday(long notitie, int volgorde) {
		  ContentValues cvVld = new ContentValues();
		  cvVld.put(KEY_TODAY_VOLGORDE, volgorde);
		  ourDatabase.update(DATABASE_TABLE, cvVld, KEY_ROW + "=" + notitie, null);

		 }
	
	/**
	 * Stores the name in the same text, U+001E, path form as updateEntry for attachments.
	 */
	public void updateName(Integer firstRecord, String name,  Boolean image, Boolean document, String newPath) throws SQLException 
	{
	 ContentValues cvName = new ContentValues();
	 if(!image && !document)
			{
				cvName.put(KEY_NAME, name);
			}
			else
		 		{
		 			cvName.put(KEY_NAME, name+"\u001e"+newPath);
		 		}
		ourDatabase.update(DATABASE_TABLE, cvName, KEY_ROW + "=" + firstRecord, null);
 }

	
	//Restore the backup file
	public Integer restoreItems(ArrayList<String> task, ArrayList<String> peritem, ArrayList<String> numbers, ArrayList<String> contact, String trenner, int dataVersion)  throws SQLException 	{

		// Inserts a parsed backup with the _id values it contains and returns how many lines
		// failed. dataVersion selects the fields: Base64 names above 23, Gewist and Dagen from 4,
		// Totaal from 17, the numbers table above 16, CreatieDatum and the contact table above 26.
		int errors=0;
		ContentValues cv = new ContentValues();
		
		String storagePath = Constants.EXTERNAL_STORAGE_DIRECTORY.toString();
		SharedPreferences settings = ourContext.getSharedPreferences("Preferences", 0);
		boolean sdKaartBeschikbaar = settings.getBoolean("sdKaartAaanwezig", false);
		String sdKaartDirectory=settings.getString("sdCardPath", "");
		String sdPrefix = "";
		
		// sdPrefix replaces the marker XTXPSD in names: the root folder of the configured SD card
		// path when one is set, otherwise a localized label followed by a colon.
		if(sdKaartBeschikbaar)
			{
				if (sdKaartDirectory==null || "".equals(sdKaartDirectory))
				{
					sdPrefix = ourContext.getString(R.string.xset_0350)+": ";
				}
				else
				{
					sdPrefix= Support.getRootOfInnerSdCardFolder(new File(sdKaartDirectory));
				}
			}
			else
			{
				sdPrefix = ourContext.getString(R.string.xset_0350)+": ";
			}
		
		boolean veilig = false;
		//gebruik dataVersion om te testen of base64 is geïmplementeerd:
		if (dataVersion>23)
		{veilig = true;}
		
		for(int i=0; i<task.size(); i++)
			{	String obj = task.get(i);

				// String.split treats trenner as a regular expression, so metacharacters in the
				// separator are read as pattern syntax.
				String str[] = obj.split(trenner);
				try
					{
					 // cv is reused for every line and overwritten key by key; keys a version does
					 // not supply, such as Totaal before 17, are never put.
					 cv.put(KEY_ROW, Integer.parseInt(str[0]));
					 String noted;
					 if (veilig)
					 {
						 byte[] valueDecoded = Base64.decode(str[1],Base64.NO_PADDING | Base64.NO_WRAP);
						 try {
								noted = new String(valueDecoded, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							noted = str[1];
						}
					 }
					 else
					 {noted = str[1];}
					 // Reverses the backup escaping: unit separators become line feeds and XTXPX2
					 // becomes this device's storage path.
					 noted = noted.replace("\37", "\n");//De unit separator vervangen we door een return
					 noted = noted.replace("XTXPX2", storagePath);
					 noted = noted.replace("XTXPSD", sdPrefix);
					 cv.put(KEY_NAME, noted);
					
					 cv.put(KEY_VOLGORDE, Integer.parseInt(str[2]));
					 cv.put(KEY_TODAY, Integer.parseInt(str[3]));
					 cv.put(KEY_PARENT, Integer.parseInt(str[4]));
					 cv.put(KEY_GROEP, Integer.parseInt(str[5]));
					 cv.put(KEY_COLOR, Integer.parseInt(str[6]));
					 cv.put(KEY_TODAY_VOLGORDE, Integer.parseInt(str[7]));
					 if (dataVersion<4)
					 {
						 cv.put(KEY_DELETED, 0);
						 cv.put(KEY_DAYS, 0);
					 }
					 else
					 {
						 cv.put(KEY_DELETED, Integer.parseInt(str[8]));
						 if (dataVersion<17)
						 {
							 cv.put(KEY_DAYS, Integer.parseInt(str[9]));
						 }
						 else
						 {
							 cv.put(KEY_TOTAAL, Double.parseDouble(str[9]));
							 cv.put(KEY_DAYS, Integer.parseInt(str[10]));
						 }
					 }
					 if (dataVersion>26)
					 {
						 cv.put(KEY_DATE, Integer.parseInt(str[11]));
					 }
					 // insert returns -1 without throwing on a taken _id, so such a line is
					 // skipped and not counted in errors.
					 ourDatabase.insert(DATABASE_TABLE, null, cv);
					 }
				catch(NumberFormatException e)
						{
					// A bad number, a short line or an invalid Base64 string counts one error and
					// skips only that line.
					errors= errors+1;
					e.printStackTrace();
					}
				catch(ArrayIndexOutOfBoundsException e)
						{
					errors= errors+1;
					e.printStackTrace();
					}
				catch(IllegalArgumentException e)
						{
					errors= errors+1;
					e.printStackTrace();
					}
				
			}
		
		//De PriLoc tabel:		
		ContentValues cv2 = new ContentValues();
		for(int i=0; i<peritem.size(); i++)
			{	String obj = peritem.get(i);
				String str[] = obj.split(trenner);
				try
					{
					 cv2.put(KEY_ROW, Integer.parseInt(str[0]));
					 cv2.put(KEY_ORDER, Integer.parseInt(str[1]));
					 cv2.put(KEY_ISLOC, Integer.parseInt(str[2]));
					 cv2.put(KEY_ITEMNR, Integer.parseInt(str[3]));
					 cv2.put(KEY_PERLOCNR, Integer.parseInt(str[4]));

					 ourDatabase.insert(DATABASE_TABLE2, null, cv2);
					 }
				catch(NumberFormatException e)
						{
					errors= errors+1;
					e.printStackTrace();
					}
				catch(ArrayIndexOutOfBoundsException e)
						{
					errors= errors+1;
					e.printStackTrace();
					}
				
			}
		
		//De numbers tabel:
		if (dataVersion>16)
		{		
			ContentValues cv3 = new ContentValues();
			for(int i=0; i<numbers.size(); i++)
				{	String obj = numbers.get(i);
					String str[] = obj.split(trenner);
					try
						{
						 cv3.put(KEY_ROWNUMBER, Integer.parseInt(str[0]));
						 cv3.put(KEY_AANTAL, Double.parseDouble(str[1]));
						 cv3.put(KEY_BEDRAG, Double.parseDouble(str[2]));
	
						 ourDatabase.insert(DATABASE_TABLE3, null, cv3);
						 }
					catch(NumberFormatException e)
							{
						errors= errors+1;
						e.printStackTrace();
						}
					catch(ArrayIndexOutOfBoundsException e)
							{
						errors= errors+1;
						e.printStackTrace();
						}
					
				}
		}
		
		//De contacttabel
		if (dataVersion>26)
		{
			ContentValues cv4 = new ContentValues();
			for(int i=0; i<contact.size(); i++)
				{	String obj = contact.get(i);
					String str[] = obj.split(trenner);
					String data = "";
					String datum ="";
					try {
						// Datum and Data are Base64 in the backup; a bad string or short line
						// skips the row with an error, while a failed UTF-8 decode falls back to
						// the raw fields.
						datum = new String(Base64.decode(str[3],Base64.NO_PADDING | Base64.NO_WRAP), "UTF-8");
						data = new String(Base64.decode(str[4],Base64.NO_PADDING | Base64.NO_WRAP),"UTF-8");
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
						datum = str[3];
						data = str[4];
					} catch (ArrayIndexOutOfBoundsException e2) {
						errors= errors+1;
						e2.printStackTrace();
						continue;
					} catch (IllegalArgumentException e2) {
						errors= errors+1;
						e2.printStackTrace();
						continue;
					}

					try
					{
						cv4.put(KEY_C_ROW, Integer.parseInt(str[0]));
						cv4.put(KEY_C_PERLOC, Integer.parseInt(str[1]));
						cv4.put(KEY_C_STATUSCODE, Integer.parseInt(str[2]));
						cv4.put(KEY_C_DATUM, datum);
						// Only Data gets its line feeds back; Datum was not escaped when written.
						cv4.put(KEY_C_DATA, data.replace("\37","\n"));
						cv4.put(KEY_C_EVENT_RECNR, Integer.parseInt(str[5]));


						ourDatabase.insert(DATABASE_TABLE4, null, cv4);
					}
					catch(NumberFormatException e)
					{
						errors= errors+1;
						e.printStackTrace();
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						errors= errors+1;
						e.printStackTrace();
					}

				}
		}
		
		
		return errors;
			
	} 

	//P R I L O
	/*
	 * Bouwt de knop tekst op met de namen van de niet gewiste personen of locaties die bij het item horen
	 */
	public String priloGetPerLocKnopTekst(int itemNr, boolean isloc, boolean ritten) throws SQLException 
	{
				  // isloc true reads links with Locatie 0 and false with Locatie 1, the reverse of
				  // isloc in getPriloItems. Live linked names are joined with ", " in link order;
				  // with none, ritten chooses between two fixed string resources.
				  String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
				  Cursor c;
				  if (isloc)
				  {
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemNr + " AND " + KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
				  }
				  else
				  {
					  c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemNr + " AND " + KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
				  }
				  
				  
				  ArrayList<Integer> dbPerLoc = new ArrayList<Integer>();
				  int iPerLoc = c.getColumnIndex(KEY_PERLOCNR);
					
					for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
					{
					  int recnr = c.getInt(iPerLoc);
					  if(!checkDeleted(recnr))
					  {
					  dbPerLoc.add(recnr);
					  }
				  }
					//doorloop de items en bouw de knop tekst op:
					if (dbPerLoc.size()==0)
					{
						if (ritten)
						{
							knopTekst = ourContext.getString(R.string.algemeen_0034);
			        	 }
			        	 else
			        	 {
			        		 knopTekst = ourContext.getString(R.string.algemeen_0035);
			        	 }					

					}
					for (int j=0; j<dbPerLoc.size(); j++)
					{
					    if (j==0)
					    {knopTekst = getName(dbPerLoc.get(j));}
					    else
					    {knopTekst = knopTekst+", " +getName(dbPerLoc.get(j));}  
					}

					c.close(); 
					return knopTekst;
	}
	
	/*
	 * Geeft de niet gewiste personen of locaties die bij het item horen
	 */
	public ArrayList<Item> priloGetPerLoc(int itemNr, boolean isloc) throws SQLException 
	{
		// Same Locatie mapping as priloGetPerLocKnopTekst, returning full Items of the live linked
		// persons or locations in link order.
		String[] columns = new String[] {KEY_ROW,KEY_ITEMNR,KEY_PERLOCNR, KEY_ISLOC, KEY_ORDER};
		Cursor c;
		if (isloc)
		{
			c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemNr + " AND " + KEY_ISLOC + "=0", null, null, null, KEY_ORDER);
		}
		else
		{
			c = ourDatabase.query(DATABASE_TABLE2, columns, KEY_ITEMNR + "=" + itemNr + " AND " + KEY_ISLOC + "=1", null, null, null, KEY_ORDER);
		}


		ArrayList<Item> result = new ArrayList<Item>();
		int iPerLoc = c.getColumnIndex(KEY_PERLOCNR);

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			int recnr = c.getInt(iPerLoc);
			if(!checkDeleted(recnr))
			{
				Item item = getSingleItem(recnr, false);
				result.add(item);
			}
		}

		c.close();
		return result;
	}
	
	/**
	 * The LIKE clause with doubled quotes and NOCASE narrows rows in SQL; the Java check then
	 * repeats the match on the note text only, so a hit inside an attachment path does not count.
	 * Only non-folder rows directly under parent are searched.
	 */
	public ArrayList<Integer> getProducts(String search, Integer parent)
	{
		String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_PARENT, KEY_GROEP};
		String zoek = search.toLowerCase(Locale.getDefault());
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE '%" + zoek.replaceAll("'", "''") + "%' COLLATE NOCASE AND " + KEY_PARENT + "=" + parent + " AND " + KEY_GROEP + "<1", null, null, null, null);

		int iName = c.getColumnIndex(KEY_NAME);
		int iRow = c.getColumnIndex(KEY_ROW);
		ArrayList<Integer> result = new ArrayList<Integer>();

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
		{
			String naam = c.getString(iName).toLowerCase(Locale.getDefault());
			//alleen de notitie, zonder het pad van een bijlage:
			int len = naam.indexOf("\u001e");
			if (len!=-1)
			{
				naam = naam.substring(0, len);
			}
			if (naam.contains(zoek))
			{
				result.add(c.getInt(iRow));
			}
		}

		c.close();
		return result;
	}
	
	/**
	 * Searches live notes and folders outside person and location trees. For attachments the SQL
	 * match may come from the path alone, so the row is kept only if the note text or the file
	 * name after the last slash contains the search, ignoring case.
	 */
	public ArrayList<Item> getZoekItems(String search)
	{
		  String[] columns = new String[] {KEY_ROW,KEY_NAME,KEY_VOLGORDE, KEY_TODAY,KEY_TODAY_VOLGORDE, KEY_PARENT,KEY_GROEP,KEY_COLOR,KEY_DELETED,KEY_DAYS, KEY_TOTAAL};
		  Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE '%" + search.replaceAll("'", "''") + "%' COLLATE NOCASE AND " +KEY_DELETED + "<1 AND " + KEY_PARENT + ">-1", null, null, null, KEY_VOLGORDE);
		  ArrayList<Item> result = new ArrayList<Item>();
		  int iItemNr = c.getColumnIndex(KEY_ROW);
		  int iParent = c.getColumnIndex(KEY_PARENT);
		  int iToday= c.getColumnIndex(KEY_TODAY);
		  int iGroep = c.getColumnIndex(KEY_GROEP);
		  int iColor = c.getColumnIndex(KEY_COLOR);
		  int iTitle = c.getColumnIndex(KEY_NAME);
		  int iDays = c.getColumnIndex(KEY_DAYS);
		  int iDeleted = c.getColumnIndex(KEY_DELETED);
		  int iTotal = c.getColumnIndex(KEY_TOTAAL);


		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
			Item item = new Item();
			item.setRecordnr(c.getInt(iItemNr));
			item.setParent(c.getInt(iParent));

			if (c.getInt(iToday)>0)
			{
				item.setToday(true);
				laatste3 =c.getInt(iToday)%1000;
				if (laatste3>=500){laatste3=laatste3-500;}
				item.setTime(c.getInt(iToday)-laatste3);      

				hOptie = laatste3-1;
				if (hOptie>0)
				{
					if (hOptie==2){hOptie=100;}
					if (hOptie==3){hOptie=424;}
					if (hOptie==5){hOptie=200;}
					if (hOptie==6){hOptie=202;}
					if (hOptie==10){hOptie=260;}
					if (hOptie==11){hOptie=261;}
					if (hOptie==12){hOptie=264;}
					if (hOptie==21){hOptie=13;
					item.setJaartal(getYearFromContactInfo(item.getRecordnr()));}

					item.setRepeat(hOptie);
				}

			}

			if (c.getInt(iGroep)!=0)
			{
				if (c.getInt(iGroep)>=1)
				{
					item.setGroup(true);

					if ((c.getInt(iGroep)&1024)== 1024)
					{
						item.setRekenlijst(true);
					}
					if ((c.getInt(iGroep)&2048)== 2048)
					{
						item.setValuta(true);
					}
					if ((c.getInt(iGroep)&4096)== 4096)
					{
						item.setDecimalen(true);
					}
				}
				else
				{
					if (c.getInt(iGroep)==-1)
					{
						item.setPicture(true);
					}
					if (c.getInt(iGroep)==-2)
					{
						item.setDocument(true);
					}			
				}
			}

			String naam = c.getString(iTitle);

			//nu alleen de notitie naam laten zien. Detectie is afhankelijk van of de flag of bewaard is, of 
			//via het recordName een afbeelding wordt aangegeven:
			if (item.getPicture()||item.getDocument())
			{
				int len = naam.indexOf("\u001e");
				if (len!=-1)
				{
					item.setName(naam.substring(0, len));
					item.setPath(naam.substring(len+1));
					if (item.getDocument())
					{
						item.setVideo(Support.isVideoFile(item.getPath()));
						if (!item.getVideo())
						{item.setAudio(Support.isAudioFile(item.getPath()));}
					}
				}
				else
				{
					item.setName(naam);
				}

				//Controleer of eventueel nog alleen de inhoud van de filename passend met de zoek string:
				String sfname = "";
				if (item.getPath() != null && !"".equals(item.getPath())) {
					int lastslash = item.getPath().lastIndexOf('/');
					if (lastslash != -1) {
						sfname = item.getPath().substring(lastslash + 1);
					}
				}
				if (!(item.getName().toLowerCase(Locale.getDefault()).contains(search.toLowerCase(Locale.getDefault()))) && !sfname.toLowerCase(Locale.getDefault()).contains(search.toLowerCase(Locale.getDefault())))
				{ continue;}

			}
			else
			{
				item.setName(naam);
			}

			item.setColor(c.getInt(iColor));
			item.setSelected(false);
			item.setDays(c.getInt(iDays));

			if (item.getGroup())
			{
				//nu ook het aantal items tussen haakjes achter de map laten zien:
				item.setAantal(getCountGroup(item.getRecordnr()));
				if (item.getRekenlijst())
				{
					item.setTotal(getTotalCheckedUnchecked(item.getRecordnr(), false, false, false));
				}
			}
			else
			{
				item.setTotal(c.getDouble(iTotal));
			}
			item.setAantalPerLoc(getPriloAantal(item.getRecordnr()));

			//De code voor strike start:
			int intStrike = c.getInt(iDeleted);
			// Strike is decoded here, but no quantity is set.
			if (intStrike < 0) {
				if ((intStrike & 1) != 0) {
					item.setStrike(true);
				}
			}
			
			result.add(item);
		}
		
		c.close();
		return result;
	}
	
/**
 * Collects each listed folder with its live descendant folders into one list; overlapping folders
 * give duplicate entries.
 */
public ArrayList<Integer> getSubFolders(ArrayList<Integer> antecedents)
{
	
	alleGroepItems = new ArrayList<Integer>();
	
	for (int i=0; i<antecedents.size(); i++)
	{
		bepaalGroepenInGroep(antecedents.get(i), false, false);
	}
	return alleGroepItems;
}

/**
 * One folder with its live descendant folders, the folder itself first.
 */
public ArrayList<Integer> getSubFolders(int nr)
{
	alleGroepItems = new ArrayList<Integer>();
	bepaalGroepenInGroep(nr, false, false);
	return alleGroepItems;
}

/**
 * Finds folders with the secured bit 2, deleted ones too when includeDeleted is set; with
 * bepaalSubMappen their subfolder trees are added, and excludeRoot2 leaves out each secured folder
 * itself.
 */
public ArrayList<Integer> getSecuredFolders(boolean bepaalSubMappen, boolean excludeRoot2, boolean includeDeleted)
{
	String[] columns = new String[] {KEY_ROW, KEY_GROEP, KEY_DELETED};
	Cursor c;
	
	if (includeDeleted)
	{
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND Groep&2=2", null, null, null, null); 
	}
	else
	{
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_GROEP + ">0 AND Groep&2=2 AND " + KEY_DELETED + "<1", null, null, null, null); 
	}	

	ArrayList<Integer> result = new ArrayList<Integer>();
	int iItemNr = c.getColumnIndex(KEY_ROW);
	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
	  {
	     result.add(c.getInt(iItemNr));
		}

	c.close();
	//Het levert een array op met mappen die beveiligd zijn met een paswoord.
	//Bij bepaalSubMappen worden ook de submappen van die mappen toegevoegd.

	alleGroepItems = new ArrayList<Integer>();
	if (bepaalSubMappen)
	{
		for (int i=0; i<result.size(); i++)
		{
			// level is reset for each secured folder so that only that folder is at level 1 in
			// bepaalGroepenInGroep.
			level = 0;
			bepaalGroepenInGroep(result.get(i), excludeRoot2, includeDeleted);
		
		}
	}
	else
	{
		alleGroepItems = result;
	}
	return alleGroepItems;
	}

/**
 * level is raised per call and never lowered, so within one run only the first call sees level 1,
 * which is all excludeRoot2 needs. Only folders (Groep above 0) are followed, so notes never enter
 * the list.
 */
private void bepaalGroepenInGroep(Integer nr, boolean excludeRoot2, boolean includeDeleted)
{	
	level = level+1;
	
	//bij excludeRoot2 wordt de beginmap zelf niet toegevoegd
	if (!(excludeRoot2 && level==1))
	{
		alleGroepItems.add(nr);
	}	
	ArrayList<Integer> descendants = new ArrayList<Integer>();
	
	String[] columns = new String[] {KEY_ROW, KEY_PARENT, KEY_DELETED, KEY_GROEP};
	Cursor c;
	if (includeDeleted)
	{
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + nr+  " AND " +KEY_GROEP + ">0", null, null, null, null ); 
	}
	else
	{
		c = ourDatabase.query(DATABASE_TABLE, columns, KEY_PARENT + "=" + nr+  " AND " +KEY_DELETED + "<1 AND "+KEY_GROEP + ">0" , null, null, null, null); 
	}
    
	int iRows = c.getColumnIndex(KEY_ROW);
	
	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) 
		{
			descendants.add(c.getInt(iRows));
		}
	c.close();
	
	for (int i=0; i<descendants.size(); i++)
	{
		//ga door met de submappen
		bepaalGroepenInGroep(descendants.get(i), excludeRoot2, includeDeleted);
	}		
}

/*
 * Een bijlage mag alleen weg als precies max notities naar het pad verwijzen
 */
public boolean bijlageMagWeg(String path, int max)
{
	boolean magWeg = false;

	String[] columns = new String[] {KEY_ROW, KEY_NAME, KEY_DELETED};
	// The path is put inside quotes in the SQL, so a path containing an apostrophe is refused
	// outright and gives false. The count includes deleted rows and any row whose Task contains
	// the path as a substring.
	if (!path.contains("'"))
	{
		Cursor c = ourDatabase.query(DATABASE_TABLE, columns, KEY_NAME + " LIKE '%" + path + "%'", null, null, null, null); 
		
		if (c.getCount()==max)
		{
			magWeg = true;
		}
	
		c.close();
		return magWeg;
	}
	else
	{
		return magWeg;
	}
}

/**
 * Purges soft-deleted image notes outside shopping lists: the image file goes when no other row
 * names it, and the row is then removed for good with deleteEntryReal.
 */
public void removeDeletedPictures()
{
	String[] colPath = new String[] {KEY_ROW, KEY_NAME, KEY_DELETED, KEY_PARENT};
	Cursor cPath = ourDatabase.query(DATABASE_TABLE, colPath, KEY_DELETED + "=1 AND " + KEY_NAME + " LIKE '%/ObvaVik/ObvaVik Images/%'", null, null, null, null);

	int iParentGroup = cPath.getColumnIndex(KEY_PARENT);
	int iRecordNr = cPath.getColumnIndex(KEY_ROW);
	Item item;
	int parentInt;
	int recnr;

	for (cPath.moveToFirst(); !cPath.isAfterLast(); cPath.moveToNext())
	{
		// The parent's group bits decide; rows in shopping lists (bit 16) stay soft-deleted and
		// keep their files.
		parentInt = getGroupValue(cPath.getInt(iParentGroup));
		recnr = cPath.getInt(iRecordNr);
		//items in winkellijsten worden overgeslagen
		if((parentInt & 16)!=16)

		{
			item = getSingleItem(recnr, false);
			if (item.getPicture()) {
				String path = item.getPath();
				//alleen de foto's van dit programma worden verwijderd. Bestanden van andere apps niet
			if (path.contains("ObvaVik/ObvaVik Images") && bijlageMagWeg(path, 1))
				{
					//de file bestaat nu nog op de sd kaart. Die wordt nu opgespoord en verwijderd:
					File file = new File(path);
					if (file.exists()) {
						file.delete();
						//Verwijder ook uit de gallerij
						Support.removePictureFromGallary(ourContext, path);
					}
				}
			}
				// The row is removed even when the file stays because another note still names it.
				deleteEntryReal(recnr);
		}
	}
	cPath.close();
}

/**
 * Same purge as removeDeletedPictures for voice and video recordings, without the gallery step.
 */
public void removeDeletedVoiceEnVideoRecordings()
{
	String[] colPath = new String[] {KEY_ROW, KEY_NAME, KEY_DELETED, KEY_PARENT};
	Cursor cPath = ourDatabase.query(DATABASE_TABLE, colPath, KEY_DELETED + "=1 AND (" + KEY_NAME + " LIKE '%/ObvaVik/ObvaVik Voice recordings%' OR " +KEY_NAME + " LIKE '%ObvaVik/ObvaVik Video recordings/%')", null, null, null, null);

	int iParentGroup = cPath.getColumnIndex(KEY_PARENT);
	int iRecordNr = cPath.getColumnIndex(KEY_ROW);
	Item item;
	int parentInt;
	int recnr;

	for (cPath.moveToFirst(); !cPath.isAfterLast(); cPath.moveToNext())
	{
		parentInt = getGroupValue(cPath.getInt(iParentGroup));
		recnr = cPath.getInt(iRecordNr);
		//items in winkellijsten worden overgeslagen
		if((parentInt & 16)!=16)

		{
			//Het bestand kan op de sdkaart worden weggegooid:
			item = getSingleItem(recnr, false);
			if (item.getDocument())
			{
			String path = item.getPath();
				if ((path.contains("ObvaVik/ObvaVik Voice recordings") || path.contains("ObvaVik/ObvaVik Video recordings")) && bijlageMagWeg(path, 1))
				{
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
				deleteEntryReal(recnr);
		}
	}
	cPath.close();
}

/*
 * Geeft de niet gewiste notities waarvan de naam het pad bevat
 */
public ArrayList<Integer> getNotesWithPath (String path)
{
	// The path is bound as a parameter, so quotes in it need no escaping, though % and _ still act
	// as wildcards; only live rows are returned.
	String[] colPath = new String[] {KEY_ROW, KEY_NAME, KEY_DELETED};
	ArrayList<Integer> result = new ArrayList<Integer>();
	
	Cursor cPath = ourDatabase.query(DATABASE_TABLE, colPath, KEY_NAME + " LIKE ? AND "+ KEY_DELETED + "<1", new String[] {"%" + path + "%"}, null, null, null);

	int iRecordNr = cPath.getColumnIndex(KEY_ROW);

	for (cPath.moveToFirst(); !cPath.isAfterLast(); cPath.moveToNext())
	{
		result.add(cPath.getInt(iRecordNr));
	}
	cPath.close();
	return result;
	
}
}
