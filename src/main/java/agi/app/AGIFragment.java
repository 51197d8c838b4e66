/*
 * Base fragment that gives screens the app's user session, an SVG card loader and lifecycle
 * logging. onAttach pulls the session from AGIBaseApplication and builds a DefaultCardLoader, so
 * both are null until the fragment is attached. Permission results are passed down to child
 * fragments.
 */
package agi.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsTracker;
import app.fragment.FragmentUtils;
import app.render.svg.CardLoader;
import app.render.svg.DefaultCardLoader;
import app.session.UserSession;
import app.util2.Logger;

import java.util.List;

import javax.inject.Inject;

public class AGIFragment extends Fragment {


    public UserSession session;

    @Inject
    public AnalyticsTracker lifecycle;

    public CardLoader resourceLoader;

    public CardLoader getResourceLoader() {
        return resourceLoader;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return lifecycle;
    }

    /**
     * Delegates to FragmentUtils to pick the manager for this fragment.
     */
    public FragmentManager getManager() {
        return FragmentUtils.findFragmentManager(this);
    }

    /**
     * The cast requires the app's Application to be an AGIBaseApplication; session and
     * resourceLoader are set here and nowhere else in this class.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AGIBaseApplication app = (AGIBaseApplication) activity.getApplication();
        session = app.getUserSession();
        resourceLoader =  new DefaultCardLoader(getContext());
        logLifecycle("onAttach");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logLifecycle("onViewCreated");
    }

    @Override
    public void onResume() {
        logLifecycle("onResume");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logLifecycle("onCreate");
    }

    @Override
    public void onPause() {
        logLifecycle("onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy");
        super.onDestroy();
    }

    /**
     * Same banner format as AGIActivity.logLifecycle, tagged with the concrete class name.
     */
    public void logLifecycle(String message) {
        Logger.printDebug(this.getClass().getName(), String.format(" %s %s %s", ">>>>>>>>>> ", message, " <<<<<<<<<<"));
    }

    /**
     * Forwards the result to every child fragment, so nested fragments that requested permissions
     * receive it too; forwarding is skipped when the list is null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
