/*
 * Wraps the SQLite database from SQLiteHelper for the emails table, whose EMAIL_SUGGEST column
 * holds remembered login addresses. open must be called before any other method and close
 * afterwards. Callers own the returned cursors and must close them.
 */
package com.melvetor.appointment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DBAdapter {
	private SQLiteDatabase db;
	private Context context;
	private SQLiteHelper helper;

	public DBAdapter(Context context) {
		this.context = context;

	}

	public DBAdapter open() throws SQLException {
		helper = new SQLiteHelper(context);
		db = helper.getWritableDatabase();

		return this;

	}

	public void close() {
		db.close();
		helper.close();
	}

	public void saveToDB(String email) {

		ContentValues values = new ContentValues();
		values.put("EMAIL_SUGGEST", email);
		db.insert("emails", null, values);

	}

	public Cursor getEmailSuggestion() {
		Cursor cursor;
		String query = "SELECT * FROM emails";
		cursor = db.rawQuery(query, null);
		return cursor;

	}

	public Cursor checkEmail(String email) {
		Cursor cursor;
		String query = "SELECT * FROM emails WHERE EMAIL_SUGGEST=?;";
		// The address is bound as a query argument rather than spliced into the SQL text.
		cursor = db.rawQuery(query, new String[] { String.valueOf(email) });
		return cursor;

	}

}
