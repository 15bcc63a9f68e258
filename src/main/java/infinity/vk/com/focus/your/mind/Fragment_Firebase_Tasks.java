/*
 * Shows the signed-in user's tasks from the Firestore "UniqueTasks" collection, newest first,
 * above a summary of session count and total time read from "Statistics". onActivityCreated binds
 * the views and builds the list adapter, onStart starts it and a Statistics listener, and onStop
 * stops both along with any open popup's adapter. Swiping a row right deletes that task and its
 * sub-tasks. Tapping a row opens a dialog that lists the matching "Tasks" entries with their count
 * and the task's total time. If the user is signed out when the fragment starts, the host activity
 * is finished.
 */
package infinity.vk.com.focus.your.mind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import infinity.vk.com.focus.your.mind.Adapters.FireStore_Base_Adapter;
import infinity.vk.com.focus.your.mind.Adapters.FireStore_SubTask_Adapter;
import infinity.vk.com.focus.your.mind.Adapters.FireStore_Task_Adapter;
import infinity.vk.com.focus.your.mind.Models.Model_Tasks;
import infinity.vk.com.focus.your.mind.Unity.UnityAdsManager;

import java.util.ArrayList;

public class Fragment_Firebase_Tasks extends Fragment {
    /**
     * Cached in onAttach so the dialog, the ad banner and the helper use the host activity without
     * calling getActivity again.
     */
    private Activity myActivity;
    LinearLayout bannerAdContainer;

    private FirebaseAuth mAuth;
    private TextView totalTimeTasks, totalTasks;
    private RecyclerView mRecyclerView, popupRecyclerView;
    private FirebaseFirestore dbFireStore = FirebaseFirestore.getInstance();
    private CollectionReference tasksRef = dbFireStore.collection("UniqueTasks");
    private CollectionReference popuptaskRef = dbFireStore.collection("Tasks");
    private CollectionReference statisticsRef = dbFireStore.collection("Statistics");
    private FireStore_Task_Adapter taskAdapter;
    private FireStore_SubTask_Adapter popuptaskAdapter;
    private ArrayList<String> popupList;
    private MyFirebaseHelper myFirebaseHelper;
    /**
     * Holds the Statistics snapshot listener from onStart so onStop can remove it, and no refresh
     * arrives while the fragment is stopped.
     */
    private ListenerRegistration overViewChanges;
    private SharedPreferences MyPrefs;

    /**
     * Options-menu participation is turned on here, but the menu callbacks below only call the
     * superclass.
     */
    public Fragment_Firebase_Tasks() {
        mAuth = FirebaseAuth.getInstance();
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.myActivity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // setUpRecyclerView builds taskAdapter only for a signed-in user, so this check also keeps
        // startListening from running on an adapter that was never built.
        if(mAuth.getCurrentUser() == null) {
            myActivity.finish();
            return;
        }
        taskAdapter.startListening();
        // The listener watches the whole Statistics collection, not just this user's document, so
        // any change there runs setUpOverView, which then does its own one-off query filtered by
        // userID.
        overViewChanges = statisticsRef.addSnapshotListener((queryDocumentSnapshots, e) -> {
                    setUpOverView();
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null checks cover a stop with no adapter: taskAdapter is unset when no user was signed
        // in, and popuptaskAdapter is unset until a dialog has been opened.
        if (taskAdapter != null) {
            taskAdapter.stopListening();
        }
        if(popuptaskAdapter != null) {
            popuptaskAdapter.stopListening();
        }

        if (overViewChanges != null) {
            overViewChanges.remove();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_firebase_tasks, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is null only if onCreateView returned no view; in that case nothing is bound and
        // no adapter is built.
        View view = getView();

        if(view != null) {
            MyPrefs = PreferenceManager.getDefaultSharedPreferences(myActivity);
            bannerAdContainer = view.findViewById(R.id.linearLayoutAdContainer);
            // The flag defaults to false, so a missing preference means the banner is requested.
            RequestAd(MyPrefs.getBoolean("GOOD_USER_KEY", false));

            mRecyclerView = view.findViewById(R.id.rvRecycler);
            myFirebaseHelper = new MyFirebaseHelper(myActivity);

            totalTasks = view.findViewById(R.id.tvTotalTasksHere);
            totalTimeTasks = view.findViewById(R.id.tvTotalTimeTasksHere);

            setUpRecyclerView();
            setUpOverView();
        }
    }

    /**
     * Only a user without the flag gets the banner; otherwise the container keeps whatever
     * visibility the layout gives it.
     */
    private void RequestAd(boolean isGoodUser) {
        if (!isGoodUser) {
            UnityAdsManager.showBannerAdTasks(bannerAdContainer, myActivity);
            bannerAdContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs a single get rather than a listener. Each matching Statistics document overwrites both
     * labels, so with several matches the last one returned wins. With no match, the labels keep
     * their earlier text.
     */
    private void setUpOverView() {
        if(mAuth.getCurrentUser() != null) {
            statisticsRef.whereEqualTo("userID", mAuth.getCurrentUser().getUid()).get().addOnSuccessListener(queryDocumentSnapshots -> {
                for(QueryDocumentSnapshot s: queryDocumentSnapshots) {
                    String tTasks = String.valueOf(s.getLong("numberOfSessions"));
                    // The stored total is passed to hoursMinutes as a long; for example a stored
                    // 5400 is sent as 5400L and the formatted string fills the label.
                    long tTime = Long.parseLong(String.valueOf(s.getLong("totalTimeWorked")));

                    totalTasks.setText(tTasks);
                    totalTimeTasks.setText(FireStore_Base_Adapter.hoursMinutes(tTime));
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void setUpRecyclerView() {
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Filtering by userID together with ordering by timestamp descending puts each user's
            // newest task at the top of the list.
            Query query = tasksRef.whereEqualTo("userID", FirebaseAuth.getInstance().getCurrentUser().getUid()).orderBy("timestamp", Query.Direction.DESCENDING);

            FirestoreRecyclerOptions<Model_Tasks> options = new FirestoreRecyclerOptions.Builder<Model_Tasks>()
                    .setQuery(query, Model_Tasks.class)
                    .build();

            taskAdapter = new FireStore_Task_Adapter(options);

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(taskAdapter);

            // Drag flags are 0 and the swipe flag is RIGHT, so rows cannot be dragged and can only
            // be swiped in one direction.
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The snapshot and its title are read before deleteItem, because after
                    // deletion the position no longer maps to this task.
                    DocumentSnapshot currentDS = taskAdapter.getSnapshots().getSnapshot(viewHolder.getAdapterPosition());
                    String currentTitle = (String) currentDS.get("taskTitle");

                    taskAdapter.deleteItem(viewHolder.getAdapterPosition());

                    // Sub-tasks are matched by user id and the title read above, so they are
                    // removed along with the deleted parent task.
                    myFirebaseHelper.deleteSubTasks(FirebaseAuth.getInstance().getCurrentUser().getUid(), currentTitle);
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    if (viewHolder != null){
                        View foregroundView = ((FireStore_Task_Adapter.VHolder)viewHolder).viewForeground;
                        getDefaultUIUtil().onSelected(foregroundView);
                    }
                }

                @SuppressLint("RestrictedApi")
                @Override
                public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                            RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                            int actionState, boolean isCurrentlyActive) {
                    View foregroundView = ((FireStore_Task_Adapter.VHolder) viewHolder).viewForeground;

                    getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
                            actionState, isCurrentlyActive);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Resets the foreground view's translation when the swipe or selection ends,
                    // so a recycled row does not stay shifted.
                    View foregroundView = ((FireStore_Task_Adapter.VHolder) viewHolder).viewForeground;
                    getDefaultUIUtil().clearView(foregroundView);
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                        int actionState, boolean isCurrentlyActive) {
                    View foregroundView = ((FireStore_Task_Adapter.VHolder) viewHolder).viewForeground;

                    getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY,
                            actionState, isCurrentlyActive);
                }

                @Override
                public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                    return super.convertToAbsoluteDirection(flags, layoutDirection);
                }
            }).attachToRecyclerView(mRecyclerView);


            // The tapped snapshot is turned into a Model_Tasks, and its title keys both the dialog
            // and its queries. A snapshot that cannot be mapped opens nothing.
            taskAdapter.setOnItemClickListener((documentSnapshot, position) -> {
                Model_Tasks selectedTask = documentSnapshot.toObject(Model_Tasks.class);

                if(selectedTask != null) {
                    String selectedTitle = selectedTask.getTaskTitle();
                    showSelectedTaskPopupDialog(selectedTitle);
                }
            });
        }
    }

    // pop up statistics for tasks
    private void showSelectedTaskPopupDialog(String selectedTitle) {
        Dialog dialog = new Dialog(myActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both the dialog layout and the fragment layout use the ids tvTotalTasksHere and
        // tvTotalTimeTasksHere. The lookups below go through the dialog, so they resolve inside
        // the popup.
        dialog.setContentView(R.layout.dialog_firebase_tasks_rv);
        popupRecyclerView = dialog.findViewById(R.id.rvPopupTasks);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView popupTitle = dialog.findViewById(R.id.tvTaskPopupTitle);
        popupTitle.setText(selectedTitle);

        // The popup list is built before the count and time queries are sent, so the rows can load
        // while those queries run.
        setUpPopUpRecyclerView(selectedTitle);

        TextView popupTasks = dialog.findViewById(R.id.tvTotalTasksHere);
        TextView popupTimeTasks = dialog.findViewById(R.id.tvTotalTimeTasksHere);

        if(mAuth.getCurrentUser() != null) {
            // Counts every Tasks document with this user and title. The label is rewritten on each
            // loop pass, so with 3 documents it ends at "3". With none, it keeps the layout's
            // text.
            Query tasksQuery = popuptaskRef.whereEqualTo("userID", mAuth.getCurrentUser().getUid()).whereEqualTo("taskTitle", selectedTitle);
            popupList = new ArrayList<>();

            tasksQuery.get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot s : queryDocumentSnapshots) {
                    popupList.add(s.getString("taskTitle"));
                    popupTasks.setText("" + popupList.size());
                }
            });

            // The total time comes from the matching UniqueTasks document rather than from summing
            // the Tasks entries counted above.
            Query uniqueTaskQuery = tasksRef.whereEqualTo("userID", mAuth.getCurrentUser().getUid()).whereEqualTo("taskTitle", selectedTitle);
            popupList = new ArrayList<>();

            uniqueTaskQuery.get().addOnSuccessListener(queryDocumentSnapshots -> {
                for (QueryDocumentSnapshot s : queryDocumentSnapshots) {
                    long tTime = Long.parseLong(String.valueOf(s.getLong("totalTimeWorked")));

                    popupTimeTasks.setText(FireStore_Base_Adapter.hoursMinutes(tTime));
                }
            });
        }

        /*
        * Keep the activity's status bar and nav bar visibility while the dialog is shown
        * */
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The dialog is shown while it is not focusable, so the activity keeps control of system
        // UI visibility. The activity's flags are then copied onto the dialog's decor view, and
        // focusability is restored so the dialog can take input.
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(myActivity.getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Expects popupRecyclerView to be set already from the dialog's layout, which is why
     * showSelectedTaskPopupDialog calls this only after finding that view.
     */
    private void setUpPopUpRecyclerView(String selectedTitle) {
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Same user and title filter as the count query, ordered newest first.
            Query query = popuptaskRef.whereEqualTo("userID", FirebaseAuth.getInstance().getCurrentUser().getUid()).whereEqualTo("taskTitle", selectedTitle).orderBy("timestamp", Query.Direction.DESCENDING);

            FirestoreRecyclerOptions<Model_Tasks> options = new FirestoreRecyclerOptions.Builder<Model_Tasks>()
                    .setQuery(query, Model_Tasks.class)
                    .build();

            // The last popup's adapter is still listening; only the newest one is kept.
            if (popuptaskAdapter != null) {
                popuptaskAdapter.stopListening();
            }
            popuptaskAdapter = new FireStore_SubTask_Adapter(options);

            popupRecyclerView.setHasFixedSize(true);
            popupRecyclerView.setLayoutManager(new LinearLayoutManager(myActivity));
            // Listening starts right away because the dialog opens while the fragment is already
            // started. onStart does not start this adapter, so only onStop or the next popup stops
            // it.
            popuptaskAdapter.startListening();
            popupRecyclerView.setAdapter(popuptaskAdapter);
        }
    }
}
