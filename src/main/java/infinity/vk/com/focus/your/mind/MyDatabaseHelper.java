/*
 * Keeps the app's focus statistics in a local SQLite database with two tables: Pie_Stats holds one
 * row per task with its elapsed time, colour and display text, and Session_Stats holds one row per
 * timed session. The constructor opens the database at once and stores it in a static handle that
 * every query and write then uses. Most readers take a Date and treat the sentinel day 15 March
 * 1900 as "all days"; any other date limits rows to those whose stored yyyy-MM-dd creation string
 * equals that date. Methods that return a Cursor leave it open for the caller to close, while the
 * list- and value-returning methods close their own cursors.
 */
package infinity.vk.com.focus.your.mind;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The schema version passed to the superclass is 2, so a database first made at version 1 goes
 * through onUpgrade when it is opened.
 */
public class MyDatabaseHelper  extends SQLiteOpenHelper {
    private static final String DATABASE_NAME="Focus_Stats_DB";
    /**
     * Static, so all instances share one handle, and each new helper overwrites it with its own
     * writable database.
     */
    private static SQLiteDatabase myDatabase;
    public static final String Pie_Table="Pie_Stats";
    public static final String Stat_Table="Session_Stats";

//    Pie_Stats columns
    public static final String TaskTitle_Col ="Task_Name";
    public static final String TaskColor_Col="Task_Color";
    public static final String DisplayTime_Col="Display_Time";

//    Session_Stats columns
    public static final String TaskTitleStat_Col ="Task_Name_Stat";
    public static final String TaskColorStat_Col="Task_Color_Stat";
    public static final String SessionLength_Col="Session_Length";
    public static final String SessionNumber_Col="Session_Number";
    public static final String StartEndTime_Col="StartEndTime";
    public static final String CompFormatted_Col="CompletedFormatted";
    public static final String StartTime_Col ="Start_Time";
    public static final String EndTime_Col ="End_Time";
    public static final String Remaining_Col="Remaining";
    public static final String Competed_Status_Col="Completed_Status";
    public static final String DateCreatedStat_Col ="Date_Created_Stat";
    public static final String Completed_Col="Completed";
    public static final String Day_Col="DayOfMonth";
    public static final String Month_Col="Month";






    /**
     * These three cursor fields are reused across calls and are closed before the method that
     * filled them returns.
     */
    Cursor DateCursor;
    Cursor TaskCursor;
    Cursor ColorCursor;
    Context context;
    /**
     * Calling getWritableDatabase here opens or creates the file at once, which runs onCreate or
     * onUpgrade before any insert or query can use myDatabase.
     */
    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 2);
        myDatabase = this.getWritableDatabase();
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Pie_Stats column order is _id, Task_Name, Time_Elapsed, Display_Time, Timer_Type,
        // Task_Color, Time_Hours, Date_Created, and getRowData reads columns by this position.
        // Every value column is declared TEXT, including the numeric time fields.
        db.execSQL("CREATE TABLE "+Pie_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitle_Col +"  TEXT,Time_Elapsed TEXT,Display_Time TEXT,Timer_Type  TEXT,"
                + TaskColor_Col +"  TEXT,Time_Hours TEXT,Date_Created   TEXT);");

        // Session_Stats has TEXT affinity on every value column, so integers written here are
        // stored as text. For example, Completed_Status 1 becomes '1', which is what
        // getCompletedSessions compares against.
        db.execSQL("CREATE TABLE "+Stat_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitleStat_Col +"  TEXT,"
                + "Timer_Type_Stat  TEXT,"
                + TaskColorStat_Col +"  TEXT,"
                + SessionNumber_Col +" TEXT,"
                + SessionLength_Col +" TEXT,"
                + StartTime_Col +" TEXT,"
                + EndTime_Col +" TEXT,"
                + StartEndTime_Col +" TEXT,"
                + CompFormatted_Col +" TEXT,"
                + "CompletedLongValue TEXT,"
                + Completed_Col +" TEXT,"
                + Remaining_Col +" TEXT,"
                + Competed_Status_Col +" TEXT,"
                + Day_Col +" TEXT,"
                + "MonthasNumber TEXT,"
                + "Year TEXT,"
                + Month_Col +" TEXT,"
                + "Original_Date TEXT,"
                + DateCreatedStat_Col +"   TEXT);");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(getClass().getName(),
                "Focus_Stats_DB database upgrade to version " + newVersion
                        + " old data lost");
        // Kills the table and existing data

        if (oldVersion == 1) {
            // Only Pie_Stats is dropped before both tables are created again with the same
            // definitions that onCreate uses.
            db.execSQL("DROP TABLE IF EXISTS '" + Pie_Table + "'");

            db.execSQL("CREATE TABLE "+Pie_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitle_Col +"  TEXT,Time_Elapsed TEXT,Display_Time TEXT,Timer_Type  TEXT,"
                    + TaskColor_Col +"  TEXT,Time_Hours TEXT,Date_Created   TEXT);");

            db.execSQL("CREATE TABLE "+Stat_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitleStat_Col +"  TEXT,"
                    + "Timer_Type_Stat  TEXT,"
                    + TaskColorStat_Col +"  TEXT,"
                    + SessionNumber_Col +" TEXT,"
                    + SessionLength_Col +" TEXT,"
                    + StartTime_Col +" TEXT,"
                    + EndTime_Col +" TEXT,"
                    + StartEndTime_Col +" TEXT,"
                    + CompFormatted_Col +" TEXT,"
                    + "CompletedLongValue TEXT,"
                    + Completed_Col +" TEXT,"
                    + Remaining_Col +" TEXT,"
                    + Competed_Status_Col +" TEXT,"
                    + Day_Col +" TEXT,"
                    + "MonthasNumber TEXT,"
                    + "Year TEXT,"
                    + Month_Col +" TEXT,"
                    + "Original_Date TEXT,"
                    + DateCreatedStat_Col +"   TEXT);");

        } else if (oldVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS '" + Pie_Table + "'");

            db.execSQL("CREATE TABLE "+Pie_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitle_Col +"  TEXT,Time_Elapsed TEXT,Display_Time TEXT,Timer_Type  TEXT,"
                    + TaskColor_Col +"  TEXT,Time_Hours TEXT,Date_Created   TEXT);");

            db.execSQL("CREATE TABLE "+Stat_Table+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + TaskTitleStat_Col +"  TEXT,"
                    + "Timer_Type_Stat  TEXT,"
                    + TaskColorStat_Col +"  TEXT,"
                    + SessionNumber_Col +" TEXT,"
                    + SessionLength_Col +" TEXT,"
                    + StartTime_Col +" TEXT,"
                    + EndTime_Col +" TEXT,"
                    + StartEndTime_Col +" TEXT,"
                    + CompFormatted_Col +" TEXT,"
                    + "CompletedLongValue TEXT,"
                    + Completed_Col +" TEXT,"
                    + Remaining_Col +" TEXT,"
                    + Competed_Status_Col +" TEXT,"
                    + Day_Col +" TEXT,"
                    + "MonthasNumber TEXT,"
                    + "Year TEXT,"
                    + Month_Col +" TEXT,"
                    + "Original_Date TEXT,"
                    + DateCreatedStat_Col +"   TEXT);");

        }


    }

    /**
     * Adds a new Pie_Stats row stamped with today's date. The colour int is stored as its decimal
     * string, so -65536 becomes "-65536", and the date is written as yyyy-MM-dd so the per-day
     * filters can match it exactly.
     */
    public void insertPieData(String title,String elapsedMins,String elapsedHours,int color,String diplaytime ){

                // This format must stay the same as the one the readers use, because day filtering
                // is a plain string equality on Date_Created.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                Date now=new Date();
                String format=s.format(now);
                String bgColor=String.valueOf(color);
                ContentValues contentValues=new ContentValues();
                contentValues.put(MyDatabaseHelper.TaskTitle_Col, title);
                contentValues.put("Time_Elapsed",elapsedMins);
                contentValues.put(MyDatabaseHelper.TaskColor_Col,bgColor);
                contentValues.put(MyDatabaseHelper.DisplayTime_Col,diplaytime);
                contentValues.put("Time_Hours",elapsedHours);
                contentValues.put("Date_Created",format );
                myDatabase.insert(MyDatabaseHelper.Pie_Table,null,contentValues);

    }
    public List<String> getAllTimes(Date currentDate) {
        List<String> labels = new ArrayList<String>();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = new GregorianCalendar();
        // Builds the "all days" sentinel. Calendar months are zero-based, so month 2 is March and
        // the day is 15 March 1900, and its time of day stays that of now. Only the yyyy-MM-dd
        // form is compared, so the time does not matter.
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay = new Date(calendar.getTimeInMillis());

        // If the caller passes the sentinel, every row is read. Otherwise only rows created on
        // that day are read. For example, a date that formats to 2020-05-04 matches only
        // Date_Created '2020-05-04'.
        if (s.format(currentDate).equals(s.format(defaultDay))) {

            DateCursor = myDatabase.rawQuery("SELECT * FROM Pie_Stats ", null);

            // looping through all rows and adding to list
            if (DateCursor.moveToFirst()) {
                // moveToFirst has already placed the cursor on the first row, so that row is added
                // before the loop. The loop then adds each later row, giving one Time_Elapsed
                // string per matching row.
                labels.add(DateCursor.getString(DateCursor.getColumnIndex("Time_Elapsed")));
                while (DateCursor.moveToNext()) {
                    labels.add(DateCursor.getString(DateCursor.getColumnIndex("Time_Elapsed")));

                }
            }


        } else {
            DateCursor = myDatabase.rawQuery(
                    "SELECT * from Pie_Stats Where Date_Created='" + s.format(currentDate) + "'", null);

            // looping through all rows and adding to list
            if (DateCursor.moveToFirst()) {
                labels.add(DateCursor.getString(DateCursor.getColumnIndex("Time_Elapsed")));
                while (DateCursor.moveToNext()) {
                    labels.add(DateCursor.getString(DateCursor.getColumnIndex("Time_Elapsed")));

                }
            }

        }
        DateCursor.close();

        return labels;
    }
    /**
     * Uses the same sentinel and day filter as getAllTimes but collects Task_Name. An unknown date
     * yields an empty list.
     */
    public List<String> getAllTasks(Date currentDate) {
        List<String> labels = new ArrayList<String>();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay = new Date(calendar.getTimeInMillis());

        if (s.format(currentDate).equals(s.format(defaultDay))) {
            // Select All Query
            TaskCursor = myDatabase.rawQuery("SELECT * from Pie_Stats", null);


            // looping through all rows and adding to list
            if (TaskCursor.moveToFirst()) {
                labels.add(TaskCursor.getString(TaskCursor.getColumnIndex("Task_Name")));
                while (TaskCursor.moveToNext()) {
                    labels.add(TaskCursor.getString(TaskCursor.getColumnIndex("Task_Name")));
                }
            }


        } else {
            TaskCursor = myDatabase.rawQuery(
                    "SELECT * from Pie_Stats Where Date_Created='" + s.format(currentDate) + "'", null);

            // looping through all rows and adding to list
            if (TaskCursor.moveToFirst()) {
                labels.add(TaskCursor.getString(TaskCursor.getColumnIndex("Task_Name")));
                while (TaskCursor.moveToNext()) {
                    labels.add(TaskCursor.getString(TaskCursor.getColumnIndex("Task_Name")));
                }
            }

        }
        TaskCursor.close();

        return labels;
    }
    /**
     * Returns an open cursor over every Pie_Stats row with exactly this task name. An empty cursor
     * means no such task yet, and the caller must close it.
     */
    public Cursor CheckIfExsits(String TaskName){
        return myDatabase.rawQuery("SELECT * FROM Pie_Stats WHERE Task_Name=?",new String[]{String.valueOf(TaskName)});
    }
    /**
     * Overwrites Time_Elapsed and Time_Hours rather than adding to them, and resets Date_Created to
     * today, so the row moves under today's date filter.
     */
    public void UpdateExsitingTask(String TaskName,int elapsedMins,String id,String DisplayTime,int elapsedHours){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date();
        String intTime=String.valueOf(elapsedMins);

        ContentValues contentValues=new ContentValues();
        contentValues.put("Time_Elapsed",intTime);
        contentValues.put("Time_Hours",String.valueOf(elapsedHours));
        contentValues.put("Display_Time",DisplayTime);
        contentValues.put("Date_Created",s.format(now) );
        // The row is chosen by _id, not by name, so the caller must pass the _id of the row it
        // looked up. All four columns are replaced in one update.
        myDatabase.update(MyDatabaseHelper.Pie_Table,contentValues,"_id="+id,null);

    }
    public List<String> getRowData(String Task) {
        List<String> labels = new ArrayList<String>();
        // Each matching row adds seven entries to the flat list: _id, Task_Name, Time_Elapsed,
        // Display_Time, Timer_Type, Task_Color and Time_Hours. With two rows for one name the list
        // holds 14 strings, and Date_Created is not included.
        Cursor c= myDatabase.rawQuery("SELECT * FROM Pie_Stats WHERE Task_Name=?",new String[]{String.valueOf(Task)});
        if (c.moveToFirst()) {
            do {
                // the first seven columns of each matching row
                labels.add(c.getString(0));
                labels.add(c.getString(1));
                labels.add(c.getString(2));
                labels.add(c.getString(3));
                labels.add(c.getString(4));
                labels.add(c.getString(5));
                labels.add(c.getString(6));
            } while (c.moveToNext());}
        c.close();


        return labels;
    }
    /**
     * Returns an open cursor for the legend, newest day first. yyyy-MM-dd strings sort in date
     * order as plain text, so DESC on the TEXT column gives recent days first.
     */
    public Cursor getLegendData(Date currentDate) {

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay = new Date(calendar.getTimeInMillis());

        if (s.format(currentDate).equals(s.format(defaultDay))) {
            // Select All Query
            return myDatabase.rawQuery("SELECT * from Pie_Stats ORDER BY Date_Created DESC", null);

        } else {
            return myDatabase.rawQuery(
                    "SELECT * FROM Pie_Stats Where Date_Created='" + s.format(currentDate) + "'" + "ORDER BY Date_Created DESC", null);
        }
    }

    /**
     * Removes every row from both tables but keeps the tables. Because of AUTOINCREMENT, new rows
     * will not reuse the cleared _id values.
     */
    public void ClearAllData(){
        myDatabase.execSQL("delete from Pie_Stats");
        myDatabase.execSQL("delete from Session_Stats");
    }
    /**
     * Ignores the date entirely and returns the Task_Color string of every Pie_Stats row, which is
     * the decimal form of the int colour written by insertPieData.
     */
    public List<String> getColorData() {
        List<String> labels = new ArrayList<String>();

        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date();
        String format=s.format(now);


        ColorCursor = myDatabase.rawQuery("SELECT * from Pie_Stats", null);

            // looping through all rows and adding to list
            if (ColorCursor.moveToFirst()) {
                labels.add(ColorCursor.getString(ColorCursor.getColumnIndex("Task_Color")));
                while (ColorCursor.moveToNext()) {
                    labels.add(ColorCursor.getString(ColorCursor.getColumnIndex("Task_Color")));
                }
            }

        ColorCursor.close();


        return labels;
    }

    /**
     * Returns the SQL SUM of Time_Elapsed over all rows or the chosen day's rows. SQLite converts
     * the numeric TEXT values while summing, and when no rows match, SUM yields NULL.
     */
    public int getAvarageData(Date currentDate){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Calendar calendar=new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay= new Date(calendar.getTimeInMillis());
        int avarage=0;
        Cursor c=null;
        if (s.format(currentDate).equals(s.format(defaultDay))) {
            // The aggregate always yields exactly one row, so moveToFirst succeeds and column 0
            // holds the total.
            c = myDatabase.rawQuery("SELECT SUM(Time_Elapsed) FROM Pie_Stats", null);
            if (c.moveToFirst()) {
                avarage=c.getInt(0);
            }
        }
        else {
            c = myDatabase.rawQuery("SELECT SUM(Time_Elapsed) FROM Pie_Stats WHERE Date_Created='" + s.format(currentDate) + "'", null);
            if (c.moveToFirst()) {
                avarage=c.getInt(0);
            }
        }


        c.close();
        return  avarage;
    }

    /**
     * Works the same way as getAvarageData but sums the Time_Hours column.
     */
    public int getAvarageHrsData(Date currentDate){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Calendar calendar=new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay= new Date(calendar.getTimeInMillis());
        int HrsAvarage=0;
        Cursor c=null;
        if (s.format(currentDate).equals(s.format(defaultDay))) {
            c = myDatabase.rawQuery("SELECT SUM(Time_Hours) FROM Pie_Stats", null);
            if (c.moveToFirst()) {
                HrsAvarage=c.getInt(0);
            }
        }
        else {
            c = myDatabase.rawQuery("SELECT SUM(Time_Hours) FROM Pie_Stats WHERE Date_Created='" + s.format(currentDate) + "'", null);
            if (c.moveToFirst()) {
                HrsAvarage=c.getInt(0);
            }
        }


        c.close();
        return  HrsAvarage;
    }


// **********************                   SESSION STATS  TABLE ****************************************

    public void insetCardData(String name,long start,long end,long completedMillis,long remaining,String sesNum,int color,
                              String sesLen, int comp){
        // Calendar.getInstance and new Date below both capture the current moment, so all the date
        // fields of the row describe the day of insertion.
        Calendar calendar=Calendar.getInstance();
        SimpleDateFormat Datef = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat YearF = new SimpleDateFormat("yyyy", Locale.getDefault());
        SimpleDateFormat MonthF = new SimpleDateFormat("MMM", Locale.getDefault());

        SimpleDateFormat DayOfMonth = new SimpleDateFormat("dd", Locale.getDefault());

        // Start and end are epoch milliseconds. DateFormat.format accepts a Number as millis and
        // renders it on a 12-hour clock with an AM/PM marker.
        SimpleDateFormat s = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        Date now = new Date();
        String bgColor=String.valueOf(color);
        String sessionNum=""+sesNum;
        // Splits completedMillis into whole hours and the remaining minutes. For example,
        // 5,400,000 ms gives 1 hour and 90 total minutes, minus 60, which is 30 minutes, formatted
        // as " 1h 30m", since %2d pads the hours with a space.
        String completedTime = String.format(Locale.getDefault(),"%2dh %02dm",
                TimeUnit.MILLISECONDS.toHours(completedMillis),
                TimeUnit.MILLISECONDS.toMinutes(completedMillis)-
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(completedMillis))
        );

        // Uses the same hour and minute split for the remaining time but zero-pads both fields.
        // For example, 3,900,000 ms becomes "01:05".
        String RemainingTOS=String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(remaining),
                TimeUnit.MILLISECONDS.toMinutes(remaining)-
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)));


        String startTime=s.format(start);
        String endTime=s.format(end);
        String StartEnd=startTime+" - "+endTime;
        // sesLen is inserted as given, so the stored text reads like "Completed  1h 30m of "
        // followed by the caller's length string.
        String completedFormat="Completed "+completedTime+" of "+sesLen;
        ContentValues contentValues=new ContentValues();
        contentValues.put(TaskTitleStat_Col,name);
        contentValues.put(TaskColorStat_Col,bgColor);
        contentValues.put(StartTime_Col,startTime);
        contentValues.put(EndTime_Col,endTime);
        contentValues.put(Completed_Col,completedTime);
        // The raw millisecond value is kept next to the formatted text so getTotalTime can sum it
        // numerically.
        contentValues.put("CompletedLongValue",completedMillis);
        contentValues.put(Remaining_Col,RemainingTOS );
        contentValues.put(SessionNumber_Col,sessionNum);
        contentValues.put(SessionLength_Col,sesLen);
        contentValues.put(StartEndTime_Col,StartEnd);
        contentValues.put(CompFormatted_Col,completedFormat);
        contentValues.put(Competed_Status_Col,comp);
        // Original_Date and Date_Created_Stat receive the same yyyy-MM-dd string at insert.
        contentValues.put("Original_Date",Datef.format(now));
        contentValues.put(DateCreatedStat_Col,Datef.format(now) );
        contentValues.put(Day_Col,DayOfMonth.format(now) );
        // Month is the locale's abbreviated month name, while MonthasNumber is Calendar.MONTH,
        // which is zero-based, so January is stored as 0.
        contentValues.put(Month_Col,MonthF.format(now) );
        contentValues.put("MonthasNumber",calendar.get(Calendar.MONTH) );

        contentValues.put("Year",YearF.format(now) );

        myDatabase.insert(MyDatabaseHelper.Stat_Table,null,contentValues);
    }
    /**
     * Returns one row per task name. With SELECT * and GROUP BY, SQLite takes the non-grouped
     * column values from one of that group's rows. Results are ordered by creation day and then by
     * the hh:mm aa start text, and the caller must close the cursor.
     */
    public Cursor getChartStats(Date currentDate){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Calendar calendar=new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay= new Date(calendar.getTimeInMillis());
        Cursor c=null;
        if (s.format(currentDate).equals(s.format(defaultDay))) {
            c = myDatabase.rawQuery("SELECT * FROM Session_Stats GROUP BY Task_Name_Stat ORDER BY Date_Created_Stat DESC , Start_Time DESC", null);
        }
        else {
            c = myDatabase.rawQuery("SELECT * FROM Session_Stats WHERE Date_Created_Stat='" + s.format(currentDate) + "' GROUP BY Task_Name_Stat ORDER BY Date_Created_Stat DESC, Start_Time DESC ", null);
        }




        return c;
    }
    /**
     * Returns every session row for one task, newest day first, as an open cursor.
     */
    public Cursor getSelectedTaskDetails(String taskName){
        return myDatabase.rawQuery("SELECT * FROM Session_Stats WHERE Task_Name_Stat=? ORDER BY Date_Created_Stat DESC",new String[]{String.valueOf(taskName)});
    }
    /**
     * Returns the cursor already moved to its single row, with the summed CompletedLongValue
     * milliseconds under the alias Total. The caller reads that column and then closes the cursor.
     */
    public Cursor getTotalTime(String taskName){
        Cursor cursor=myDatabase.rawQuery("SELECT SUM(CompletedLongValue) as Total FROM Session_Stats WHERE Task_Name_Stat=?",new String[]{String.valueOf(taskName)});
        if(cursor.moveToFirst()){
            cursor.getInt(cursor.getColumnIndex("Total"));
        }

        return cursor;
    }
    public Cursor getCompletedSessions(String taskName){
        // Matches sessions whose stored status text is '1', which is the status produced when
        // insetCardData receives comp equal to 1.
        return myDatabase.rawQuery("SELECT * FROM Session_Stats WHERE Task_Name_Stat=? AND Completed_Status='1'",new String[]{String.valueOf(taskName)});
    }
    /**
     * Returns an open cursor over all sessions, or only those created on the given day. The caller
     * can use its row count as the session count.
     */
    public Cursor getNumSessions(Date currentDate){
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Calendar calendar=new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 15);
        calendar.set(Calendar.MONTH, 2);
        calendar.set(Calendar.YEAR, 1900);
        calendar.getTimeInMillis();
        Date defaultDay= new Date(calendar.getTimeInMillis());
        Cursor cursor= null;
        if (s.format(currentDate).equals(s.format(defaultDay))) {
            cursor= myDatabase.rawQuery("SELECT * FROM Session_Stats",null);
        }
        else{
            cursor=myDatabase.rawQuery("SELECT * FROM Session_Stats WHERE Date_Created_Stat='"+s.format(currentDate)+"'",null);
        }


        return cursor;
    }

    /**
     * Returns the two-digit day-of-month string of every session row, one entry per row, including
     * repeats.
     */
    public List<String> getEventDay() {
        List<String> labels = new ArrayList<String>();

        Cursor cursor = myDatabase.rawQuery("SELECT * from Session_Stats ", null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                labels.add(cursor.getString(cursor.getColumnIndex("DayOfMonth")));
                while (cursor.moveToNext()) {
                    labels.add(cursor.getString(cursor.getColumnIndex("DayOfMonth")));
                }
            }




        cursor.close();

        return labels;
    }
    /**
     * Returns the zero-based month number of every session row as text, so March appears as "2".
     */
    public List<String> getEventMonth() {
        List<String> labels = new ArrayList<String>();

        Cursor cursor = myDatabase.rawQuery("SELECT * from Session_Stats ", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            labels.add(cursor.getString(cursor.getColumnIndex("MonthasNumber")));
            while (cursor.moveToNext()) {
                labels.add(cursor.getString(cursor.getColumnIndex("MonthasNumber")));
            }
        }




        cursor.close();

        return labels;
    }
    /**
     * Returns the four-digit year string of every session row.
     */
    public List<String> getEventYear() {
        List<String> labels = new ArrayList<String>();

        Cursor cursor = myDatabase.rawQuery("SELECT * from Session_Stats ", null);


            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                labels.add(cursor.getString(cursor.getColumnIndex("Year")));
                while (cursor.moveToNext()) {
                    labels.add(cursor.getString(cursor.getColumnIndex("Year")));
                }
            }



        cursor.close();

        return labels;
    }

    /**
     * Returns the colour string of the first Pie_Stats row with this name, or null when there is
     * no such row.
     */
    public String getColorForTask(String TaskName){
        String color=null;
        Cursor cursor=myDatabase.rawQuery("SELECT * FROM Pie_Stats WHERE Task_Name=?",new String[]{String.valueOf(TaskName)});
        if(cursor.moveToFirst()){
            color=cursor.getString(cursor.getColumnIndex("Task_Color"));
        }
        cursor.close();
        return color;
    }
    /**
     * Looks up a session by its Session_Stats _id and returns its task name, or null if no row has
     * that id.
     */
    public String getTaskName(long id){
        String name=null;
        Cursor cursor=myDatabase.rawQuery("SELECT * FROM Session_Stats WHERE _id='"+id+"'",null);
        if(cursor.moveToFirst()){
            name=cursor.getString(cursor.getColumnIndex("Task_Name_Stat"));
        }
        cursor.close();
        return name;
    }
    /**
     * Looks up by Pie_Stats _id instead, which is a separate id sequence from Session_Stats.
     */
    public String getTaskNameForLedgend(long id){
        String name=null;
        Cursor cursor=myDatabase.rawQuery("SELECT * FROM Pie_Stats WHERE _id='"+id+"'",null);
        if(cursor.moveToFirst()){
            name=cursor.getString(cursor.getColumnIndex("Task_Name"));
        }
        cursor.close();
        return name;
    }
    /**
     * Removes the task's sessions and its pie rows by exact name match, so both tables lose every
     * row for that name.
     */
    public void deleteSelectedTask(String taskName){
        myDatabase.delete(Stat_Table,"Task_Name_Stat=?",new String[]{taskName});
        myDatabase.delete(Pie_Table,"Task_Name=?",new String[]{taskName});
    }


}
