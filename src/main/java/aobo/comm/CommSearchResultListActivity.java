/*
 * Base for a screen listing results in a ResultListFragment: onCreate sets the shared layout and
 * toolbar, and each onStart asks the subclass for an adapter and puts a fresh fragment holding it
 * into the list frame. Item taps come back through onSelectItemClicked, which subclasses
 * implement.
 */
package aobo.comm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import aobo.fragment.ResultListFragment;

public abstract class CommSearchResultListActivity extends AppCompatActivity
        implements ResultListFragment.OnFragmentInteractionListener {

    protected Toolbar toolbar;
    protected ListAdapter listAdapter;
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_search_result_list);

        toolbar = findViewById(R.id.comm_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Call abstract
        listAdapter = createAdapter();

        // Runs on every onStart, so returning to the activity replaces the list with a new one.
        ResultListFragment fragment = ResultListFragment.newInstance(listAdapter);
        // replace drops whatever fragment the frame already holds, so only one list is shown at a
        // time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.result_list_frame, fragment);
        transaction.commit();
    }


    /**
     * Called in onStart before the fragment is built; the result is also kept in listAdapter.
     */
    public abstract ListAdapter createAdapter();

    @Override
    public abstract void onSelectItemClicked(int index);
}
