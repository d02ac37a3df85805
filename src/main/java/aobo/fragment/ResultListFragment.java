/*
 * Shows a list over the adapter passed to newInstance and reports the position of a tapped row to
 * the host context, but only when that context implements OnFragmentInteractionListener. The
 * adapter is kept in a plain field and handed to the list in onCreate, so it must be set through
 * newInstance before the fragment is created. The listener is set in onAttach and cleared in
 * onDetach, so taps while the fragment is detached are dropped.
 */
package aobo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

/**
 * List of search results over the adapter it is given; a tapped row is reported to the hosting
 * activity through OnFragmentInteractionListener.
 */
public class ResultListFragment extends ListFragment {

    public interface OnFragmentInteractionListener {
        void onSelectItemClicked(int index);
    }

    private ListAdapter adapter;
    private OnFragmentInteractionListener mListener;

    public static ResultListFragment newInstance(ListAdapter adapter) {
        ResultListFragment fragment = new ResultListFragment();
        fragment.adapter = adapter;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and taps are then
        // ignored.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (mListener != null) {
            mListener.onSelectItemClicked(position);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
