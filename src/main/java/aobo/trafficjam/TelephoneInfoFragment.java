/*
 * Shows a bundled HTML page, the raw resource `telephone`, in a WebView that is built in code with
 * JavaScript turned on. `onCreateView` creates the WebView and returns it as the whole view.
 * `onViewCreated` then reads the resource as UTF-8 text and loads it, and `onDestroyView` destroys
 * the WebView. The field must be set in `onCreateView` before the other two callbacks use it.
 */
package aobo.trafficjam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

public class TelephoneInfoFragment extends Fragment {

    /**
     * Set in onCreateView and used by onViewCreated and onDestroyView; there is no layout, so this
     * WebView is the fragment's entire view.
     */
    private WebView mWebView;

    public TelephoneInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the activity instead of inflated, so the container argument is not used.
        mWebView = new WebView(requireActivity());
        mWebView.setClickable(true);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        return mWebView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String html = "";

        StringWriter writer = new StringWriter();
        // The resource is read in 1024-char chunks: 2500 chars take reads of 1024, 1024 and 452,
        // then -1 ends the loop.
        char[] buffer = new char[1024];
        BufferedReader reader = null;
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.telephone);
            // Decoding as UTF-8 matches the "utf-8" encoding passed when the page is loaded.
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                // Only the n chars just read are copied, since a short final read leaves stale
                // chars from the previous chunk in the buffer's tail.
                writer.write(buffer, 0, n);
            }

            html = writer.toString();
        } catch (IOException e) {
            // On a read failure the page is shown empty
            html = "";
        } finally {
            // Each close has its own try, so one failing close does not skip the others; the null
            // checks cover an exception thrown before a stream was assigned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // This also runs when html is empty, so the WebView is always given a page.
        mWebView.loadDataWithBaseURL("null", html, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the WebView's resources; the field still holds the destroyed instance until
        // onCreateView runs again.
        mWebView.destroy();
    }
}
