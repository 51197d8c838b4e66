/*
 * Hosts the home screen: a three-page ViewPager (gallery, categories, more) driven by a bottom
 * navigation bar, deep links and the back button. onCreate builds the views through initViews,
 * which restores or creates the fragments, wires the pager and navigation, and then applies any
 * deep link. Marketing content follows a chain of callbacks. showDownloadContent adds a download
 * fragment, which reports back through onContentLoaded, and handleMarketingAction may then open a
 * webview dialog. The dialog's onDialogClosed sets the static marketingDownloaded flag, so later
 * checks in the same process skip the download unless marketing is pending.
 */
package com.callelin.homepage;

import agi.analytics.Event;
import agi.app.AgiAppIntent;
import agi.app.homemarketing.DownloadHomeMarketingWebviewContentFragment;
import agi.app.homemarketing.HomeMarketingWebviewDialogFragment;
import agi.app.webview.WebViewConfiguration;
import agi.util.UnlockSettings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.common.BackPressListener;
import app.homepage.HomePageBaseActivity;
import app.locale.LocaleManager;

import app.catalog.AppItem;
import app.catalog.ContentItem;
import app.fragment.DeepLinkData;
import app.marketing.MarketingPrefs;
import app.settings.SettingsReader;
import app.settings.UnlockGesture;
import app.push.PushPreferences;
import app.util2.NetworkUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.callelin.R;
import com.callelin.SalesforcePush;
import com.callelin.carousel.GalleryFragment;
import com.callelin.categories.CategoriesFragment;
import com.callelin.more.MoreFragment;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomePageActivity extends HomePageBaseActivity implements GalleryFragment.OnLoadListener, HomeMarketingWebviewDialogFragment.Delegate, DownloadHomeMarketingWebviewContentFragment.ContentCallback {

    public ViewPager viewPager = null;
    public SectionsPagerAdapter pagerAdapter = null;
    public int previousPage = 0;
    public int currentPage = 0;
    public CategoriesFragment categoriesFragment;
    /**
     * Static, so the flag lasts across activity instances for the life of the process.
     */
    public static boolean marketingDownloaded;
    public boolean marketingEnabled = false;
    /**
     * Read from SettingsReader in onCreate after initViews. When true, it forces both the download
     * and the webview regardless of earlier state.
     */
    public boolean pendingMarketing = false;
    public DeepLinkData deepLink;

    public final void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_page);
        this.overridePendingTransition(0, 0);
        lifecycle.trackScreen(this, Event.Screen.Carousel);
        // Taken from a boolean resource, so it can vary by build or configuration.
        marketingEnabled = getResources().getBoolean(R.bool.marketingEnabled);

        // Must be resolved before setupViewPager, which puts this same instance into the pager,
        // and before handleDeepLink, which binds content to it.
        categoriesFragment = (CategoriesFragment) restoredOr(new CategoriesFragment());

        Context c = getApplicationContext();
        UnlockGesture unlock = new UnlockGesture(c, new SettingsReader(c));
        unlock.attachUnlock(findViewById(R.id.homepage_layout), new UnlockSettings.UnlockListener() {
            @Override
            public void onUnlock() {
                // 19 is the request code that onActivityResult checks for the settings screen's
                // result.
                startActivityForResult(new Intent(AgiAppIntent.toIntentAction(AgiAppIntent.Action.VIEW_SETTINGS)), 19);
                SalesforcePush.Companion.requestSdk();
            }
        });

        //setup viewpager
        setupViewPager();
        setupBottomNavigation();
        // Runs after setupViewPager because it may move the pager to a section.
        handleDeepLink();
    }

    public final void handleDeepLink() {
        DeepLinkData deepLinkData = new DeepLinkData(getApplicationContext(), getIntent());
        deepLink = deepLinkData;
        if (deepLinkData.canConsume()) {
            // The path is matched against section names with its slashes stripped, in enum order,
            // and the first prefix match wins. For example, "/categories/123" becomes
            // "categories123" and selects CATEGORIES (index 1). A path that matches no name leaves
            // the current page unchanged.
            String section = getIntent().getData().getPath();
            if (section != null) {
                section = section.replace("/", "");
                for (Section s : Section.values()) {
                    if (section != null && section.startsWith(s.name().toLowerCase(Locale.ROOT))) {
                        viewPager.setCurrentItem(s.index);
                        break;
                    }
                }
            }
            // A product is bound only when its click URL is not empty. A ContentItem copying its
            // id and title is added only when the link carries a content id; otherwise null is
            // passed.
            AppItem linkAd = deepLink.consumeProduct();
            if (linkAd != null && !"".equals(linkAd.getClickUrl())) {
                ContentItem linkContent = null;
                if (deepLink.hasContentId()) {
                    linkContent = new ContentItem();
                    linkContent.setId(linkAd.getId());
                    linkContent.setTitle2(linkAd.getTitle());
                }
                categoriesFragment.bind(linkAd, linkContent);
            }
        }
    }

    @Override
    public void maybeShowUpdate() {
        super.maybeShowUpdate();
        // Each update check also gives marketing content a chance to download.
        showDownloadContent();
    }

    @Override
    public boolean shouldHandleIntent() {
        return false;
    }

    @Override
    public void onContentLoaded(String contentId, String imageUrl) {
        handleMarketingAction(contentId, imageUrl);
    }

    /**
     * Handles "OFF" (in any case) by resetting marketing state, unless marketing is pending.
     * Otherwise the webview is shown when the id differs, ignoring case, from the stored one, or
     * when marketing is pending. For example, with "abc" stored and no pending marketing, "ABC"
     * shows nothing. The id is saved only after a show, so without a network the same id is tried
     * again next time.
     */
    public void handleMarketingAction(String contentId, String url) {
        if ("OFF".equalsIgnoreCase(contentId) && !pendingMarketing) {
            resetMarketingState();
            return;
        }

        MarketingPrefs settings = new MarketingPrefs(this);
        if (!(contentId.equalsIgnoreCase(settings.getNewContentId())) || pendingMarketing) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                showMarketingWebview(url);
                settings.setNewContentId(contentId);
            }
        }
    }

    public final void setupBottomNavigation() {
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Maps menu ids to pager sections; any id other than categories and more falls
                // back to HOME. Returning true marks the tapped item as selected.
                switch (item.getItemId()) {
                    case R.id.navigation_categories:
                        viewPager.setCurrentItem(Section.CATEGORIES.index);
                        break;
                    case R.id.navigation_more:
                        viewPager.setCurrentItem(Section.MORE.index);
                        break;
                    default:
                        viewPager.setCurrentItem(Section.HOME.index);
                }
                return true;
            }
        });
    }

    public final void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.homepage_viewpager);
        pagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());
        // The array order must match Section's indices: gallery 0 (HOME), categories 1, more 2.
        Fragment[] fragments = {
                restoredOr(new GalleryFragment()),
                categoriesFragment,
                restoredOr(new MoreFragment()),
        };
        // A limit of 2 keeps all three pages alive, so switching pages does not tear down their
        // views.
        viewPager.setOffscreenPageLimit(2);

        for (Fragment f : fragments) {
            pagerAdapter.addFragment(f);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.bottom_navigation_view);
                // previousPage is what back navigation from MORE returns to.
                previousPage = currentPage;
                currentPage = position;
                // Assumes the menu items are in the same order as the pages.
                navigation.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //not needed
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                //not needed
            }
        });
        // The adapter is set only after every fragment has been added, so the pager sees the full
        // count.
        viewPager.setAdapter(pagerAdapter);
    }

    private Fragment restoredOr(Fragment fallback) {
        // After recreation the fragment manager already holds the pager's pages.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so a subclass instance would not be reused; the first match
            // found is returned.
            if (f != null && f.getClass() == fallback.getClass()) {
                return f;
            }
        }
        return fallback;
    }

    public final boolean shouldShowDownloadContent() {
        // True when marketing is enabled and nothing has been shown yet in this process, or when
        // marketing is pending.
        return (marketingEnabled && !marketingDownloaded) || pendingMarketing;
    }

    public final void showMarketingWebview(String imageUrl) {
        // Any dialog already shown under the same tag is removed in the same transaction, so at
        // most one copy is added. commitAllowingStateLoss lets this run even after the activity
        // state has been saved. Nothing is committed once the activity is finishing.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getSupportFragmentManager().findFragmentByTag("HomeMarketingWebviewDialogFragment.TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        Fragment newFragment = HomeMarketingWebviewDialogFragment.newInstance(imageUrl, webViewConfiguration.getUrl(WebViewConfiguration.WebViewPage.HOME_MARKETING));
        if (!this.isFinishing() && !newFragment.isVisible()) {
            ft.add(newFragment, "HomeMarketingWebviewDialogFragment.TAG");
            ft.commitAllowingStateLoss();
        }
    }

    public final void showDownloadContent() {
        if (shouldShowDownloadContent()) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            Fragment prev = this.getSupportFragmentManager().findFragmentByTag("DownloadHomeMarketingWebviewContentFragment.TAG");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            Fragment newFragment = DownloadHomeMarketingWebviewContentFragment.newInstance(webViewConfiguration.getUrl(WebViewConfiguration.WebViewPage.HOME_MARKETING));
            if (!this.isFinishing() && !newFragment.isAdded()) {
                ft.add(newFragment, "DownloadHomeMarketingWebviewContentFragment.TAG");
                ft.commitAllowingStateLoss();
            }
        } else {
            // When no download is due, the push prompt state is handled instead.
            resetMarketingState();
        }
    }

    public final void resetMarketingState() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        PushPreferences push = new PushPreferences(this, pref);
        // Push is enabled only when the push preferences say their dialog should still be shown.
        if (push.shouldShowDialog()) {
            push.enablePush();
        }
    }

    @Override
    public void onCarouselReady() {
        // Runs once the gallery has loaded, so the intent's pickup URL and the marketing download
        // do not run before the carousel is ready.
        handlePickupUrl(getIntent());
        showDownloadContent();
    }

    @Override
    public void onDialogClosed() {
        HomePageActivity.marketingDownloaded = true;
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        finishActivity(request);
        // When the settings screen returns OK with the change-host action, this activity finishes.
        if (request == 19 && response == RESULT_OK && data.getAction().equals(AgiAppIntent.toIntentAction(AgiAppIntent.Action.CHANGE_HOST))) {
            this.finish();
        }
        super.onActivityResult(request, response, data);
    }

    @Override
    public void onBackPressed() {
        // The visible page gets the first chance to handle back, when it implements
        // BackPressListener.
        final Fragment currentFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        final Boolean handledNavigation;
        if (currentFragment instanceof BackPressListener) {
            handledNavigation = ((BackPressListener) currentFragment).onBackPressed();
        } else {
            handledNavigation = false;
        }

        if (!handledNavigation) {
            int page = viewPager.getCurrentItem();
            // Back from MORE returns to the page viewed before it, from CATEGORIES goes to HOME,
            // and from HOME leaves the activity and ends the process. For example, HOME → MORE →
            // back lands on HOME, because previousPage is 0.
            if (page == Section.MORE.index) {
                viewPager.setCurrentItem(previousPage);
            } else if (page == Section.CATEGORIES.index) {
                viewPager.setCurrentItem(Section.HOME.index);
            } else {
                super.onBackPressed();
                System.exit(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.detectLocaleDefault(getApplicationContext());
        initViews(savedInstanceState);
        SettingsReader settings = new SettingsReader(getApplicationContext());
        pendingMarketing = settings.isPendingMarketing();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePickupUrl(intent);
    }

    /**
     * Holds fixed fragment instances in insertion order, and getItem returns those instances
     * instead of creating new ones. This is why restoredOr reuses the instances the fragment
     * manager already holds.
     */
    public static class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragments = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment){
            fragments.add(fragment);
        }
    }

    @Override
    public String getActivityName() {
        return "HomePageActivity";
    }

}
