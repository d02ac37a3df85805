/*
 * Shows a dialog listing the road names found on one route, each with a checkbox that saves or
 * removes that name as a user route in the bookmark store. The route code and title come from the
 * arguments set by newInstance and read in onCreate, which also opens the BookmarkManager that
 * onDismiss closes. onCreateView loads the already saved routes into two sets and hands the name
 * set to the adapter, which shares it to draw check marks. onViewCreated then fetches route data
 * on a background thread and posts the parsed names, each listed once, back to the main thread to
 * fill the list. onOptionItemClick keeps the sets and the store in step as boxes are clicked.
 */
package aobo.trafficjam.myroute;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aobo.trafficjam.R;
import aobo.trafficjam.RoadInfo;
import aobo.trafficjam.bookmark.BookmarkManager;
import aobo.trafficjam.regulation.InfoJSONProvider;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class UserRouteOptionFragment extends DialogFragment implements UserRouteOptionViewAdapter.OnOptionItemClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String REQ_ROUTE_CODE = "request_route_code";
    private static final String REQ_ROUTE_NAME = "request_route_name";
    /**
     * Empty by default so the title and the request URL have a value when the fragment was created
     * without arguments.
     */
    private String mRoadCode = "";
    private String mRoadName = "";
    /**
     * Bound to the main looper in onCreate so the worker thread in onViewCreated can hand its
     * results back to the UI thread.
     */
    private Handler handler;
    private BookmarkManager bookmarkManager;
    private UserRouteOptionViewAdapter adapter;
    /**
     * Names of saved routes; this same set object is given to the adapter, so changes made here
     * show up the next time a row is bound.
     */
    private final Set<String> selectedRoadNames = new HashSet<>();
    /**
     * Road codes of saved routes, used by onOptionItemClick to cap how many distinct codes may be
     * saved.
     */
    private final Set<String> selectedRoadCodes = new HashSet<>();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle has to run before super.onCreateDialog builds the dialog, because the theme is
        // read when the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog_Alert);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // mRoadName was already filled in onCreate, which runs before onCreateDialog.
        dialog.setTitle(mRoadName);
        return dialog;
    }

    @SuppressWarnings("unused")
    public static UserRouteOptionFragment newInstance(String roadcode, String name) {
        UserRouteOptionFragment fragment = new UserRouteOptionFragment();
        Bundle args = new Bundle();
        args.putString(REQ_ROUTE_CODE, roadcode);
        args.putString(REQ_ROUTE_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mRoadCode = getArguments().getString(REQ_ROUTE_CODE);
            mRoadName = getArguments().getString(REQ_ROUTE_NAME);
        }

        // Opened here and closed in onDismiss; every database call in this fragment relies on it
        // being open in between.
        bookmarkManager = new BookmarkManager(requireActivity());
        bookmarkManager.open();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (bookmarkManager != null) {
            bookmarkManager.close();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_option_item_list, container, false);

        // Columns are read by position, 0 as the id, 1 as the name and 2 as the code, so the
        // query's column order must stay the same. On an empty cursor moveToFirst returns false
        // and the loop body never runs.
        Cursor cursor = bookmarkManager.fetchAllMyRoute();
        for (boolean notEnd = cursor.moveToFirst(); notEnd; notEnd = cursor.moveToNext()) {
            RoadInfo info = new RoadInfo();
            info.setRoadId(cursor.getInt(0));
            info.setName(cursor.getString(1));
            info.setRoadCode(cursor.getString(2));
            selectedRoadNames.add(info.getName());
            selectedRoadCodes.add(info.getRoadCode());
        }
        cursor.close();

        // Starts empty; the adapter's list is replaced once the background fetch in onViewCreated
        // finishes.
        List<RoadInfo> roadInfoList = new ArrayList<>();
        adapter = new UserRouteOptionViewAdapter(roadInfoList, selectedRoadNames);
        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.my_route_option_list);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // The fragment itself receives checkbox clicks, and this has to be set before any row can
        // be clicked.
        adapter.setListener(this);

        TextView close = view.findViewById(R.id.option_route_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onOptionItemClick(View view, int position) {
        // The position comes from the adapter at click time, so it indexes the list currently
        // shown.
        RoadInfo roadInfo = adapter.getRoadList().get(position);
        // A name already in the set counts as checked, so this click unchecks it and deletes the
        // route by name.
        if (selectedRoadNames.contains(roadInfo.getName())) {
            bookmarkManager.deleteMyRoute(roadInfo.getName());
            selectedRoadNames.remove(roadInfo.getName());
        } else {
            // The code is added before the size test, so the cap counts distinct codes including
            // this one: with four codes saved, a fifth new code gives size 5 and is refused, while
            // a code already present leaves the size unchanged and is accepted.
            selectedRoadCodes.add(roadInfo.getRoadCode());
            if (selectedRoadCodes.size() > 4) {
                // Refused: the click has already ticked the box, so it is unticked again and
                // nothing is written to the store.
                Toast.makeText(requireActivity(),
                        getString(R.string.my_route_add_err),
                        Toast.LENGTH_LONG).show();
                ((CheckBox) view).setChecked(false);
            } else {
                // Accepted: the name is recorded so the box stays checked on rebind, then the
                // route is saved.
                selectedRoadNames.add(roadInfo.getName());
                bookmarkManager.createMyRoute(roadInfo);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The provider's timestamp is appended as a query value, so the URL changes whenever the
        // timestamp does.
        final String targetURL = "https://www.jartic.or.jp/d/traffic_info/r1/target.json?=" + InfoJSONProvider.instance().getTimestamp();

        // Network access runs off the main thread, since Android does not allow connections to be
        // opened there; results come back through handler.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject[] targetJson = new JSONObject[1];
                try {
                    targetJson[0] = InfoJSONProvider.instance().getJSON(targetURL);
                    try {
                        // The "target" value becomes a path segment of the second URL; if it is
                        // missing, getString throws, the catch below prints it, and nothing is
                        // posted.
                        String targetDate = targetJson[0].getString("target");
                        final List<RoadInfo> roadInfoList = new ArrayList<>();
                        Set<String> seenNames = new HashSet<>();

                        // mRoadCode is used as the file name, so each route code maps to one JSON
                        // document under the chosen target.
                        final String trafficURL = String.format("https://www.jartic.or.jp/d/traffic_info/r1/%s/d/3011/%s.json", targetDate, mRoadCode);
                        JsonReader reader = null;
                        HttpURLConnection conn = null;
                        InputStream stream = null;
                        try {
                            URL url = new URL(trafficURL);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            stream = new BufferedInputStream(conn.getInputStream());
                            reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                            // Streams the document: the top-level "type" is skipped and any other
                            // top-level key is read as an array of objects, each of whose
                            // "properties" object holds the road name under "r"; every other key
                            // is skipped. A value of another shape makes the reader throw, which
                            // the catch below handles.
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String key = reader.nextName();
                                if (key.equals("type")) {
                                    reader.skipValue();
                                } else {
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String name = reader.nextName();
                                            if (name.equals("type")) {
                                                reader.skipValue();
                                            } else if (name.equals("properties")) {
                                                reader.beginObject();
                                                while (reader.hasNext()) {
                                                    String propertyName = reader.nextName();
                                                    if (propertyName.equals("r")) {
                                                        String roadName = reader.nextString();
                                                        // Names containing the ideographic space are cut to
                                                        // their first word: two such spaces, then "A", one
                                                        // space, then "B" loses its leading run and splits
                                                        // to "A".
                                                        if (roadName.contains("　")) {
                                                            roadName = roadName.replaceFirst("^　+", "").split("　")[0];
                                                        }
                                                        // seenNames removes duplicate names, so each name is
                                                        // listed once, in the order it first appears.
                                                        if (!seenNames.contains(roadName)) {
                                                            seenNames.add(roadName);
                                                            RoadInfo roadInfo = new RoadInfo();
                                                            roadInfo.setName(roadName);
                                                            // Every listed road is given this fragment's route
                                                            // code rather than one taken from the data.
                                                            roadInfo.setRoadCode(mRoadCode);
                                                            roadInfoList.add(roadInfo);
                                                        }
                                                    } else {
                                                        reader.skipValue();
                                                    }
                                                }
                                                reader.endObject();
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                    }
                                    reader.endArray();
                                }
                            }
                            reader.endObject();
                        } catch (Exception e) {
                            // A failure here leaves roadInfoList with whatever was parsed so far,
                            // and that partial list is still posted below.
                            e.printStackTrace();
                        } finally {
                            // Cleanup runs on success and on failure; each close has its own catch
                            // so a failing close does not stop the next one.
                            if (conn != null) {
                                conn.disconnect();
                            }
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The adapter is only touched on the main thread; its list reference is
                        // swapped and a full redraw is requested since any row may have changed.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setRoadList(roadInfoList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        // Errors from the first fetch or from reading "target" end the work here,
                        // leaving the list empty.
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    throw e;
                }
            }
        });
        mThread.start();
    }
}
