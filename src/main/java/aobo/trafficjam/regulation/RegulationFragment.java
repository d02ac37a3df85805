package aobo.trafficjam.regulation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * It is just the super class of other specific Fragment for regulation page.
 */
abstract class RegulationFragment extends Fragment {

    ///////////// For each request statement /////////////
    protected String target;//request statement
    /**
     * Kept through onSaveInstanceState so a recreated fragment requests the same road.
     */
    protected String targetRoad;//road code

    protected String tabCode;//current tab code
    protected Handler handler;
    /////////////////////////////////////////////////////

    protected final String TARGET_ROAD = "targetRoadCode";//Key of the road code in Bundle
    /**
     * Used between tags so the div's child nodes line up with the indexes used by the page
     * scripts.
     */
    protected String NEW_LINE = System.getProperty("line.separator");

    /**
     * Emptied in onViewCreated, so a view made again builds its page once.
     */
    protected final StringBuilder content = new StringBuilder();

    public String getTargetRoad() {
        return targetRoad;
    }

    public void setTargetRoad(String targetRoad) {
        this.targetRoad = targetRoad;
    }

    //Call this when there is no data to show
    protected void showNoData(){
        // WebView must be touched on the main thread; the handler is created in onCreateView, so
        // this is only valid after it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String noDataHtml = "<!DOCTYPE html>" +
                            "<html lang=\"ja\"><head>" +
                            "<meta charset=\"utf-8\"></head>" +
                            "<body><p style=\"font-size:24px; line-height:2.0\"><br><br>" +
                            "<strong>提供中の情報はありません。</strong>" +
                            "</p></body></html>";

                    mWebView.loadDataWithBaseURL(null, noDataHtml, "text/html", "utf-8", null);
                } catch (NullPointerException nullExp) {
                    nullExp.printStackTrace();
                }
            }
        });
    }

    ///////////// WebView related stuff /////////////
    protected WebView mWebView;
    ////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mWebView = new WebView(this.getContext());
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView.setClickable(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        handler = new Handler(Looper.getMainLooper());///main UI thread handler

        return mWebView;
    }

    //Use this method to update the content view
    protected void populateContent() {
        content.append(closeHtml());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadDataWithBaseURL(null, content.toString(), "text/html", "utf-8", null);
                } catch (NullPointerException nullExp) {
                    nullExp.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    ///////////////////////////////////////////////////////////////////
    ///////////// methods and fields related with Bundle //////////////
    ///////////////////////////////////////////////////////////////////


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TARGET_ROAD, targetRoad);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A saved road code overrides the one set through newInstance.
        if(savedInstanceState != null) {
            this.targetRoad = savedInstanceState.getString(TARGET_ROAD);
        }


        ///The next target URL requires reference/////////////////
        String targetFileUrl = "https://www.jartic.or.jp/d/traffic_info/r1/target.json?="
                + InfoJSONProvider.instance().getTimestamp();
        // The camera tab reads its timestamp from the "r2" target file, matching the r2 path
        // CamFragment uses.
        if(this.tabCode.equals("cam")) {
            targetFileUrl = "https://www.jartic.or.jp/d/traffic_info/r2/target.json?="
                    + InfoJSONProvider.instance().getTimestamp();
        }
        //////////////////////////////////////////////////////////

        final String targetURL = targetFileUrl;//local variable use for the inner class
        content.setLength(0);

        ////////we need an another thread to do JSON reading////////////
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //get the exactly timestamp string
                JSONObject targetInfo = InfoJSONProvider.instance().getJSON(targetURL);

                try {
                    // Any failure here, including a null response, just logs and leaves the
                    // loading message shown.
                    String newTimestmap = targetInfo.getString("target");
                    RegulationFragment.this.setRequestTarget(newTimestmap);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        });

        fetchThread.start();//start working

        //Show a loading message until the data arrives
        mWebView.loadData("<html><body><div style=\"font-size:40px;padding:auto;\">取得中・・・</div></body></html>", "text/html", "utf-8");
    }

    /**
     * Requests the data for the given data timestamp and builds the page content from it.
     * timestamp The timestamp returned by the target request.
     */
    abstract void setRequestTarget(final String timestamp);

    ///Make a close html string, just to expand current content to a complete web page code
    protected String closeHtml() {
        return "<br><br><br><br><br><br><br><br><br><br>" +
                "<script type='text/javascript'>" +
                " var blocks =document.getElementsByTagName('div');" +
                " for(var i=0;i<blocks.length;i++) {" +
                    "blocks[i].childNodes[2].style.display='none';}　" +
                "</script></body></html>";
    }

    //Be sure that each Fragment starts with this, it is a common portion of beginning of all HTML web pages
    protected String prepareHead() {
        return "<!DOCTYPE html>" +
                "<html lang=\"ja\"><head>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0,user-scalable=no\">" +
                "<script type=\"text/javascript\"> " +
                    "function swithText(btn) { " +
                        "var parent = btn.parentNode;" +
                        " var childs = parent.childNodes;" +
                            " var clickedText = btn.childNodes[0].nodeValue;" +
                        " if (childs[2].style.display == 'none') { " +
                            "childs[2].style.display='block';" +
                                " var lb = btn.childNodes[0].nodeValue;" +
                                " var result = lb.replace('+', '-');" +
                                " btn.childNodes[0].nodeValue = result;" +
                            " } else { " +
                            "childs[2].style.display = 'none';" +
                                " var lb = btn.childNodes[0].nodeValue;" +
                            " var result = lb.replace('-', '+');" +
                            " btn.childNodes[0].nodeValue = result;}} " +
                 "</script> <style> * {box-sizing:border-box;} html,body {height:100%;width:100%;padding:1px;} " +
                 "li {line-height:1.5;font-size:19px;} " +
                 ".col-1 {float:left;padding:0px;width:95%;height:100px;display:table;border:1px solid grey;border-radius:5px;} " +
                 ".row::after {clear:both;display:table;} " +
                 "span.road {text-align:left;font-size:21px;color:#0000ff;padding:2px;} " +
                 "div {margin:2px;padding:2px;}" +
                 "</style></head><body>";
    }

}
