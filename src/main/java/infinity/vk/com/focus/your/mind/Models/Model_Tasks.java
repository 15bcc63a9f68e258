/*
 * Firestore-mapped record of one timed task: its owner, title, colour, completion status, start
 * and end times, completed and remaining amounts, session number and length, total time worked and
 * a timestamp. The full constructor fills every field at once; there are no setters, so values
 * change only by building a new object. Getters expose each field for reading.
 */
package infinity.vk.com.focus.your.mind.Models;

import com.google.firebase.firestore.IgnoreExtraProperties;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

/**
 * With this annotation, a stored document may hold properties this class lacks; mapping skips them
 * instead of warning.
 */
@IgnoreExtraProperties
public class Model_Tasks
{
    String userID;
    String taskTitle;
    String sessionLength;
    int colorID;
    int completedStatus;
    long startTime;
    long endTime;
    long completed;
    long remaining;

    /**
     * A null timestamp is replaced by the server's time when written to Firestore; a Date passed
     * in is kept.
     */
    @ServerTimestamp
    private Date timestamp;
    String sessionNumber;
    long totalTimeWorked;

    /**
     * Required by Firestore to create instances when reading documents back.
     */
    public Model_Tasks(){}

    /**
     * Parameter order differs from field order, and sessionNumber and sessionLength are Strings
     * while the times are longs, so positional arguments must follow this exact sequence: userID,
     * taskTitle, startTime, endTime, completed, remaining, sessionNumber, colorID, sessionLength,
     * completedStatus, totalTimeWorked, timestamp.
     */
    public Model_Tasks(String userID, String taskTitle, long startTime, long endTime, long completed, long remaining, String sessionNumber, int colorID, String sessionLength, int completedStatus, long totalTimeWorked, Date timestamp)
    {
        this.userID = userID;
        this.taskTitle = taskTitle;
        this.sessionLength = sessionLength;
        this.colorID = colorID;
        this.completedStatus = completedStatus;
        this.startTime = startTime;
        this.endTime = endTime;
        this.completed = completed;
        this.remaining = remaining;
        this.timestamp = timestamp;
        this.sessionNumber = sessionNumber;
        this.totalTimeWorked = totalTimeWorked;
    }

    public long getTotalTimeWorked()
    {
        return totalTimeWorked;
    }

    public String getUserID()
    {
        return userID;
    }

    public String getTaskTitle()
    {
        return taskTitle;
    }

    public String getSessionLength()
    {
        return sessionLength;
    }

    public String getSessionNumber()
    {
        return sessionNumber;
    }

    public int getColorID()
    {
        return colorID;
    }

    public int getCompletedStatus()
    {
        return completedStatus;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public long getCompleted()
    {
        return completed;
    }

    public long getRemaining()
    {
        return remaining;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }
}
