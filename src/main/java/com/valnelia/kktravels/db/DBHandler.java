/*
 * Creates or opens KKTravels.db at version 1 through SQLiteOpenHelper; onCreate and onUpgrade run
 * nothing, so neither a first open nor a version change adds tables.
 */
package com.valnelia.kktravels.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. The screens open it, and no table is used yet.
 */
public class DBHandler extends SQLiteOpenHelper {

    public DBHandler(Context context) {
        super(context, "KKTravels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
