/*
 * Record of one user's total time worked and number of sessions, plus a timestamp, shaped for
 * Firestore document mapping. Values come only through the constructor and are read back through
 * getters.
 */
package infinity.vk.com.focus.your.mind.Models;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Model_Statistics
{
    String userID;
    long totalTimeWorked;
    int numberOfSessions;

    /**
     * If this field is null when the object is written to Firestore, the server fills in its own
     * time; a non-null Date passed to the constructor is stored as given.
     */
    @ServerTimestamp
    private Date timestamp;

    /**
     * Firestore needs a no-argument constructor to build instances when converting documents back
     * into this class.
     */
    public Model_Statistics(){}

    public Model_Statistics(String userID, long totalTimeWorked, int numberOfSessions, Date timestamp)
    {
        this.userID = userID;
        this.totalTimeWorked = totalTimeWorked;
        this.numberOfSessions = numberOfSessions;
        this.timestamp = timestamp;
    }

    public String getUserID()
    {
        return userID;
    }

    public long getTotalTimeWorked()
    {
        return totalTimeWorked;
    }

    public int getNumberOfSessions()
    {
        return numberOfSessions;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }
}
