package com.elviren.learnchinese;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

/************************************************************************************
 *                                  ZipDataBaseHelper                               *
 ************************************************************************************/
class ZipDataBaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase myDataBase;
    private final Context myContext;
    private final static String HELPER_TAG = "HELPER_TAG";

    /*
     * DATABASE_NAME is the database file name, also used for the copy in assets.
     */
    private static final String DATABASE_NAME = "chinese_database.db";
    /**
     * Static, and reset by every constructor. Every method builds the file path from it, so a
     * helper must be constructed before any call.
     */
    private static String DATABASE_PATH;
    private static final int DATABASE_VERSION = 2;

    ZipDataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
        DATABASE_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    /**
     * A newer version is handled by deleting the file, not by migrating it; createDatabase then
     * copies a fresh one from assets.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion > oldVersion) {
            Log.v(HELPER_TAG, "Database version is higher than old.");
            db_delete();
        }
    }

    /* *** -----------------------------------------------------------------------------
     * Creates a empty database on the system and rewrites it with your own database.
        * *** -----------------------------------------------------------------------------*/
    void createDatabase() throws IOException {
        // The stored version comes from the App_Information table, not from SQLite's own version.
        // When it is lower than DATABASE_VERSION the file is deleted, and the second existence
        // check below recopies it.
        if (isDatabaseExists()) {
            Log.v(HELPER_TAG, "Database exists");
            int oldV = getVersionNumber();
            int newV = DATABASE_VERSION;
            onUpgrade(myDataBase, oldV, newV);
        }
        boolean dbExist = isDatabaseExists();
        if (!dbExist) {
            //By Calling this method, and empty database will be created into the default system path
            getReadableDatabase();
            try {
                close();
                copyDataBase();
            } catch (IOException e) {
                // A failed copy surfaces as an Error, so callers catching IOException do not see
                // it.
                throw new Error("Error copying database");
            }
        }
    }

    /*
     * Check if the database already exist to avoid re-copying the file each time you open the application.
        * @return true if it exists, false if it doesn't
        */
    boolean isDatabaseExists() {
        String ThisPath = DATABASE_PATH + DATABASE_NAME;
        boolean fileExists = false;
        try {
            File f = new File(ThisPath);
            fileExists = f.exists();
        } catch (SQLiteException e) {
            String message = e.getMessage();
            Objects.requireNonNull(message);
            Log.v(HELPER_TAG, message);
        }
        return fileExists;
    }

    /*
     * Copies your database from your local assets folder to the just created empty database in the system folder, from where it can be accessed and handled. This is done by transferring byte stream.
        */
    private void copyDataBase() throws IOException {
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);
        // Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the input to the output
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) myOutput.write(buffer, 0, length);
        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /*
     * Delete the database, forces upgrade.
        */
    private void db_delete() {
        File path = new File(DATABASE_PATH + DATABASE_NAME);
        if (path.exists()) {
            if (path.delete()) Log.v(HELPER_TAG, "Database Deleted");
        }
    }

    /**
     * Every query opens the file read-write itself and pairs the open with closeDataBase.
     */
    private void openDatabase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private synchronized void closeDataBase() throws SQLException {
        if (myDataBase != null) myDataBase.close();
        // Also closes any database the helper itself opened, such as the one from
        // getReadableDatabase.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    private int getVersionNumber() {
        openDatabase();
        // Expects at least one row. The result of moveToFirst is not checked, so an empty table
        // makes getInt throw.
        Cursor cursor = myDataBase.rawQuery("Select version_number from App_Information", null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        closeDataBase();
        return value;
    }

    ArrayList<String> getData(String table, String column){
        ArrayList<String> newArray =  new ArrayList<>();
        String ThisPath = DATABASE_PATH + DATABASE_NAME;
        File d = new File(ThisPath);
        if(d.exists()) {
            openDatabase();
            // Identifiers cannot be bound as parameters, so table and column go into the SQL
            // exactly as given.
            Cursor cursor = myDataBase.rawQuery("Select " + column + " from " + table, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                newArray.add(cursor.getString(cursor.getColumnIndex(column)));
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else newArray.add(myContext.getString(R.string.base_data));
        return newArray;
    }

    /**
     * Selects every column but returns only the named one, in the order the rows come back.
     */
    ArrayList<String> getFullData(String table, String column){
        ArrayList<String> newArray =  new ArrayList<>();
        String ThisPath = DATABASE_PATH + DATABASE_NAME;
        File d = new File(ThisPath);
        if(d.exists()) {
            openDatabase();
            Cursor cursor = myDataBase.rawQuery("Select * from " + table, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                newArray.add(cursor.getString(cursor.getColumnIndex(column)));
                cursor.moveToNext();
            }
            cursor.close();
            closeDataBase();
        } else newArray.add(myContext.getString(R.string.base_data));
        return newArray;
    }

    /**
     * Returns the column from the first matching row. No match leaves the cursor empty, so
     * getString throws.
     */
    String getOne(String table, String column, String conditionA, String conditionB){
        String newCase;
        String ThisPath = DATABASE_PATH + DATABASE_NAME;
        File d = new File(ThisPath);
        if(d.exists()) {
            openDatabase();
            // Only conditionB is bound; conditionA is placed into the SQL as given.
            Cursor cursor = myDataBase.rawQuery("Select " + column + " from " + table + " where " + conditionA + "= ?", new String[]{conditionB});
            cursor.moveToFirst();
            newCase = cursor.getString(cursor.getColumnIndex(column));
            cursor.close();
            closeDataBase();
        } else newCase = myContext.getString(R.string.base_data);
        return newCase;
    }
}
