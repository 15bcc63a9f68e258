/*
 * Checks the database helper against a fresh application under Robolectric. Rows are inserted
 * through the helper, and some are shifted to a fixed past day by a direct SQL update. Reads are
 * then compared per day, for a far-past sentinel date, and by task name. The pie table holds one
 * row per task with its minutes, hours, colour and formatted total, and the stat table holds one
 * row per session.
 */
package infinity.vk.com.focus.your.mind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {
    private MyDatabaseHelper db;
    private final Date today = new Date();
    private Date otherDay;
    /**
     * Sentinel date: every read made with it is expected to return the rows of all days.
     */
    private Date everyDay;

    @Before
    public void setUp() {
        db = new MyDatabaseHelper(RuntimeEnvironment.getApplication());
        otherDay = new GregorianCalendar(2020, Calendar.JANUARY, 2).getTime();
        everyDay = new GregorianCalendar(1900, Calendar.MARCH, 15).getTime();
    }

    /**
     * Rewrites the date column of every row with the given name, bypassing the helper, so one
     * database holds rows of two days; the text written must match the day held in otherDay.
     */
    private void moveToOtherDay(String table, String dateColumn, String nameColumn, String name) {
        ContentValues values = new ContentValues();
        values.put(dateColumn, "2020-01-02");
        db.getWritableDatabase().update(table, values, nameColumn + "=?", new String[]{name});
    }

    /**
     * Reads the row count and closes the cursor, so assertions need no cleanup.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void pieRowsAreReadPerDayOrForEveryDayWithTheSentinel() {
        // Arguments as the assertions read them: task name, minutes, hours, colour and formatted
        // total.
        db.insertPieData("Read", "20", "1", 3, " 1h 20m");
        db.insertPieData("Write", "15", "0", 4, " 0h 15m");
        db.insertPieData("Old", "5", "2", 5, " 2h 05m");
        moveToOtherDay(MyDatabaseHelper.Pie_Table, "Date_Created", "Task_Name", "Old");

        assertEquals(Arrays.asList("20", "15"), db.getAllTimes(today));
        assertEquals(Arrays.asList("Read", "Write"), db.getAllTasks(today));
        assertEquals(Arrays.asList("Old"), db.getAllTasks(otherDay));
        assertEquals(Arrays.asList("20", "15", "5"), db.getAllTimes(everyDay));
        assertEquals(3, db.getAllTasks(everyDay).size());
        assertEquals(2, count(db.getLegendData(today)));
        assertEquals(3, count(db.getLegendData(everyDay)));
        // Sums use the minutes argument: today has Read and Write, 20 + 15 = 35, and every day
        // adds Old, 35 + 5 = 40. The hours give 1 + 0 = 1 and 1 + 0 + 2 = 3. A day with no rows
        // sums to 0.
        assertEquals(35, db.getAvarageData(today));
        assertEquals(40, db.getAvarageData(everyDay));
        assertEquals(1, db.getAvarageHrsData(today));
        assertEquals(3, db.getAvarageHrsData(everyDay));
        assertEquals(0, db.getAvarageData(new GregorianCalendar(2001, Calendar.MAY, 1).getTime()));
        assertEquals(Arrays.asList("3", "4", "5"), db.getColorData());
    }

    @Test
    public void existingTaskIsFoundMergedAndLookedUpByName() {
        db.insertPieData("Read", "20", "1", 7, " 1h 20m");
        Cursor found = db.CheckIfExsits("Read");
        assertEquals(1, found.getCount());
        found.close();
        // The name lookup is case-sensitive.
        assertEquals(0, count(db.CheckIfExsits("read")));

        List<String> row = db.getRowData("Read");
        assertEquals(7, row.size());
        // Row layout checked here: id at 0, then name, minutes and formatted total at 1 to 3,
        // colour at 5 and hours at 6.
        assertEquals(Arrays.asList("Read", "20", " 1h 20m"), row.subList(1, 4));
        assertEquals("7", row.get(5));
        assertEquals("1", row.get(6));

        moveToOtherDay(MyDatabaseHelper.Pie_Table, "Date_Created", "Task_Name", "Read");
        // The row was moved to the other day first; after the merge it is listed for today again,
        // with the new minutes and text.
        db.UpdateExsitingTask("Read", 130, row.get(0), "2h 10m", 0);
        List<String> merged = db.getRowData("Read");
        assertEquals("130", merged.get(2));
        assertEquals("2h 10m", merged.get(3));
        assertEquals(Arrays.asList("Read"), db.getAllTasks(today));
        assertEquals("7", db.getColorForTask("Read"));
        assertNull(db.getColorForTask("Nothing"));
        assertEquals("Read", db.getTaskNameForLedgend(Long.parseLong(row.get(0))));
        assertNull(db.getTaskNameForLedgend(9999));
    }

    @Test
    public void sessionRowsAreFormattedCountedAndSummed() {
        Calendar start = new GregorianCalendar(2024, Calendar.JUNE, 1, 9, 5);
        long s = start.getTimeInMillis();
        // Arguments: name, start and end millis, completed and remaining millis, session label,
        // colour, target text and a completed flag. 5400000 ms is 90 minutes, shown as " 1h 30m",
        // and 300000 ms shows as "00:05".
        db.insetCardData("Read", s, s + 1500000, 5400000, 300000, "Pomodoro 1", 3, "25m", 1);
        db.insetCardData("Read", s, s + 1500000, 600000, 900000, "Pomodoro 2", 3, "25m", 0);
        db.insetCardData("Write", s, s + 1500000, 120000, 0, "Pomodoro 3", 4, "25m", 1);
        moveToOtherDay(MyDatabaseHelper.Stat_Table, "Date_Created_Stat", "Task_Name_Stat", "Write");

        Cursor read = db.getSelectedTaskDetails("Read");
        assertEquals(2, read.getCount());
        read.moveToFirst();
        // Times are formatted in the default locale, so the expectation is built the same way
        // rather than written out.
        String startText = new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(s);
        assertEquals(startText, read.getString(read.getColumnIndex("Start_Time")));
        assertEquals(startText + " - " + new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(s + 1500000),
                read.getString(read.getColumnIndex("StartEndTime")));
        assertEquals(" 1h 30m", read.getString(read.getColumnIndex("Completed")));
        assertEquals("Completed  1h 30m of 25m", read.getString(read.getColumnIndex("CompletedFormatted")));
        assertEquals("00:05", read.getString(read.getColumnIndex("Remaining")));
        assertEquals("Pomodoro 1", read.getString(read.getColumnIndex("Session_Number")));
        read.close();

        Cursor total = db.getTotalTime("Read");
        // Completed millis of both Read rows: 5400000 + 600000 = 6000000. Only the first row has
        // the completed flag set.
        assertEquals(6000000, total.getLong(total.getColumnIndex("Total")));
        total.close();
        assertEquals(1, count(db.getCompletedSessions("Read")));
        assertEquals(2, count(db.getNumSessions(today)));
        assertEquals(1, count(db.getNumSessions(otherDay)));
        // getNumSessions counts session rows, while getChartStats gives one row per task: two
        // tasks over every day, and only Read today.
        assertEquals(3, count(db.getNumSessions(everyDay)));
        assertEquals(1, count(db.getChartStats(today)));
        assertEquals(2, count(db.getChartStats(everyDay)));

        Calendar now = Calendar.getInstance();
        String day = new SimpleDateFormat("dd", Locale.getDefault()).format(today);
        // All three rows report today's day, month and year, including the row moved to the other
        // day, so these lists do not come from the column that moveToOtherDay rewrites;
        // Calendar.MONTH counts from zero.
        assertEquals(Arrays.asList(day, day, day), db.getEventDay());
        String month = String.valueOf(now.get(Calendar.MONTH));
        assertEquals(Arrays.asList(month, month, month), db.getEventMonth());
        String year = String.valueOf(now.get(Calendar.YEAR));
        assertEquals(Arrays.asList(year, year, year), db.getEventYear());
        // Looks up by row id, which follows insert order from 1 to 3; an unused id gives null.
        assertEquals("Read", db.getTaskName(1));
        assertEquals("Write", db.getTaskName(3));
        assertNull(db.getTaskName(42));
    }

    @Test
    public void deletingATaskClearsItsRowsInBothTablesAndClearAllEmptiesBoth() {
        db.insertPieData("Read", "20", "0", 1, " 0h 20m");
        db.insertPieData("Write", "10", "0", 2, " 0h 10m");
        db.insetCardData("Read", 0, 1, 1200000, 0, "Pomodoro 1", 1, "25m", 1);
        db.insetCardData("Write", 0, 1, 600000, 0, "Pomodoro 2", 2, "25m", 1);

        // Deleting by name removes the task's pie row and its session rows, and leaves the other
        // task untouched.
        db.deleteSelectedTask("Read");
        assertEquals(Arrays.asList("Write"), db.getAllTasks(everyDay));
        assertEquals(0, count(db.getSelectedTaskDetails("Read")));
        assertEquals(1, count(db.getSelectedTaskDetails("Write")));

        db.ClearAllData();
        assertEquals(0, db.getAllTasks(everyDay).size());
        assertEquals(0, count(db.getNumSessions(everyDay)));
    }
}
