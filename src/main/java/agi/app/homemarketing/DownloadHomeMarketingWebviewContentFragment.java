/*
 * Fetches an HTML page once with a Volley GET, then pulls a NewContentID meta value and the page
 * title out of it and hands both to a ContentCallback. The callback comes from the target fragment
 * or, failing that, the host activity in onAttach, and is cleared in onDestroyView. onCreate
 * starts the fetch from the URL that newInstance stored in the arguments. The html field doubles
 * as a guard, so a network request is made only while html is empty.
 */
package agi.app.homemarketing;

import agi.app.AGIFragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This fragment downloads the html content from the URL provided as an
 * argument and passes its NewContentID and page title to the callback.
 */
public class DownloadHomeMarketingWebviewContentFragment extends AGIFragment {

  private static final String ARG_DOWNLOAD_URL = "DownloadHomeMarketingWebviewContentFragment.DOWNLOAD_URL";

  public ContentCallback callback;
  public String html = "";

  public interface ContentCallback {

    void onContentLoaded(String contentId, String pageTitle);
  }

  public DownloadHomeMarketingWebviewContentFragment() {
    // required empty constructor
  }

  public static DownloadHomeMarketingWebviewContentFragment newInstance(String downloadUrl) {
    DownloadHomeMarketingWebviewContentFragment fragment = new DownloadHomeMarketingWebviewContentFragment();
    Bundle args = new Bundle();
    args.putString(ARG_DOWNLOAD_URL, downloadUrl);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    // A target fragment that exists but does not implement ContentCallback throws here, so the
    // activity is not tried and callback stays null; handleContent then parses but reports
    // nothing.
    try {
      callback = (ContentCallback) getTargetFragment();
      if (callback == null) {
        callback = (ContentCallback) activity;
      }
    } catch (ClassCastException ex) {
      // Used getTargetFragment or Activity as a listener, so
      // exception can and should be ignored
    }
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String downloadUrl = getArguments().getString(ARG_DOWNLOAD_URL);
    fetchContent(downloadUrl);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Returns without calling super, so nothing is written to outState.
    return;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    callback = null;
  }

  public final void fetchContent(String downloadUrl) {
    // handleContent stores every response, so a successful fetch blocks later ones, while an error
    // stores an empty string and lets the next call fetch again.
    if (TextUtils.isEmpty(html)) {
      if (getActivity().isFinishing()) {
        return;
      }
      if (!"".equals(downloadUrl)) {
        // Method 0 is Volley's GET; both listeners end in handleContent, the error path with an
        // empty body that matches nothing.
        StringRequest request = new StringRequest(0, downloadUrl,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                handleContent(response);
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                handleContent("");
              }
            }
        );
        // A new request queue is built for each request, from the application context rather than
        // the activity.
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);
      }
    }
  }

  public final void handleContent(String rawHTML) {
    this.html = rawHTML;
    // get NewContentID
    Pattern contentIdPattern = Pattern.compile("<meta name=\"NewContentID\" content=\"(.*?)\">");
    Matcher contentIdMatcher = contentIdPattern.matcher(html);
    if (contentIdMatcher.find()) {
      // get page title
      Pattern titlePattern = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
      Matcher titleMatcher = titlePattern.matcher(html);
      String pageTitle = "";
      if (titleMatcher.find()) {
        pageTitle = titleMatcher.group(1);
      }
      // send it back
      if (callback != null) {
        callback.onContentLoaded(contentIdMatcher.group(1), pageTitle);
      }
    }

  }

}
