/*
 * Keeps crash reports in one SQLite table, CrashError, shared through a single lazily created
 * helper instance. insertMusicError stores a report with ispost 0, and listUncommitted reads the
 * ispost 0 rows back as LogreportErrorBean objects. updateTocommitted sets ispost to 1 for the
 * given _id values, so later listings skip those rows. dropTable empties the table, and onUpgrade
 * drops and recreates it.
 */
package valledor.framework.logreport.monitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valledor.framework.logreport.monitor.bean.LogreportErrorBean;

public class MonitorDb extends SQLiteOpenHelper  {
  private final String TAG = "MonitorDb";
  private static MonitorDb monitorDb;
  
  /**
   * Column names; they must match the create statement in onCreate, since list looks columns up by
   * these names and throws on a mismatch.
   */
  public static final String MUSICDOWNERROR_ID = "_id";
  public static final String CRASHLOG = "CrashLog";
  public static final String PHONENUMBER = "PhoneNumber";
  public static final String ERRORCODE = "errorCode";
  public static final String MUSICDOWNERROR_NOWDATE = "MusicDownError_NowDate";
  public static final String IS_POST = "ispost";
  
  private final String TABLE_NAME_CRASH_ERROR = "CrashError";

  /**
   * Raising this runs onUpgrade, which drops the table and every stored row.
   */
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "saf_framework_logreport.db";
  
  /**
   * The first caller's context builds the instance; contexts passed later are ignored.
   */
  public static MonitorDb getMonitorDbInstance(Context context){
    if(monitorDb == null){
      monitorDb = new MonitorDb(context);
    }
    return monitorDb;
  }
  
  private MonitorDb(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  /**
   * Returns an empty list when no row has the given flag; the cursor is closed in finally, and _id
   * is turned into a String for the bean.
   */
  private List<LogreportErrorBean> list(int isPost) {
    List<LogreportErrorBean> list = new ArrayList<LogreportErrorBean>();
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = null;
    try {
        cursor = db.rawQuery("select * from " + TABLE_NAME_CRASH_ERROR + " where ispost = " + isPost, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String errorCode = cursor.getString(cursor.getColumnIndexOrThrow(ERRORCODE));
                String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(PHONENUMBER));
                String crashLog = cursor.getString(cursor.getColumnIndexOrThrow(CRASHLOG));
                String timeStamp = cursor.getString(cursor.getColumnIndexOrThrow(MUSICDOWNERROR_NOWDATE));
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(MUSICDOWNERROR_ID));
                LogreportErrorBean lrBean = new LogreportErrorBean();
                lrBean.setId(String.valueOf(id));
                lrBean.setErrorCode(errorCode);
                lrBean.setCrashLog(crashLog);
                lrBean.setPhoneNumber(phoneNumber);
                lrBean.setTimeStamp(timeStamp);   
                list.add(lrBean);
            }
        }
    } finally {
        if (cursor != null) {
            cursor.close();
        }
    }
    return list;
  }
  
  /**
   * Joins ids with commas and drops the trailing one, so 3, 7, 9 gives 3,7,9. At least one id is
   * needed, since with none deleteCharAt(-1) throws; a null id throws on intValue.
   */
  public String buildIn(Integer... idList) {
    StringBuffer buf = new StringBuffer();
    for (Integer id : idList) {
        buf.append(id.intValue()).append(",");
    }
    buf.deleteCharAt(buf.length() - 1);
    return buf.toString();
  }

  /**
   * Deletes every row but keeps the table; errors are logged and swallowed.
   */
  public void dropTable() {
    try {
      SQLiteDatabase db = getWritableDatabase();
      db.delete(TABLE_NAME_CRASH_ERROR, null, null);
    }
    catch (Exception e) {
      e.printStackTrace();
      Log.v(TAG, "dropTable() error!");
    }
  }

  public void insertMusicError(LogreportErrorBean lrBean){
    try
    {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put(ERRORCODE, lrBean.getErrorCode());
      cv.put(MUSICDOWNERROR_NOWDATE, lrBean.getTimeStamp());
      cv.put(PHONENUMBER, lrBean.getPhoneNumber());
      cv.put(CRASHLOG, lrBean.getCrashLog());
      // New reports start unposted; _id is assigned by autoincrement.
      cv.put(IS_POST, 0);
      
      db.insert(TABLE_NAME_CRASH_ERROR, null, cv);
      Log.v(TAG, "DB inserting success");
    }
    catch (Exception e) {
      e.printStackTrace();
      Log.v(TAG, "insertMusicError() error!");
    }
  }
  
  public List<LogreportErrorBean> listUncommitted() {
    return list(0);
  }
   
  public void onCreate(SQLiteDatabase db) {
    try
    {
      String sql = "create table CrashError(_id INTEGER primary key autoincrement,errorCode varchar(10),PhoneNumber varchar(20),CrashLog text,MusicDownError_NowDate varchar(50),ispost int);";
      db.execSQL(sql);
      Log.v(TAG, "create Table Success!");
    }
    catch (Exception e)
    {
      Log.v(TAG, "create Table Failed!");
      e.printStackTrace();
    }
  }
  
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any stored rows are lost on upgrade.
    db.execSQL("drop table if exists CrashError");
    onCreate(db);
  }
  
  public void update(int isPost, Integer... idList) {
    SQLiteDatabase db = getWritableDatabase();
    // Begun before try so that endTransaction in finally always runs; if buildIn or the statement
    // throws, setTransactionSuccessful is skipped and the change rolls back.
    db.beginTransaction();
    try {
        String params = buildIn(idList);
        Log.e(TAG, "params-->" + params);
        // Ids are inlined as text, while isPost is bound as the single parameter.
        String sql = "update CrashError set ispost = ? where _id in (" + params + ")";
        db.execSQL(sql, new Object[] { isPost });
        db.setTransactionSuccessful();
    } finally {
        db.endTransaction();
    }
  }

  public void updateTocommitted(Integer... idList) {
    update(1, idList);
  }

}
