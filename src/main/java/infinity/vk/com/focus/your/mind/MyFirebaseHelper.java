/*
 * Records each timer session in Firestore and keeps per-user totals, with a dialog for picking a
 * previously used task. A save looks up the user's UniqueTasks document for the task title, adds
 * the session to that document's running total or creates it, and always adds a session copy to
 * Tasks. It then sums the totals across all of the user's UniqueTasks documents. That sum and the
 * document count are written to the user's Statistics document and to default shared preferences.
 * Every Firestore call is asynchronous, and the callbacks share the fields baseUSerID, isExisting,
 * isCounterExisting, totalTimeWorked and dialogV.
 */
package infinity.vk.com.focus.your.mind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import infinity.vk.com.focus.your.mind.Adapters.FireStore_Base_Adapter;
import infinity.vk.com.focus.your.mind.Adapters.FireStore_Single_Task_Adapter;
import infinity.vk.com.focus.your.mind.Models.Model_Statistics;
import infinity.vk.com.focus.your.mind.Models.Model_Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseHelper {

    private FirebaseFirestore dbFireStore;
    private FirebaseAuth mAuth;
    private boolean isExisting;
    private boolean isCounterExisting;
    private String baseUSerID;
    private CollectionReference uniqueTasksRef;
    private CollectionReference tasksRef;
    private CollectionReference counterOverviewRef;
    private Dialog dialogV;
    private RecyclerView mRecyclerView;
    private FireStore_Single_Task_Adapter taskAdapter;

    private ArrayList<String> myStatistics;
    private Context myContext;
    private SharedPreferences MyPrefs;
    private Query myQuery;
    private long totalTimeWorked;

    /**
     * Binds the three collections this class uses: UniqueTasks holds one document per user and
     * title, Tasks gets one document per saved session, and Statistics holds the per-user
     * counters.
     */
    public MyFirebaseHelper() {
        dbFireStore = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        isExisting = false;
        isCounterExisting = false;
        uniqueTasksRef = dbFireStore.collection("UniqueTasks");
        tasksRef = dbFireStore.collection("Tasks");
        counterOverviewRef = dbFireStore.collection("Statistics");
    }

    /**
     * The context is needed by updateOverViewCounters for shared preferences and by logOut, which
     * casts it to an Activity; the no-argument constructor leaves it null.
     */
    MyFirebaseHelper(Context context) {
        this();
        this.myContext = context;
    }

    /**
     * If user has logged in already or signs up, take his userID and store the timer session data.
     */
    void saveSessionInformationToFireStore(String mTaskNameEt, long startTime, long endTime, long completed, long remaining, String sessionNumber, int colorID, String sessionLength, int completedStatus, long totalTimeWorked) {
        // With no signed-in user, baseUSerID keeps whatever an earlier call stored, which is null
        // on a fresh instance, and the query below filters on that value.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            baseUSerID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        uniqueTasksRef
                .whereEqualTo("userID", baseUSerID)
                .whereEqualTo("taskTitle", mTaskNameEt)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // The flag is a field shared across calls, so it is cleared each time before
                    // the matching documents are scanned.
                    isExisting = false;
                    long mManipulatedWorkingTime;
                    for (QueryDocumentSnapshot queryDocumentSnapshot : queryDocumentSnapshots) {
                        String title = queryDocumentSnapshot.getString("taskTitle");
                        long mCurrentTotalTime = queryDocumentSnapshot.getLong("totalTimeWorked");
                        // Repeats the query's title filter before the document's total is changed.
                        if (title != null && title.equals(mTaskNameEt)) {
                            isExisting = true;
                            // Adds completed to the stored total. For example, 3,600,000 stored
                            // plus 1,500,000 gives 5,100,000.
                            mManipulatedWorkingTime = mCurrentTotalTime + completed;
                            Model_Tasks tasks = new Model_Tasks(
                                    baseUSerID, //User_ID
                                    mTaskNameEt, //Task_title
                                    startTime, //Start time
                                    endTime, //End time
                                    completed, //Completed time
                                    remaining, //Remaining time
                                    sessionNumber, //Session number
                                    colorID, //Colour of the task
                                    sessionLength, //Session length
                                    completedStatus, //Completed or not
                                    mManipulatedWorkingTime, //Total Time for the task
                                    null); // TimeStamp

                            // This session copy carries the accumulated total for the title rather
                            // than only this session's completed time.
                            tasksRef.add(tasks); // For every session add the model to the table. This will have details of each session and tasks title.
                            DocumentReference myRef = dbFireStore.collection("UniqueTasks").document(queryDocumentSnapshot.getId());
                            Map<String, Object> map = new HashMap<>();
                            map.put("totalTimeWorked", mManipulatedWorkingTime);
                            myRef.update(map);
                        }
                    }
                    // This is the first session under this title for the user, so the same model
                    // goes into both collections. Its starting total is the caller's
                    // totalTimeWorked argument, not completed.
                    if (!isExisting) {
                        Model_Tasks tasks = new Model_Tasks(
                                baseUSerID,
                                mTaskNameEt,
                                startTime,
                                endTime,
                                completed,
                                remaining,
                                sessionNumber,
                                colorID,
                                sessionLength,
                                completedStatus,
                                totalTimeWorked,
                                null);
                        uniqueTasksRef.add(tasks);
                        tasksRef.add(tasks);
                    }
                    // Runs on every successful lookup, whether the title existed or not, so the
                    // Statistics totals are rebuilt after each save.
                    calculateTotalTime();
                });
    }

    /**
     * Get all the total working time of the user and save it to the Statistics table.
     */
    private void calculateTotalTime() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            baseUSerID = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        // Reads every UniqueTasks document for the user, since each holds one title's running
        // total.
        myQuery = uniqueTasksRef.whereEqualTo("userID", baseUSerID);

        myQuery.get().addOnCompleteListener(task -> {
            // A failed query skips the recount, leaving Statistics and preferences unchanged.
            if (task.isSuccessful()) {
                List<Long> totalTimes = new ArrayList<>();
                // The field is reset so that a previous call's sum is not carried into this one.
                totalTimeWorked = 0;
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Model_Tasks myUniqueTasks = document.toObject((Model_Tasks.class));
                    totalTimes.add(myUniqueTasks.getTotalTimeWorked());
                }
                for (int i = 0; i < totalTimes.size(); i++) {
                    totalTimeWorked += totalTimes.get(i);
                }
                // For example, three tasks with totals 1,800,000, 3,600,000 and 600,000 give
                // 6,000,000 with size 3. Size counts UniqueTasks documents, not stored sessions.
                updateOverViewCounters(totalTimeWorked, totalTimes.size());
            }
        });
    }

    /**
     * Update the total sessions and total working time in the Statistics table.
     * With each change save total working time and total number of sessions to shared preferences.
     */
    private void updateOverViewCounters(long totalTimeWorked, int size) {
        // Relies on baseUSerID having been set by calculateTotalTime before this runs.
        counterOverviewRef.whereEqualTo("userID", baseUSerID).get().addOnSuccessListener(queryDocumentSnapshots -> {
            isCounterExisting = false;
            for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                String userID = document.getString("userID");
                if (userID != null && userID.equals(baseUSerID)) { //If the ID is existing in the doc
                    isCounterExisting = true; // Set the flag to true
                    // Every Statistics document matching the user gets the same two values.
                    DocumentReference myRef = dbFireStore.collection("Statistics").document(document.getId());
                    Map<String, Object> map = new HashMap<>();
                    map.put("totalTimeWorked", totalTimeWorked);
                    map.put("numberOfSessions", size);
                    myRef.update(map);
                }
            }
            // No Statistics document exists for this user yet, so one is created with the current
            // totals.
            if (!isCounterExisting) { // If the Flag is false. Add the ID to table
                Model_Statistics statistics = new Model_Statistics(
                        baseUSerID,
                        totalTimeWorked,
                        size,
                        null);
                counterOverviewRef.add(statistics);
            }

            //Count the total time the user has worked and show the minutes and hours.
            MyPrefs = PreferenceManager.getDefaultSharedPreferences(myContext);
            // For example, 5,400,000 ms gives 1h 30m, and 90,000,000 ms gives 25h 0m.
            String myTime = FireStore_Base_Adapter.hoursMinutes(totalTimeWorked);
            SharedPreferences.Editor editor = MyPrefs.edit();
            //Save it to shared prefs.
            editor.putString("TASKS_KEY", String.valueOf(size));
            editor.putString("TASKS_TIME_KEY", myTime);
            editor.apply();
        });
    }


    /**
     * Call this method in order to log out the user.
     */
    void logOut() {
        // Signs out of Firebase, then finishes the activity; the cast requires the stored context
        // to be an Activity.
        mAuth.signOut();
        ((Activity) myContext).finish();
    }

    /**
     * Show a dialog in order to select an existing task or create a new one.
     */
    void showPreviousTasksDialog(Context context) {
        // A new dialog is built on every call and replaces the one held in dialogV, which the
        // click listeners below dismiss.
        dialogV = new Dialog(context);
        dialogV.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogV.setContentView(R.layout.dialog_select_task);
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // continue button or a list item click.
        dialogV.setCancelable(false);
        dialogV.setCanceledOnTouchOutside(false);
        if (dialogV.getWindow() != null) {
            dialogV.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        mRecyclerView = dialogV.findViewById(R.id.rvTasks);

        Button btContinue = dialogV.findViewById(R.id.btContinue);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Stops the adapter's Firestore listener before closing, so the query stops delivering
        // updates.
        btContinue.setOnClickListener(v -> {
            taskAdapter.stopListening();
            dialogV.dismiss();
        });
        // Must run after mRecyclerView is found, since it attaches the adapter to that view.
        setUpTaskRecycler(context);

        // This is to make sure the pop up is not having the navigation bar
        dialogV.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //Show the dialog with no navigation bar
        dialogV.show();
        // Copies the activity's system UI flags onto the dialog, so it keeps the same hidden-bar
        // mode; the context must be an Activity.
        dialogV.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        // Clear the not focusable flag from the window
        dialogV.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Delete the subtasks under the parent task
     */
    void deleteSubTasks(String userIdl, String selectedTaskNameRot) {

        // Deletes only the per-session documents in Tasks for this user and title. The UniqueTasks
        // document is not touched here.
        tasksRef
                .whereEqualTo("userID", userIdl)
                .whereEqualTo("taskTitle", selectedTaskNameRot)
                .get()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        for (QueryDocumentSnapshot subDocs : task.getResult()) {
                            tasksRef.document(subDocs.getId()).delete();
                        }
                        // The recount reads UniqueTasks, so it runs once the deletes have been
                        // issued, refreshing the Statistics document and preferences.
                        calculateTotalTime();
                    } else {
                        // A failed query is only logged, and no deletes or recount happen.
                        Log.d("myApp", "Error getting documents: ", task.getException());
                    }
                });

    }


    private void setUpTaskRecycler(Context context) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String currentUserID = FirebaseAuth.getInstance().getCurrentUser().getUid();

            // Firestore needs a composite index to combine this equality filter with ordering on a
            // different field.
            Query query = uniqueTasksRef
                    .whereEqualTo("userID", currentUserID) //Load tasks only for the current user
                    .orderBy("timestamp", Query.Direction.DESCENDING) // newest task first in list
                    .limit(10); //Only last 10

            FirestoreRecyclerOptions<Model_Tasks> options = new FirestoreRecyclerOptions.Builder<Model_Tasks>()
                    .setQuery(query, Model_Tasks.class).build();

            // The FirebaseUI adapter keeps the list in step with the query while it is listening,
            // between startListening and stopListening.
            taskAdapter = new FireStore_Single_Task_Adapter(options);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            taskAdapter.startListening();
            mRecyclerView.setAdapter(taskAdapter);

            // Picking a task writes its title into the activity's etSetTaskName field, then closes
            // the dialog and stops the listener.
            taskAdapter.setOnItemClickListener((documentSnapshot, position) -> {
                Model_Tasks modelTasks = documentSnapshot.toObject(Model_Tasks.class);
                if (modelTasks != null) {
                    String taskTitle = modelTasks.getTaskTitle();
                    EditText taskNameEt = ((Activity) context).findViewById(R.id.etSetTaskName);
                    taskNameEt.setText(taskTitle);
                    dialogV.dismiss();
                    taskAdapter.stopListening();
                }
            });
        }
    }

    /**
     * Starts an asynchronous Statistics query and returns the current value of myStatistics when
     * called. The listener fills that field later.
     */
    public ArrayList<String> getStatisticsForCurrentUser(String uniqueId) {

        counterOverviewRef
                .whereEqualTo("userID", uniqueId)
                .get()
                .addOnSuccessListener(queryDocumentSnapshots -> {
                    // A new list is created for each matching document, so the field ends up
                    // holding only the last document's numberOfSessions, as a string.
                    for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                        String numberOfSessions = String.valueOf(document.getLong("numberOfSessions"));
                        myStatistics = new ArrayList<>();
                        myStatistics.add(numberOfSessions);
                    }
                });
        return myStatistics;
    }

}
