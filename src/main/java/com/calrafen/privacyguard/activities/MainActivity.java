/*
 * Main screen: it locks the navigation drawer behind a loading fragment while the device data
 * loads on a background task, then builds the toolbar and drawer and shows the master screen. The
 * master screen is a score fragment over an application list. Choosing an app, or Preferences from
 * the drawer, swaps the list pane for a second-screen fragment tagged SECOND_SCREEN_FRAGMENT_TAG,
 * clears the score pane and turns the toolbar icon into a back arrow. Back, or tapping the arrow,
 * rebuilds the master screen. mToolbar, mActionBarToggle and hamburgerArrowNavigator are created
 * lazily and shared by these paths.
 */
package com.calrafen.privacyguard.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import com.github.akashandroid90.imageletter.MaterialLetterIcon;
import com.github.aleksandermielczarek.hamburgerarrownavigation.HamburgerArrowNavigation;
import com.github.aleksandermielczarek.hamburgerarrownavigation.HamburgerArrowNavigator;
import com.calrafen.privacyguard.R;
import com.calrafen.privacyguard.fragments.FragmentList;
import com.calrafen.privacyguard.fragments.FragmentLoading;
import com.calrafen.privacyguard.fragments.FragmentPermission;
import com.calrafen.privacyguard.fragments.FragmentScore;
import com.calrafen.privacyguard.fragments.MainPreferenceFragment;
import com.calrafen.privacyguard.obj.Application;
import com.calrafen.privacyguard.obj.Device;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentList.OnListFragmentInteractionListener {

    /**
     * Shared by the preference and permission fragments, so onBackPressed can use one lookup to
     * tell whether any second screen is showing.
     */
    public static final String SECOND_SCREEN_FRAGMENT_TAG="secondFrag";
    private ActionBarDrawerToggle mActionBarToggle ;
    private HamburgerArrowNavigator hamburgerArrowNavigator;
    private InitializeDeviceTask initializeDeviceTask;
    private NavigationView navigationView;

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult only acts on the
     * phone-state code.
     */
    private final int MY_PERMISSIONS_GET_ACCOUNTS = 0;
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    private CollapsingToolbarLayout mCtl;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Runs before any loading starts, ahead of the Device.getInstance() call made later by the
        // background task.
        Device.invalidate();

        //Lock the ActionDrawer till loading is finished
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The loading fragment goes into the list pane, and only when the layout also has a score
        // pane. When the task finishes, setBottomMasterFragment replaces it with the list.
        if(findViewById(R.id.fragment_container_score) != null) {
            FragmentLoading fragmentLoading = new FragmentLoading();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_list, fragmentLoading, "FragmentLoading")
                    .commit();
        }

        setAppBarDragging(false);

        //Request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS},
                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            checkForTutorial();
        }
        else {
            checkForTutorial();
            initializeDeviceTask = new InitializeDeviceTask();
            initializeDeviceTask.execute(savedInstanceState);
        }
    }

    /**
     * Does the device loading off the UI thread and passes the saved-state bundle through
     * unchanged. The bundle then decides in setTopMasterFragment whether a new score fragment is
     * added.
     */
    private class InitializeDeviceTask extends AsyncTask<Bundle, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Bundle... bundles) {
            //Loading phase
            Device.getInstance();
            if(bundles != null && bundles.length>0)
                return bundles[0];
            else
                return null;
        }

        @Override
        protected void onPostExecute(Bundle bundle) {
            super.onPostExecute(bundle);
            // The toolbar is set up before the master screen, because setFragmentMasterScreen
            // needs hamburgerArrowNavigator.
            setupDefaultToolbar();
            setToolbarExpanded(false, false);
            // Given in dp. setToolbarElevation converts to pixels, so at a density of 2.0 this
            // becomes 16.
            setToolbarElevation(8);
            setFragmentMasterScreen(bundle);
        }
    }

    private void checkForTutorial(){
        //Check if tutorial should be displayed
        SharedPreferences settings = getSharedPreferences("PREFERENCES",MODE_PRIVATE);
        // The flag defaults to true, so only the first launch shows the intro. It is cleared with
        // a synchronous commit before the intro starts.
        if (settings.getBoolean("first_time", true)) {
            settings.edit().putBoolean("first_time", false).commit();
            Intent intent = new Intent(this, MyIntroActivity.class);
            startActivity(intent);
        }
    }

    private void setToolbarExpanded(boolean expanded, boolean animate) {
        if(mAppBarLayout==null)
            mAppBarLayout = findViewById(R.id.bar);
        mAppBarLayout.setExpanded(expanded, animate);
    }

    private void setToolbarElevation(int dp) {
        if(mAppBarLayout==null)
            mAppBarLayout = findViewById(R.id.bar);
        // dp times screen density gives pixels, for example 8 dp at a density of 3.0 gives 24 px.
        ViewCompat.setElevation(mAppBarLayout, dp * getResources().getDisplayMetrics().density);
    }

    private void setupDefaultToolbar() {
        // The null check means setSupportActionBar and the title setup run once. The drawer unlock
        // and toggle rebuild below run on every call.
        if(mToolbar==null) {
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
            }

            setAppBarDragging(false);
            setToolbarTitle(getResources().getString(R.string.app_name));
        }
        //Unlock the ActionDrawer now that loading is finished
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);


        // Removing the previous toggle keeps repeated calls, such as from onResume, from stacking
        // several drawer listeners.
        if(mActionBarToggle!=null)
            drawer.removeDrawerListener(mActionBarToggle);
        mActionBarToggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // mActionBarToggle is already set here, so setToolbarBackIcon does not call back into this
        // method.
        setToolbarBackIcon();

        mActionBarToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One navigation button serves both states. As an arrow it acts like Back, and as
                // a hamburger it opens the drawer.
                if (hamburgerArrowNavigator.isArrow()) {
                    onBackPressed();
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        drawer.addDrawerListener(mActionBarToggle);
        mActionBarToggle.syncState();

        if(navigationView==null)
            navigationView = findViewById(R.id.nav_view);

        setNavigationHeader(navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setFragmentMasterScreen(Bundle savedInstanceState) {
        // When nothing has built the toolbar yet, setToolbarBackIcon first calls
        // setupDefaultToolbar and then creates the navigator, so it is non-null below.
        if(hamburgerArrowNavigator==null)
            setToolbarBackIcon();
        hamburgerArrowNavigator.animateToHamburger();

        setTopMasterFragment(savedInstanceState);
        setBottomMasterFragment(savedInstanceState);
        // The dialog is configured every time the master screen is shown, including each return
        // from a second screen.
        rateDialog();
    }

    private void rateDialog(){
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this,"support@app.example");
        fiveStarsDialog.setRateText(getResources().getString(R.string.rate_description))
                .setTitle(getResources().getString(R.string.rate_title))
                .setForceMode(false)
                .setUpperBound(2)
                .showAfter(6);
    }
    private void setBottomMasterFragment(Bundle savedInstanceState) {
        if(findViewById(R.id.fragment_container_list) != null) {
            FragmentList fragmentList = new FragmentList();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                fragmentList.setEnterTransition(new Slide(Gravity.END));
            }

            // commitAllowingStateLoss is used because this can run from onPostExecute after the
            // activity's state is saved, where a plain commit would throw IllegalStateException.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_list, fragmentList)
                    .commitAllowingStateLoss();
        }
    }

    private void setTopMasterFragment(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being restored, and the score fragment is left
        // to the fragment manager. A null bundle, as from Back or the permission result, always
        // adds a new one.
        if(findViewById(R.id.fragment_container_score) != null && savedInstanceState == null) {
            FragmentScore fragmentScore = new FragmentScore();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                fragmentScore.setEnterTransition(new Slide(Gravity.END));
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_score, fragmentScore, FragmentScore.TAG)
                    .commitAllowingStateLoss();
        }
    }

    private void setAppBarDragging(final boolean isDragging){
        if(mAppBarLayout==null)
            mAppBarLayout = findViewById(R.id.bar);

        // Each call installs a new Behavior whose canDrag returns the captured flag. With false,
        // touching the app bar itself cannot expand or collapse it.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return isDragging;
            }
        });
        params.setBehavior(behavior);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back first closes an open drawer. Next it returns from a visible second screen to the
        // master screen. Only then does it fall through to the default behaviour.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment secondFragment = getSupportFragmentManager().findFragmentByTag(SECOND_SCREEN_FRAGMENT_TAG);
            if (secondFragment != null && secondFragment.isVisible())
            {
                //means the second fragment is opened.
                setToolbarExpanded(false, true);
                setToolbarTitle(getResources().getString(R.string.app_name));
                // Passing null makes setTopMasterFragment re-add the score fragment that
                // removeTopFragment took out.
                setFragmentMasterScreen(null);
            }
                else {
                //means the second fragment is not opened. exit app.
                super.onBackPressed();
            }
        }
    }

    private void setToolbarTitle(String title) {
        if(mCtl==null)
            mCtl = findViewById(R.id.collapsing_toolbar);
        mCtl.setTitle(title);
    }

    private void setToolbarBackIcon() {
        // This builds the default toolbar first if needed, because the navigator is attached to
        // mToolbar. Disabling the drawer indicator lets the navigator's own icon replace the
        // toggle's.
        if(mActionBarToggle==null)
            setupDefaultToolbar();

        mActionBarToggle.setDrawerIndicatorEnabled(false);
        hamburgerArrowNavigator = HamburgerArrowNavigation.builder()
                .animationDuration(250)
                .delayDuration(20)
                .build()
                .getHamburgerArrowNavigator(this);
        hamburgerArrowNavigator.setupWithToolbar(mToolbar);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Both branches fall through to closing the drawer. Any other menu id only closes it.
        if (id == R.id.nav_preferences) {
			// Handle the "Preferences" action
            setFragmentPreference();

        } else if (id == R.id.nav_about) {
            Intent i = new Intent(this,AboutActivity.class);
            startActivity(i);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setFragmentPreference(){
        setToolbarTitle(getString(R.string.preferences));
        setToolbarExpanded(false, true);
        hamburgerArrowNavigator.animateToArrow();

        // The score pane is emptied so the second screen has the window to itself.
        removeTopFragment();
        if(findViewById(R.id.fragment_container_list) != null) {
            MainPreferenceFragment frag = new MainPreferenceFragment();

            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                frag.setEnterTransition(new Slide(Gravity.END));

                // The fragment currently in the list pane gets a fade-out before it is replaced,
                // only on API levels above Lollipop.
                Fragment prevFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_container_list);

                if(prevFrag != null)
                    prevFrag.setExitTransition(new Fade(Fade.OUT));
            }


            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_list, frag, SECOND_SCREEN_FRAGMENT_TAG)
                    .commit();
        }
    }

    private void removeTopFragment(){
        if(findViewById(R.id.fragment_container_score)!= null) {
            Fragment fragmentById = getSupportFragmentManager().findFragmentById(R.id.fragment_container_score);
            if(fragmentById!=null)
                getSupportFragmentManager().beginTransaction().remove(fragmentById).commit();
        }
    }

    @Override
    public void onListFragmentInteraction(Application item) {
        setToolbarTitle(item.getAppName());
        setToolbarExpanded(true, true);
        setFragmentSlaveScreen(item);
    }

    /**
     * Returns the name of the first account of the given type, or null when there is none.
     */
    private String getUsernameOwner(){
        AccountManager manager = AccountManager.get(this);

        // If the permission is missing, this only raises the request. The lookup below still runs
        // at once and does not wait for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.GET_ACCOUNTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.GET_ACCOUNTS},
                        MY_PERMISSIONS_GET_ACCOUNTS);
            }
        }
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new ArrayList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }
        // The first account wins. For two accounts, the name at index 0 is returned.
        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
            return possibleEmails.get(0);
        }
        else
            return null;
    }

    private void setNavigationHeader(NavigationView navigationView){
        View headerView = navigationView.getHeaderView(0);
        TextView textViewUserEMail = headerView.findViewById(R.id.textView_user_email);
        MaterialLetterIcon letterIcon = headerView.findViewById(R.id.imageView);

        // The permission is checked here, so getUsernameOwner is only called once the permission
        // is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS);

        // Without the permission, the default email and the letter "P" are shown.
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            String userEmail = getUsernameOwner();
            if(userEmail!=null) {
                textViewUserEMail.setText(userEmail);
                // The icon shows the email's first character, so a name starting with "k" shows
                // "k".
                letterIcon.setLetter(userEmail.charAt(0)+"");
            }
            else{
                textViewUserEMail.setText(R.string.default_user_email);
                letterIcon.setLetter("P");
            }
        }
        else{
            textViewUserEMail.setText(R.string.default_user_email);
            letterIcon.setLetter("P");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // READ_PHONE_STATE is the first permission in the request, so grantResults[0] is its
            // answer. Loading starts whether or not it is granted. execute() gets no bundle, so
            // the score fragment is always added.
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission is granted
                    initializeDeviceTask = new InitializeDeviceTask();
                    initializeDeviceTask.execute();
                } else {
                    // Permission is not granted
                    initializeDeviceTask = new InitializeDeviceTask();
                    initializeDeviceTask.execute();
                }
            }
            // The phone-state case has no break and reaches this default, which only breaks.
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so no fragment or toolbar work touches
        // a destroyed activity.
        if(initializeDeviceTask != null)
            initializeDeviceTask.cancel(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Fragment listContainerFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_list);

        // An empty list pane gets the master screen and an unlocked drawer. While the loading
        // fragment is shown, nothing happens, and the task finishes the setup.
        if(listContainerFragment == null){
            setFragmentMasterScreen(null);
            setupDefaultToolbar();

        }else if(!(listContainerFragment instanceof FragmentLoading)){

            setupDefaultToolbar();

            // A second screen that survives a pause or recreation gets the arrow icon without
            // animation, matching the Back handling.
            if(!(listContainerFragment instanceof FragmentList))
                hamburgerArrowNavigator.setArrow();
        }
    }

    /**
     * The navigator must already exist. It is created by setupDefaultToolbar or
     * setFragmentMasterScreen before the list can be tapped.
     */
    public void setFragmentSlaveScreen(Application selectedApplication){

        hamburgerArrowNavigator.animateToArrow();

        removeTopFragment();

        if(findViewById(R.id.fragment_container_list) != null) {
            // Replaces the list with the selected app's permission view under the shared
            // second-screen tag. Back then restores the list.
            FragmentPermission frag = FragmentPermission.newInstance(selectedApplication);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container_list, frag, SECOND_SCREEN_FRAGMENT_TAG)
                    .commit();
        }
    }

}
