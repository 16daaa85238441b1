/*
 * Drives MainActivity under Robolectric. Each test calls start(), which denies both runtime
 * permissions so the app list loads, and then checks the panes, toolbar title, arrow, drawer and
 * started activities. AsyncTask work is routed to an inline executor in @Before, so loading
 * completes on the test thread. The helpers reach everything through the current activity field,
 * so they follow the new instance after recreate() or a second start().
 */
package com.calrafen.privacyguard.activities;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.os.Looper.getMainLooper;
import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrafen.privacyguard.R;
import com.calrafen.privacyguard.fragments.FragmentList;
import com.calrafen.privacyguard.fragments.FragmentLoading;
import com.calrafen.privacyguard.fragments.FragmentScore;
import com.calrafen.privacyguard.obj.DeviceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** MainActivity as the launcher starts it, beside one more app, granted the dangerous CAMERA. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * No label is set for this package, so its app name equals the package name. row() and the
     * title assertions rely on that.
     */
    private static final String APP = "com.example.camera";
    /**
     * Kept so that tests can recreate the same activity or step it through pause, stop and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void installApp() {
        // InlineExecutorService runs each task immediately on the thread that submits it, so no
        // background thread has to be waited for.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Flags 0 keep it out of the system-app filter; with CAMERA granted, Device lists 2 apps
        // with 1 safe, giving a score of 50.
        DeviceTest.install(APP, 0, CAMERA, DeviceTest.GRANTED);
    }

    /** Starts MainActivity, denies the permissions and lets the load finish. */
    private void start() {
        // setup() runs create, start, postCreate, resume and makes the window visible, so the
        // permission request has already been made.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric records a permission request but does not answer it, so the result is
        // delivered by hand. -1 is PERMISSION_DENIED for both.
        activity.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE, GET_ACCOUNTS}, new int[]{-1, -1});
        settle();
    }

    /** Runs animations to their end; the drawer moves only when a frame computes its scroll. */
    private void settle() {
        // Advances the paused main looper's clock by two seconds, so posted and delayed work and
        // running animations due in that time are executed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        drawer().computeScroll();
        // Runs whatever the drawer posted after its scroll was computed.
        shadowOf(getMainLooper()).idle();
    }

    private Object pane(int containerId) {
        // Whatever fragment occupies the container now, or null when it is empty.
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private boolean masterScreen() {
        return pane(R.id.fragment_container_score) instanceof FragmentScore
                && pane(R.id.fragment_container_list) instanceof FragmentList;
    }

    private String title() {
        // Appending an empty string turns the title CharSequence into a String for assertEquals,
        // and a null title into "null".
        return activity.<CollapsingToolbarLayout>findViewById(R.id.collapsing_toolbar).getTitle() + "";
    }

    /** The drawer header's letter and e-mail. */
    private String header() {
        // The letter is read from the icon's content description, since the icon draws it rather
        // than holding it as text.
        return activity.findViewById(R.id.imageView).getContentDescription() + " "
                + activity.<TextView>findViewById(R.id.textView_user_email).getText();
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    private boolean arrowShows() {
        // On a DrawerArrowDrawable, progress 1 is the full arrow and 0 the hamburger; the cast
        // fails if the navigation icon is anything else.
        return ((DrawerArrowDrawable) activity.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon()).getProgress() == 1;
    }

    private void clickNavigationIcon() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Toolbar has no public getter for its navigation button, so its child ImageButton is
        // found by type and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        settle();
    }

    private void pickDrawerItem(int id) {
        // performIdentifierAction runs the item as if it were tapped, reaching the navigation
        // menu's selection handling.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** The activity started last; the permission request names none. */
    private ComponentName started() {
        // peek leaves the intent queued, so calling this again returns the same intent.
        return shadowOf(activity).peekNextStartedActivity().getComponent();
    }

    private ListView list() {
        return ((ListFragment) pane(R.id.fragment_container_list)).getListView();
    }

    /** The position of the list pane's row that starts with the given text. */
    private int row(String start) {
        // Scans from position 0. A prefix that matches no row runs past the end and throws, so
        // callers pass only texts known to be listed.
        int i = 0;
        while (!list().getItemAtPosition(i).toString().startsWith(start))
            i++;
        return i;
    }

    private void tapApp() {
        // Goes through the list's click listener to FragmentList.onListItemClick; the view may be
        // null because that handler ignores it.
        list().performItemClick(null, row(APP), 0);
        settle();
    }

    @Test
    public void startAsksPermissionsThenLoadsMasterScreen() {
        // Built without start(), so the state before any permission answer can be checked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{READ_PHONE_STATE, GET_ACCOUNTS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Until loading finishes, the list pane holds the spinner and the drawer cannot be opened.
        assertTrue(pane(R.id.fragment_container_list) instanceof FragmentLoading);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(START));

        start();
        assertTrue(masterScreen());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(START));
        assertEquals("Privacy Guard", title());
        assertFalse(arrowShows());
    }

    @Test
    public void introShowsOnFirstStartOnly() {
        start();
        // The first start launches the intro, and a second start with the same app data launches
        // none, so the first start must have stored its flag.
        assertEquals(MyIntroActivity.class.getName(), started().getClassName());
        start();
        assertNull(started());

        // Robolectric only records the intro MainActivity asked for and does not create it, so it
        // is built here directly.
        MyIntroActivity intro = Robolectric.buildActivity(MyIntroActivity.class).setup().get();
        intro.findViewById(R.id.button_close).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void scorePaneShowsDeviceScore() {
        start();
        // This app and APP are listed, and only APP holds a granted dangerous permission, so 1 *
        // 100 / 2 = 50.
        assertEquals("Privacy score: 50", ((TextView) ((FragmentScore) pane(R.id.fragment_container_score)).getView()).getText().toString());
    }

    @Test
    public void listShowsAppsWithDangerousPermissionCounts() {
        start();
        // Two rows: this app and the one installed in @Before.
        assertEquals(2, list().getCount());
        assertEquals(APP + "\nDangerous permissions granted: 1", list().getItemAtPosition(row(APP)));
        assertEquals("Privacy Guard\nDangerous permissions granted: 0", list().getItemAtPosition(row("Privacy")));
    }

    @Test
    public void tapOnAppShowsItsPermissions() {
        start();
        // A tap swaps the master screen for the permission screen; tapApp settles animations, so
        // the arrow has fully appeared.
        tapApp();
        assertEquals(APP, title());
        // The score pane is emptied rather than hidden, and the list pane now holds the app's
        // permission rows.
        assertNull(pane(R.id.fragment_container_score));
        assertTrue(arrowShows());
        // APP requests one permission, so its row is at position 0.
        assertEquals(CAMERA + "\nGranted", list().getItemAtPosition(0));
    }

    @Test
    public void backClosesDrawerThenLeavesSecondScreenThenTheApp() {
        start();
        // Opened without animation, so it is fully open before the activity is rebuilt.
        drawer().openDrawer(START, false);
        // recreate() rebuilds the activity as on a configuration change, and the drawer must come
        // back open from saved state. The field is reassigned so the helpers see the new instance.
        activity = controller.recreate().get();
        settle();
        assertTrue(drawer().isDrawerOpen(START));
        // The first back press only closes the drawer.
        activity.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(START));

        tapApp();
        // Back from the permission screen restores the master screen, with the app title and the
        // hamburger.
        activity.onBackPressed();
        settle();
        assertTrue(masterScreen());
        assertEquals("Privacy Guard", title());
        assertFalse(arrowShows());

        tapApp();
        // While the arrow shows, the navigation icon acts as back; on the master screen it opens
        // the drawer instead.
        clickNavigationIcon();
        assertTrue(masterScreen());
        clickNavigationIcon();
        assertTrue(drawer().isDrawerOpen(START));
        drawer().closeDrawer(START, false);
        // On the master screen with the drawer shut, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerHeaderShowsGoogleAccountOnlyWhenGranted() {
        // A Google-type account exists from the first start, but while GET_ACCOUNTS is not granted
        // the header shows its default letter and address.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("jane@mail.example", "com.google"));
        start();
        assertEquals("P privacy@guard.example", header());
        // The next start shows the account even though start() again reports both permissions as
        // denied, so the header depends on the grant state held by the shadow application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GET_ACCOUNTS);
        start();
        assertEquals("j jane@mail.example", header());
    }

    @Test
    public void preferencesSwitchBringsIntroBack() {
        start();
        pickDrawerItem(R.id.nav_preferences);
        // Preferences open in the list pane as a second screen, with the arrow showing.
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) pane(R.id.fragment_container_list);
        assertEquals(MainActivity.SECOND_SCREEN_FRAGMENT_TAG, preferences.getTag());
        assertEquals("Preferences", title());
        assertTrue(arrowShows());

        // Clicking the first_time switch toggles its stored value, so the following start shows
        // the intro again.
        preferences.findPreference("first_time").performClick();
        start();
        assertEquals(MyIntroActivity.class.getName(), started().getClassName());
    }

    @Test
    public void aboutItemOpensAboutWithVersion() {
        start();
        pickDrawerItem(R.id.nav_about);
        // About is a separate activity and not a pane, and Robolectric only records the start, so
        // it is built here to check its text.
        assertEquals(AboutActivity.class.getName(), started().getClassName());
        ViewGroup content = Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("Version 1.0"));
    }

    @Test
    public void rateDialogShowsOnSixthMasterScreen() {
        start();
        // start() gives the 1st master-screen display, and passes 1 to 5 of the loop bring
        // displays 2 to 6. No dialog may exist before each tap, and one must be showing after the
        // sixth.
        for (int shown = 1; shown < 6; shown++) {
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            tapApp();
            activity.onBackPressed();
            settle();
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void resumeKeepsMasterScreenAndArrow() {
        start();
        pickDrawerItem(R.id.nav_about);
        // Coming back from About runs restart, start and resume, and the master screen must still
        // be in place.
        controller.pause().stop().restart().start().resume();
        assertTrue(masterScreen());

        tapApp();
        // A pause and resume on the second screen must keep the arrow, not reset it to the
        // hamburger.
        controller.pause().resume();
        assertTrue(arrowShows());
    }
}
