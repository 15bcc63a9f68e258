/*
 * Draws a pie chart of the signed-in user's time worked per task from the Firestore "UniqueTasks"
 * collection, with a RecyclerView list acting as its legend. onActivityCreated sets up the chart,
 * the color palette and the legend adapter; onStart then starts that adapter and adds a snapshot
 * listener whose every event re-queries the user's tasks and rebuilds the chart through
 * addDataSet, and onStop undoes both. The lists filled per query (slice values, color IDs, titles)
 * share one order, so index i in each is the same task. Tapping a legend row uses that title list
 * to find and highlight the matching slice, and recolors the tapped row's text.
 */
package infinity.vk.com.focus.your.mind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import infinity.vk.com.focus.your.mind.Adapters.FireStore_Chart_Legend_Adapter;
import infinity.vk.com.focus.your.mind.Models.Model_Tasks;
import infinity.vk.com.focus.your.mind.Unity.UnityAdsManager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Firebase_Charts extends Fragment {
    private FirebaseFirestore dbFireStore = FirebaseFirestore.getInstance();
    /**
     * One collection for all users; every query here narrows it with a userID filter.
     */
    private CollectionReference tasksRef = dbFireStore.collection("UniqueTasks");
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    private FireStore_Chart_Legend_Adapter legendAdapter;
    private Query myQuery;
    private RecyclerView mRecyclerView;
    private PieChart pieChart;
    private PieDataSet pieDataSet;
    private List<Long> tasksList;
    /**
     * Color IDs per task, used as indices into the colors palette rather than as color values.
     */
    private ArrayList<Integer> colorsList;
    private ArrayList<String> colors = new ArrayList<>();
    /**
     * Titles in slice order; the legend click handler looks them up to turn a tapped row into a
     * slice index.
     */
    private ArrayList<String> taskName = new ArrayList<>();
    /**
     * Reused across rebuilds, so addDataSet clears it before refilling.
     */
    private ArrayList<Integer> pieColors = new ArrayList<>();
    /**
     * previousViewTask and previousViewTimeHour remember the last highlighted legend row so the
     * next tap can restore its text color.
     */
    private TextView totalTasks, totalTimeTasks, previousViewTask, previousViewTimeHour;

    private Activity myActivity;
    /**
     * Held so onStop can remove the listener; a new one is registered on every onStart.
     */
    private ListenerRegistration pieChartChanges;

    private SharedPreferences MyPrefs;
    LinearLayout bannerAdContainer;


    public Fragment_Firebase_Charts() {

        // Without this the fragment's menu callbacks are not invoked; both overrides below only
        // delegate to the superclass.
        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for finishing, preferences and the banner ad.
        myActivity = getActivity();

    }

///HERE IS FIREBASE CODE FOR STARTING AND STOPPING AN ADAPTER, DO NOT DELETE THIS
    @Override
    public void onStart() {
        super.onStart();
        // Signed out: the activity is finished and neither the adapter nor the listener is
        // started, which is why onStop checks both for null.
        if (mAuth.getCurrentUser() == null) {
            myActivity.finish();
            return;
        }
        // legendAdapter was built in setUpRecyclerView, which runs from onActivityCreated before
        // onStart.
        legendAdapter.startListening();

        // TO UPDATE THE PIE CHART REALTIME
        pieChartChanges = tasksRef.addSnapshotListener((snapshot, e) -> getFirebaseTasksArray());
    }


    @Override
    public void onStop() {
        super.onStop();

        if (legendAdapter != null) {
            legendAdapter.stopListening();

        }
        if (pieChartChanges != null) {
            pieChartChanges.remove();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_firebase_charts, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View rootview = getView();
        // getView is null if no view was created, in which case nothing is set up.
        if (rootview != null) {

            // SHARED PREFERENCES INITIALIZING
            MyPrefs = PreferenceManager.getDefaultSharedPreferences(myActivity);

            // INITIALIZE ADS
            bannerAdContainer = rootview.findViewById(R.id.linearLayoutAdContainer);
            // Defaults to false, so the banner is shown unless the flag was stored as true.
            boolean goodUser = MyPrefs.getBoolean("GOOD_USER_KEY", false);
            RequestAd(goodUser);


            // INITIALIZE THE VIEWS
            mRecyclerView = rootview.findViewById(R.id.rvLegend);
            pieChart = rootview.findViewById(R.id.pcPieStats);
            pieChart.setCenterText("");
            pieChart.setRotationEnabled(true);
            // A hole radius of 85 percent leaves only a thin ring; a center text size of 0 and a
            // disabled description keep the middle empty.
            pieChart.setHoleRadius(85f);
            pieChart.setCenterTextSize(0f);
            pieChart.setCenterTextColor(Color.parseColor("#FFFFFF"));
            pieChart.setDrawingCacheBackgroundColor(Color.parseColor("#ffffff"));
            pieChart.setTransparentCircleAlpha(0);
            pieChart.getDescription().setEnabled(false);
            pieChart.setHoleColor(Color.parseColor("#171920"));
            totalTasks = rootview.findViewById(R.id.tvTotalTasksHere);
            totalTimeTasks = rootview.findViewById(R.id.tvTotalTimeTasksHere);
            // Stored strings, empty when absent; getFirebaseTasksArray sets them again on every
            // chart refresh.
            String TotalTasks = MyPrefs.getString("TASKS_KEY", "");
            String TotalTimeTasks = MyPrefs.getString("TASKS_TIME_KEY", "");
            totalTasks.setText(TotalTasks);
            totalTimeTasks.setText(TotalTimeTasks);

            // Must run before any addDataSet call, because slice colors are looked up by position
            // in this palette.
            addColors();
            setUpRecyclerView();

            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                }

                @Override
                public void onNothingSelected() {
                }
            });
        }

    }

    private void RequestAd(boolean goodUser) {
        if (!goodUser) {
            // The banner is requested and its container shown only when the user flag is false.
            UnityAdsManager.showBannerAdCharts(bannerAdContainer, myActivity);
            bannerAdContainer.setVisibility(View.VISIBLE);
        }
    }


    //THIS METHOD RETRIEVES A LIST IN REAL TIME FROM FIREBASE
    private void getFirebaseTasksArray() {
        // TO SHOW conditionally data
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // The query is rebuilt on each call from the current user's uid.
            myQuery = tasksRef.whereEqualTo("userID", FirebaseAuth.getInstance().getCurrentUser().getUid());
        }


        // Asynchronous: the preference texts set below are updated before this callback rebuilds
        // the chart.
        myQuery.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Fresh lists per successful result keep titles, values and colors aligned; a
                // failed query leaves the previous lists and chart as they were.
                tasksList = new ArrayList<>();
                colorsList = new ArrayList<>();
                taskName = new ArrayList<>();
                for (QueryDocumentSnapshot document : task.getResult()) {

                    Model_Tasks myTasks = document.toObject(Model_Tasks.class);

                    //THIS ARRAY FOR DATASET
                    tasksList.add(myTasks.getTotalTimeWorked());


                    colorsList.add(myTasks.getColorID());

                    taskName.add(myTasks.getTaskTitle());
                }
                addDataSet(tasksList, colorsList);
            }
        });
        // Runs immediately, not after the query completes.
        String TotalTasks = MyPrefs.getString("TASKS_KEY", "");
        String TotalTimeTasks = MyPrefs.getString("TASKS_TIME_KEY", "");
        totalTasks.setText(TotalTasks);
        totalTimeTasks.setText(TotalTimeTasks);
    }


    /**
     * Slice i gets timesWorked value i and color colors[colorList value i]; for example a task
     * whose colorID is 2 is drawn with the third palette entry.
     */
    private void addDataSet(List<Long> timesWorked, ArrayList colorList) {
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        for (int i = 0; i < timesWorked.size(); i++) {
            pieEntries.add(new PieEntry(timesWorked.get(i), i));
        }
        pieColors.clear();
        for (int i = 0; i < colorList.size(); i++) {

            // colorList is a raw list, so each element is cast to int before indexing the palette.
            pieColors.add(Color.parseColor(colors.get((int) colorList.get(i))));

        }


        pieDataSet = new PieDataSet(pieEntries, "");

        pieDataSet.setValueTextSize(12.0f);
        pieDataSet.setSliceSpace(0);
        pieDataSet.setColors(pieColors);

        Legend legend = pieChart.getLegend();
        // The legend list below the chart takes the place of the built-in legend.
        legend.setEnabled(false);


        PieData pieData = new PieData(pieDataSet);
        // A text size of 0 on the whole PieData hides the slice value labels despite the 12 set on
        // the data set.
        pieData.setValueTextSize(0);
        pieData.setValueTextColor(Color.parseColor("#FFFFFF"));
        pieChart.setData(pieData);

        pieChart.animateY(1000);
        pieChart.animateX(1500);

    }


    /**
     * Palette of 22 colors whose positions are the color IDs stored on tasks; entries 6 and 9 hold
     * the same value, so those two IDs look alike.
     */
    private void addColors() {

        colors.add("#82B926");
        colors.add("#a276eb");
        colors.add("#6a3ab2");
        colors.add("#666666");
        colors.add("#FFFF00");
        colors.add("#3C8D2F");
        colors.add("#FA9F00");
        colors.add("#FF0000");
        colors.add("#256422");
        colors.add("#FA9F00");
        colors.add("#F25F5C");
        colors.add("#9C27B0");
        colors.add("#E040FB");
        colors.add("#7C4DFF");
        colors.add("#3C5EA7");
        colors.add("#7885CA");
        colors.add("#455A64");
        colors.add("#607D8B");
        colors.add("#6889FF");
        colors.add("#2196F3");
        colors.add("#33B679");
        colors.add("#009688");


    }


    private void setUpRecyclerView() {
        // TO SHOW conditionally data
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Unlike the chart query, this one is ordered newest first by timestamp, so legend
            // rows and slices are in different orders.
            Query query = tasksRef.whereEqualTo("userID", FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .orderBy("timestamp", Query.Direction.DESCENDING);

            FirestoreRecyclerOptions<Model_Tasks> options = new

                    FirestoreRecyclerOptions.Builder<Model_Tasks>()
                    .setQuery(query, Model_Tasks.class)
                    .build();

            // The adapter fetches and updates rows only between startListening and stopListening,
            // called in onStart and onStop.
            legendAdapter = new FireStore_Chart_Legend_Adapter(options);


            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(legendAdapter);

            legendAdapter.setOnItemClickListener((documentSnapshot, position) -> {
                Model_Tasks model_tasks = documentSnapshot.toObject(Model_Tasks.class);
                if (model_tasks != null) {

                    // The legend is ordered by timestamp and the chart is not, so the slice is
                    // found by title; the first matching title wins, and -1 (no slice yet) clears
                    // the highlight.
                    int indexTaskSelected = taskName.indexOf(model_tasks.getTaskTitle());

                    //HIGHLIGHT A SLICE ON PIECHART
                    Highlight h = new Highlight(indexTaskSelected, 0, 0);
                    pieChart.highlightValues(indexTaskSelected < 0 ? null : new Highlight[]{h});
                    // The adapter position is passed so the tapped row's views can be found among
                    // the laid-out children.
                    changeTextColor(position);
                }
            });
        }
    }


    /**
     * Converts an adapter position to a child index by subtracting the first visible position; for
     * example position 7 with first visible 5 gives child 2.
     */
    private void changeTextColor(int pos) {
        View view = null;
        TextView viewTask = null;
        TextView viewTimeHour = null;

        LinearLayoutManager layoutManager = ((LinearLayoutManager) mRecyclerView.getLayoutManager());
        int firstListItemPosition = 0;
        if (layoutManager != null) {
            firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        }
        final int childIndex = pos - firstListItemPosition;

        if (layoutManager != null) {
            // the clicked item is not among the laid out children
            if (childIndex < 0 || childIndex >= layoutManager.getChildCount()) {
                // Returning here leaves the previously highlighted row unchanged.
                return;
            }
            view = layoutManager.getChildAt(childIndex);
        }
        if (view != null) {
            viewTask = view.findViewById(R.id.tvFireTaskTitle);
            viewTimeHour = view.findViewById(R.id.tvHours);

        }
        if (previousViewTask != null) {
            // The old row is reset to the default secondary text color before the new row is
            // colored.
            int color = getResources().getColor(android.R.color.secondary_text_dark);
            previousViewTask.setTextColor(color);
            previousViewTimeHour.setTextColor(color);
        }

        if (viewTask != null) {
            viewTask.setTextColor(Color.parseColor("#f98da5"));

        }
        if (viewTimeHour != null) {
            viewTimeHour.setTextColor(Color.parseColor("#f98da5"));

        }
        // Stored even when null, so the next tap then skips the reset.
        previousViewTask = viewTask;
        previousViewTimeHour = viewTimeHour;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
