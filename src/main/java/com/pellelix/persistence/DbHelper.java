/*
 * Stores and reads two local SQLite tables: saved Advertise records ("favoritos") and search
 * entries ("consultas"). The nested DbOpenHelper creates both tables from its CREATE statements
 * and rebuilds them when the schema version rises. Each public data method calls open(), runs one
 * insert, query or delete on the shared db field, closes any cursor and calls close() before
 * returning, so no connection stays open between calls. Rows are read back through fixed column
 * indexes that must match the column order of the CREATE statements. Favorites also take their
 * country from a SharedPreferences file opened in the constructor.
 */
package com.pellelix.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellelix.pojos.Advertise;
import com.pellelix.pojos.Consulta;

import java.util.ArrayList;
import java.util.List;

public class DbHelper
{
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * which drops both tables and deletes every saved favorite and search entry.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "PelleLixDatabase.db";
	private static final String FAVORITOS_TABLE = "favoritos";
	private static final String CONSULTAS_TABLE = "consultas";
	
	/**
	 * Column names used as ContentValues keys and in WHERE clauses; each must match a column in
	 * DATABASE_CREATE_FAVORITOS.
	 */
	public static final String FAVORITO_PRIMARY_KEY = "_id";
	public static final String FAVORITO_PA_ID = "idpa";
	public static final String FAVORITO_NAME = "name";
	public static final String FAVORITO_LATITUD = "latitud";
	public static final String FAVORITO_LONGITUD = "longitud";
	public static final String FAVORITO_EMAIL = "email";
	public static final String FAVORITO_WEB = "web";
	public static final String FAVORITO_LEMA = "lema";
	public static final String FAVORITO_LOGO = "logo";
	public static final String FAVORITO_LLAME_GRATIS = "llame_gratis";
	public static final String FAVORITO_FOTOS = "fotos";
	public static final String FAVORITO_DIRECCION = "direccion";
	public static final String FAVORITO_MAIN_PHONE = "main_phone";
	public static final String FAVORITO_SECUNDARY_PHONE = "secundary_phone";
	public static final String FAVORITO_DOMICILIOS_PHONE = "domicilios_phone";
	public static final String FAVORITO_RATING = "rating";
	public static final String FAVORITO_ALLPHONES = "allphones";
	public static final String FAVORITO_CITY = "city";
	public static final String FAVORITO_COUNTRY = "country";
	public static final String FAVORITO_COMP_ID_ADVERTISE = "comp_id_advertise";
	
	/**
	 * Positions of the favoritos columns in the order the CREATE statement declares them. The
	 * queries pass a null projection, so the cursor returns every column in table order and these
	 * indexes select them. Adding or reordering a column in the CREATE text means renumbering
	 * here.
	 */
	public static final int FAVORITO_ID_COLUMN = 0;
	public static final int FAVORITO_PA_ID_COLUMN = 1;
	public static final int FAVORITO_NAME_COLUMN =2;
	public static final int FAVORITO_LATITUD_COLUMN = 3;
	public static final int FAVORITO_LONGITUD_COLUMN = 4;
	public static final int FAVORITO_EMAIL_COLUMN = 5;
	public static final int FAVORITO_WEB_COLUMN = 6;
	public static final int FAVORITO_LEMA_COLUMN = 7;
	public static final int FAVORITO_LOGO_COLUMN = 8;
	public static final int FAVORITO_LLAME_GRATIS_COLUMN = 9;
	public static final int FAVORITO_FOTOS_COLUMN = 10;
	public static final int FAVORITO_DIRECCION_COLUMN = 11;
	public static final int FAVORITO_MAIN_PHONE_COLUMN = 12;
	public static final int FAVORITO_SECUNDARY_PHONE_COLUMN = 13;
	public static final int FAVORITO_DOMICILIOS_PHONE_COLUMN = 14;
	public static final int FAVORITO_RATING_COLUMN = 15;
	public static final int FAVORITO_ALLPHONES_COLUMN = 16;
	public static final int FAVORITO_CITY_COLUMN = 17;
	public static final int FAVORITO_COUNTRY_COLUMN = 18;
	public static final int FAVORITO_COMP_ID_ADVERTISE_COLUMN = 19;
	
	/**
	 * Column names for the consultas table. The latitud and longitud names are the same strings
	 * the favoritos table uses, but each query names its own table.
	 */
	public static final String CONSULTA_PRIMARY_KEY = "_id";
	public static final String CONSULTA_CIUDAD = "ciudad";
	public static final String CONSULTA_CRITERIO = "criterio";
	public static final String CONSULTA_PAIS = "pais";
	public static final String CONSULTA_LATITUD = "latitud";
	public static final String CONSULTA_LONGITUD = "longitud";
	
	/**
	 * Cursor positions for consultas rows, in the order DATABASE_CREATE_CONSULTAS declares its
	 * columns.
	 */
	public static final int CONSULTA_ID_COLUMN = 0;
	public static final int CONSULTA_CIUDAD_COLUMN = 1;
	public static final int CONSULTA_CRITERIO_COLUMN = 2;
	public static final int CONSULTA_PAIS_COLUMN = 3;
	public static final int CONSULTA_LATITUD_COLUMN = 4;
	public static final int CONSULTA_LONGITUD_COLUMN = 5;

	
	/**
	 * Creates the schema the first time the database file is opened and rebuilds it when
	 * DATABASE_VERSION rises.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper
	{
		/**
		 * Every column apart from _id is declared text not null. An insert whose ContentValues
		 * holds null for any of them is rejected, and db.insert then returns -1.
		 */
		private static final String DATABASE_CREATE_FAVORITOS = "create table favoritos (_id integer primary key " +
															"autoincrement, idpa text not null,name text not null," +
															"latitud text not null,longitud text not null," +
															"email text not null,web text not null," +
															"lema text not null,logo text not null," +
															"llame_gratis text not null,fotos text not null," +
															"direccion text not null,main_phone text not null," +
															"secundary_phone text not null," +
															"domicilios_phone text not null," +
															"rating text not null," +
															"allphones text not null," +
															"city text not null," +
															"country text not null," +
															"comp_id_advertise text not null)";
		/**
		 * _id is autoincrement, so each new row's id is larger than any earlier one. getConsultas
		 * relies on this to list entries newest first.
		 */
		private static final String DATABASE_CREATE_CONSULTAS = "create table consultas (_id integer primary key autoincrement, " +
															"ciudad text not null,criterio text not null,pais text not null," +
															"latitud text not null,longitud text not null);";
		
		public DbOpenHelper(Context contexto, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(contexto, name, factory, version);
		}

		/**
		 * Runs only when the database file does not exist yet. It creates both tables inside the
		 * transaction that SQLiteOpenHelper opens for this callback.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE_FAVORITOS);
			db.execSQL(DATABASE_CREATE_CONSULTAS);
		}

		/**
		 * Makes no attempt to migrate: both tables and all their rows are dropped, then recreated
		 * empty through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) 
		{
			db.execSQL("drop table " + FAVORITOS_TABLE);
			db.execSQL("drop table " + CONSULTAS_TABLE);
			onCreate(db);
		}
	}
	
	/**
	 * Null until open() first runs. Every data method calls open() itself, so this field points to
	 * a live connection only while one of those methods is running.
	 */
	private final Context context;
	private DbOpenHelper dbOpenHelper;
    private SQLiteDatabase db;
    /**
     * Supplies the "pais" value that addFavorito stores in each new favorite's country column.
     */
    SharedPreferences preferences;
	
	/**
	 * Only builds the helper; no database file is opened or created until open() is called.
	 */
	public DbHelper(Context contexto)
	{
		context = contexto;
		preferences = context.getSharedPreferences("preferencias_publicar.com", Context.MODE_PRIVATE);
		dbOpenHelper = new DbOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * Tries a writable connection first. If that throws SQLiteException it falls back to a
	 * read-only one, and a read-only connection makes the insert and delete methods fail.
	 */
	public void open() throws SQLiteException
	{
		try
		{
            db = dbOpenHelper.getWritableDatabase();
        }
        catch(SQLiteException ex)
        {
            db = dbOpenHelper.getReadableDatabase();
        }
	}
	
	/**
	 * Closes the current connection. Calling it before open() has ever run dereferences a null db.
	 */
	public void close(){db.close();}
	
	/**
	 * Copies the Advertise fields into one favoritos row and returns the new row id, or -1 if the
	 * insert fails, for example when a getter returns null for a not-null column.
	 */
	public long addFavorito(Advertise favorito)
	{
        ContentValues values = new ContentValues();
		
        values.put(FAVORITO_PA_ID,favorito.getId());
		values.put(FAVORITO_NAME, favorito.getCommercialName());
		values.put(FAVORITO_LATITUD, favorito.getLatitud());
		values.put(FAVORITO_LONGITUD, favorito.getLongitud());
		values.put(FAVORITO_EMAIL, favorito.getEmail());
		values.put(FAVORITO_WEB, favorito.getWeb());
		values.put(FAVORITO_LEMA, favorito.getLema());
		values.put(FAVORITO_LOGO, favorito.getLogo());
		values.put(FAVORITO_LLAME_GRATIS, favorito.getLlameGratis());
		values.put(FAVORITO_FOTOS, favorito.getFotos());
		values.put(FAVORITO_DIRECCION, favorito.getDireccion());
		values.put(FAVORITO_MAIN_PHONE, favorito.getMainPhone());
		values.put(FAVORITO_SECUNDARY_PHONE, favorito.getSecundaryPhone());
		values.put(FAVORITO_DOMICILIOS_PHONE, favorito.getDomicilioPhone());
		values.put(FAVORITO_RATING, favorito.getRaiting());
		values.put(FAVORITO_CITY, favorito.getCityName());
		// Joins the phone list with ";" between entries and none after the last. For example
		// ["111","222"] becomes "111;222" and ["111"] becomes "111"; an empty list gives "".
		String allphones = "";
		for(int i=0; i<favorito.getTotalPhones().size();i++)
		{
			allphones += favorito.getTotalPhones().get(i);
			if(i+1 != favorito.getTotalPhones().size())
				allphones += ";";
		}
		values.put(FAVORITO_ALLPHONES, allphones);
		// The country comes from the saved "pais" preference, not from the Advertise object. When
		// that key is absent the default "1" is stored.
		values.put(FAVORITO_COUNTRY, preferences.getString("pais", "1"));
		values.put(FAVORITO_COMP_ID_ADVERTISE, favorito.getCompId());
        
        // The connection is opened only after the values are built and is closed right after the
        // insert.
        open();
        long resultado = db.insert(FAVORITOS_TABLE, null, values);
        close();
        
        return resultado;
	}
	
	/**
	 * Looks up a favorite by its idpa value, not by the _id primary key. Only the first matching
	 * row is read, and null is returned when nothing matches. Both branches close the cursor
	 * before the connection.
	 */
	public Advertise getFavorito(String id)
	{
		Advertise favorito = null;
		
		open();
        Cursor cursor = db.query(true, FAVORITOS_TABLE, 
                                 null,
                                 FAVORITO_PA_ID + "=?", 
                                 new String[]{String.valueOf(id)}, null, null, null, null);
        
        if(cursor.moveToFirst())
        {
            favorito = new Advertise();
            favorito.setId(cursor.getString(FAVORITO_PA_ID_COLUMN));
            favorito.setCommercialName(cursor.getString(FAVORITO_NAME_COLUMN));
            favorito.setLatitud(cursor.getString(FAVORITO_LATITUD_COLUMN));
            favorito.setLongitud(cursor.getString(FAVORITO_LONGITUD_COLUMN));
            favorito.setEmail(cursor.getString(FAVORITO_EMAIL_COLUMN));
            favorito.setWeb(cursor.getString(FAVORITO_WEB_COLUMN));
            favorito.setLema(cursor.getString(FAVORITO_LEMA_COLUMN));
            favorito.setLogo(cursor.getString(FAVORITO_LOGO_COLUMN));
            favorito.setLlameGratis(cursor.getString(FAVORITO_LLAME_GRATIS_COLUMN));
            favorito.setFotos(cursor.getString(FAVORITO_FOTOS_COLUMN));
            favorito.setDireccion(cursor.getString(FAVORITO_DIRECCION_COLUMN));
            favorito.setMainPhone(cursor.getString(FAVORITO_MAIN_PHONE_COLUMN));
            favorito.setSecundaryPhone(cursor.getString(FAVORITO_SECUNDARY_PHONE_COLUMN));
            favorito.setDomicilioPhone(cursor.getString(FAVORITO_DOMICILIOS_PHONE_COLUMN));
            favorito.setRaiting(cursor.getString(FAVORITO_RATING_COLUMN));
            favorito.setCityName(cursor.getString(FAVORITO_CITY_COLUMN));
            // Reverses the join done in addFavorito. "111;222" gives ["111","222"], while a stored
            // "" gives a one-element list holding an empty string, not an empty list.
            String allphones[] = cursor.getString(FAVORITO_ALLPHONES_COLUMN).split(";");
            List<String> todosLosTelefonos = new ArrayList<String>();
            for(int i=0; i<allphones.length; i++)
            	todosLosTelefonos.add(allphones[i]);
            favorito.setTotalPhones(todosLosTelefonos);
            favorito.setCountryId(cursor.getString(FAVORITO_COUNTRY_COLUMN));
            favorito.setCompId(cursor.getString(FAVORITO_COMP_ID_ADVERTISE_COLUMN));
            cursor.close();
		    close();
		}
		
        else
        {
        	cursor.close();
            close();
        }
        return favorito;
	}
	
	/**
	 * Deletes every favorite whose idpa equals the argument and reports true when at least one row
	 * was removed.
	 */
	public boolean deleteFavorito(String id)
	{
        open();
        int itemEliminados = db.delete(FAVORITOS_TABLE, 
                                       FAVORITO_PA_ID + "=?", 
                                       new String[]{String.valueOf(id)});
        close();
        return itemEliminados > 0;
	}
	
	/**
	 * Reads every favorite row into new Advertise objects, rebuilt the same way as in getFavorito.
	 * No ORDER BY is given, so the order is whatever SQLite returns. Returns null, not an empty
	 * list, when the table has no rows, so callers must check for null.
	 */
	public ArrayList<Advertise> getFavoritos(SharedPreferences miFavorito)
	{
		
		 ArrayList<Advertise> favoritos = null;
		 
		 open();
         Cursor cursor = db.query(FAVORITOS_TABLE, 
                                  null, null, null, null, null, null);
         
         if(cursor.moveToFirst())
         {
        	 favoritos = new ArrayList<Advertise>();
        	 favoritos.clear();
        	 do
        	 {
        		 Advertise favorito = new Advertise();
            	 favorito.setId(cursor.getString(FAVORITO_PA_ID_COLUMN));
            	 favorito.setCommercialName(cursor.getString(FAVORITO_NAME_COLUMN));
            	 favorito.setLatitud(cursor.getString(FAVORITO_LATITUD_COLUMN));
            	 favorito.setLongitud(cursor.getString(FAVORITO_LONGITUD_COLUMN));
            	 favorito.setEmail(cursor.getString(FAVORITO_EMAIL_COLUMN));
            	 favorito.setWeb(cursor.getString(FAVORITO_WEB_COLUMN));
            	 favorito.setLema(cursor.getString(FAVORITO_LEMA_COLUMN));
            	 favorito.setLogo(cursor.getString(FAVORITO_LOGO_COLUMN));
            	 favorito.setLlameGratis(cursor.getString(FAVORITO_LLAME_GRATIS_COLUMN));
            	 favorito.setFotos(cursor.getString(FAVORITO_FOTOS_COLUMN));
            	 favorito.setDireccion(cursor.getString(FAVORITO_DIRECCION_COLUMN));
            	 favorito.setMainPhone(cursor.getString(FAVORITO_MAIN_PHONE_COLUMN));
            	 favorito.setSecundaryPhone(cursor.getString(FAVORITO_SECUNDARY_PHONE_COLUMN));
            	 favorito.setDomicilioPhone(cursor.getString(FAVORITO_DOMICILIOS_PHONE_COLUMN));
            	 favorito.setRaiting(cursor.getString(FAVORITO_RATING_COLUMN));
            	 favorito.setCityName(cursor.getString(FAVORITO_CITY_COLUMN));
            	 String allphones[] = cursor.getString(FAVORITO_ALLPHONES_COLUMN).split(";");
            	 List<String> todosLosTelefonos = new ArrayList<String>();
            	 for(int i=0; i<allphones.length; i++)
            		 todosLosTelefonos.add(allphones[i]);
            	 favorito.setTotalPhones(todosLosTelefonos);
            	 favorito.setCountryId(cursor.getString(FAVORITO_COUNTRY_COLUMN));
            	 favorito.setCompId(cursor.getString(FAVORITO_COMP_ID_ADVERTISE_COLUMN));
            	favoritos.add(favorito);
        	 }
        	 while(cursor.moveToNext());
        	 cursor.close();
             close();
         }
         else
         {
        	 cursor.close();
             close();
         }
         
         return favoritos;
	}
	
	/**
	 * Inserts one search entry and returns its new _id, or -1 if the insert fails. Duplicates are
	 * not rejected here; getSimilar is the separate check for an existing entry.
	 */
	public long addConsulta(Consulta consulta)
	{
        ContentValues values = new ContentValues();
        values.put(CONSULTA_CIUDAD, consulta.getCiudad());
		values.put(CONSULTA_CRITERIO, consulta.getCriterio());
		values.put(CONSULTA_PAIS, consulta.getPais());
		values.put(CONSULTA_LATITUD, consulta.getLatitud());
		values.put(CONSULTA_LONGITUD, consulta.getLongitud());
        
        open();
        long resultado = db.insert(CONSULTAS_TABLE, null, values);
        close();
        
        return resultado;
	}
	
	/**
	 * Looks up a search entry by _id. The id on the returned Consulta is set from the argument
	 * rather than read from the cursor. Returns null when no row matches.
	 */
	public Consulta getConsulta(String id)
	{
		Consulta consulta = null;
		
		open();
        Cursor cursor = db.query(true, CONSULTAS_TABLE, 
                                 null,
                                 CONSULTA_PRIMARY_KEY + "=?", 
                                 new String[]{String.valueOf(id)}, null, null, null, null);
        
        if(cursor.moveToFirst())
        {
            consulta = new Consulta();
            consulta.setId(id);
            consulta.setCiudad(cursor.getString(CONSULTA_CIUDAD_COLUMN));
            consulta.setCriterio(cursor.getString(CONSULTA_CRITERIO_COLUMN));
            consulta.setPais(cursor.getString(CONSULTA_PAIS_COLUMN));
            consulta.setLatitud(cursor.getString(CONSULTA_LATITUD_COLUMN));
            consulta.setLongitud(cursor.getString(CONSULTA_LONGITUD_COLUMN));
            cursor.close();
		    close();
		}
		
        else
        {
        	cursor.close();
            close();
        }
        return consulta;
	}
	
	//Indica si ya existe una consulta con el mismo criterio y ciudad.
	public boolean getSimilar(String criterio, String ciudad)
	{
        open();
        
        Cursor cursor = db.query(true, CONSULTAS_TABLE, 
                                 null,
                                 CONSULTA_CRITERIO + "=? AND " + 
                                 CONSULTA_CIUDAD + "=?", 
                                 new String[]{String.valueOf(criterio), String.valueOf(ciudad)}, null, null, null, null);
		
        if(cursor.moveToFirst())
        {
        	close();
        	cursor.close();
        	return true;
        }
        else
        {
        	close();
        	cursor.close();
        	return false;
        }
	}
	
	/**
	 * Removes the entry with the given _id and reports whether a row was deleted; an unknown id
	 * gives false.
	 */
	public boolean deleteConsulta(String id)
	{
        open();
        int itemEliminados = db.delete(CONSULTAS_TABLE, 
                                       CONSULTA_PRIMARY_KEY + "=?", 
                                       new String[]{String.valueOf(id)});
        close();
        return itemEliminados > 0;
	}
	
	/**
	 * A null WHERE clause deletes every row in consultas. The favoritos table is left untouched,
	 * and no count is returned.
	 */
	public void clearHistorial()
	{
		open();
		db.delete(CONSULTAS_TABLE, null, null);
		close();
	}
	
	/**
	 * Lists the rows of consultas, sorted by _id descending so the most recently inserted entry
	 * comes first. Returns null, not an empty list, when the table is empty.
	 */
	public ArrayList<Consulta> getConsultas(String pais)
	{
		 ArrayList<Consulta> consultas = null;
		 
		 open();
         Cursor cursor = db.query(CONSULTAS_TABLE, 
                                  null, null, null, null, null, CONSULTA_PRIMARY_KEY +" DESC", null);
         
         if(cursor.moveToFirst())
         {
        	 consultas = new ArrayList<Consulta>();
        	 consultas.clear();
        	 do
        	 {
        		 Consulta consulta = new Consulta();
            	 // Unlike getConsulta, the id here is read from the cursor's _id column, so each
            	 // Consulta carries its own row's key.
            	 consulta.setId(cursor.getString(CONSULTA_ID_COLUMN));
            	 consulta.setCiudad(cursor.getString(CONSULTA_CIUDAD_COLUMN));
            	 consulta.setCriterio(cursor.getString(CONSULTA_CRITERIO_COLUMN));
            	 consulta.setPais(cursor.getString(CONSULTA_PAIS_COLUMN));
            	 consulta.setLatitud(cursor.getString(CONSULTA_LATITUD_COLUMN));
            	 consulta.setLongitud(cursor.getString(CONSULTA_LONGITUD_COLUMN));
            	consultas.add(consulta);
        	 }
        	 while(cursor.moveToNext());
        	 cursor.close();
             close();
         }
         else
         {
        	 cursor.close();
             close();
         }
         
         return consultas;
	}
}
