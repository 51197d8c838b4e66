package agi.app.homemarketing;

import agi.app.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class HomeMarketingWebviewDialogFragment extends DialogFragment {

  private static final String ARG_TITLE = "HomeMarketingWebviewDialogFragment.TITLE";
  private static final String ARG_URL = "HomeMarketingWebviewDialogFragment.URL";

  public Delegate delegate;

  public interface Delegate {
    void onDialogClosed();
  }

  public HomeMarketingWebviewDialogFragment() {
    // required empty constructor
  }

  public static HomeMarketingWebviewDialogFragment newInstance(String title, String url) {
    HomeMarketingWebviewDialogFragment fragment = new HomeMarketingWebviewDialogFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_URL, url);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      delegate = (Delegate) getTargetFragment();
      if (delegate == null) {
        delegate = (Delegate) activity;
      }
    } catch (ClassCastException ex) {
      // Rethrown with a message naming the activity, so a host without Delegate fails at attach
      // time rather than on the first close.
      throw new ClassCastException(activity.toString() + " must implement HomeMarketingWebviewDialogFragment.Delegate");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Removes the platform title bar; the header TextView filled in setupViews shows the title
    // instead.
    setStyle(STYLE_NO_TITLE, R.style.HomeMarketingWebviewDialog);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_marketing_webview_dialog, container);
    // Outside taps cannot close the dialog, leaving the close button, the close link and
    // cancelling, such as with back, as the exits.
    getDialog().setCanceledOnTouchOutside(false);
    setupViews(view);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Returns without calling super, so no dialog state is written to outState.
    return;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (delegate != null) {
      delegate.onDialogClosed();
    }
  }

  public final void setupViews(View view) {
    // Web view
    WebView webView = (WebView) view.findViewById(R.id.home_marketing_webview);
    // Loading starts before the client is set; navigations after that pass through
    // CloseWebViewClient.
    webView.loadUrl(getArguments().getString(ARG_URL));
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    webView.setWebViewClient(new CloseWebViewClient());

    // Header close button
    ImageView closeBtn = (ImageView) view.findViewById(R.id.closeBtn);
    // The close button and title view are each wired only if the layout contains them.
    if (closeBtn != null) {
      closeBtn.setOnClickListener(new ImageView.OnClickListener() {
        @Override
        public void onClick(View v) {
          delegate.onDialogClosed();
          dismiss();
        }
      });
    }

    // Header title
    TextView titleTV = (TextView) view.findViewById(R.id.home_marketing_header_title);
    String title = getArguments().getString(ARG_TITLE);
    if (titleTV != null) {
      titleTV.setText(title);
    }
  }

  public class CloseWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // contains matches the marker anywhere in the URL, including inside a query string;
      // returning true keeps the WebView from loading it, while false lets any other URL load in
      // place.
      if (url.contains("agiapp://close")) {
        delegate.onDialogClosed();
        dismiss();
        return true;
      }
      return false;
    }
  }


}
