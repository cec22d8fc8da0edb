/*
 * Opens the database inanming.db at version 1 and runs SQL text passed in from the page. The
 * helper defines no schema, and onCreate and onUpgrade do nothing. Each public method opens the
 * database, runs one statement and closes the database in finally, so no handle stays open between
 * calls. Writes report success as a boolean. Queries become a JSON array string, with value
 * converting each column by its storage type. isTableExist looks the name up in sqlite_master as a
 * bound argument.
 */
package com.velriria.inanming.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.velriria.inanming.utils.DebugFlags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用自己的数据库，执行页面（JS）传过来的SQL语句
 */
public class UserEx extends SQLiteOpenHelper {
    private static final String DB_NAME = "inanming.db";

    public UserEx(Context context) {
        // Passes a null cursor factory. Raising the version number would only call the empty
        // onUpgrade, so no table is migrated.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //表由页面通过SQL自己创建
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 执行建表、删除、插入、更新语句，SQL有误时返回false
     */
    public boolean execSQL_create_del_add_update(String sql) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Any failure, including an SQLException for bad SQL, is logged and turned into false.
            // The database is closed in finally in both cases.
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            DebugFlags.logE("执行sql出错：" + e.getMessage());
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * 执行查询语句，结果为JSON数组，每行是一个 列名->值 的对象；SQL有误时返回"[]"
     */
    public String QueryDB(String sql) {
        JSONArray rows = new JSONArray();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Passes no selection arguments, so the page's SQL runs exactly as written.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // JSONObject.put replaces an existing key, so for duplicate column names, as
                    // in SELECT a, a, only the last column's value remains.
                    row.put(cursor.getColumnName(i), value(cursor, i));
                }
                rows.put(row);
            }
        } catch (Exception e) {
            // An error after some rows were read keeps those rows, so the returned array holds
            // whatever was collected before the failure.
            DebugFlags.logE("查询sql出错：" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return rows.toString();
    }

    /**
     * INTEGER becomes Long, FLOAT becomes Double, BLOB becomes single-line Base64 and anything
     * else becomes a string. JSONObject.NULL keeps a NULL column as a null key, because putting a
     * plain null would drop the key.
     */
    private static Object value(Cursor cursor, int i) throws JSONException {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_NULL:
                return JSONObject.NULL;
            case Cursor.FIELD_TYPE_INTEGER:
                return cursor.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                return cursor.getDouble(i);
            case Cursor.FIELD_TYPE_BLOB:
                return Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP);
            default:
                return cursor.getString(i);
        }
    }

    /**
     * 判断表是否存在
     */
    public boolean isTableExist(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // count(*) always yields exactly one row, and the name is bound to ? instead of being
            // pasted into the SQL.
            cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
            // Any table whose name matches gives a count of at least 1, and only that returns
            // true.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            DebugFlags.logE("查询表是否存在出错：" + e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }
}
