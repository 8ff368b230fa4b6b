/*
 * Manages the app's SQLite schema outside the normal helper callbacks. onCreate and onUpgrade do
 * nothing, so a caller must run createTables on an open database. createTables checks
 * sqlite_master for each of the five names in tables and builds any missing one from a SQL script
 * in the assets schema folder. It then creates the generating table directly if it is absent.
 */
package com.fenrivel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DataBaseClientHelper extends SQLiteOpenHelper {
    // DDL SQL文件
    private String[] tables = {"area", "country", "province", "city", "county"};
    /**
     * Needed to open asset files; set in the constructor.
     */
    private Context mContext = null;

    public DataBaseClientHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void executeAssetsSQL(SQLiteDatabase db, String fileName) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open("schema/" + fileName), "GB2312"));
            System.out.println("路径:schema/" + fileName);
            // do reading, usually loop until end of file reading
            String sql = "";
            String line = reader.readLine();
            while (line != null) {
                //过滤掉 /* */
                if (line.trim().indexOf("/*") >= 0 && line.trim().indexOf("*/") > 0) {
                    String linei = line.substring(0, line.indexOf("/*"));
                    String linej = line.substring(line.indexOf("*/") + 2, line.length());
                    line = linei + linej;
                }
                sql += line;
                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.replace(";", ""));
                    sql = "";
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            Log.e("db-error", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("db-error", e.toString());
                }
            }
        }
    }

    /**
     * 创建系统表
     *
     * @param db
     */
    public void createTables(SQLiteDatabase db) {
        // Tables that already exist are skipped, so the method can run again without rerunning
        // their scripts.
        for (int i = 0; i < tables.length; ++i) {
            if (!isTableExist(db, tables[i])) {
                executeAssetsSQL(db, tables[i] + ".sql");
            }
        }
        if (!isTableExist(db, "generating")) {
            db.execSQL("create table generating(countryid, provinceid, cityid, countyid, generating, date)");
        }
    }

    /**
     * 判断table是否存在
     *
     * @param db
     * @param tabName
     * @return
     */
    public boolean isTableExist(SQLiteDatabase db, String tabName) {
        // The table name is bound as a parameter, and the finally block closes the cursor on every
        // path.
        Cursor cursor = db.rawQuery(
                "select count(*) as count from sqlite_master where type ='table' and name = ?",
                new String[]{String.valueOf(tabName)});
        try {
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
