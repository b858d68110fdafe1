/*
 * Runs the movie browsing screen: a menu fragment on the left, a movie list fragment in the movies
 * container and a preview pane. Menu choices and list activity arrive as EventBus events. Each
 * menu choice is stored in AppPreferences and either swaps the list fragment or starts another
 * screen. Focus and select events update the preview, save the last row and item, and open the
 * search or player screen. The menu slides in and out and moves a guideline; whether it may hide
 * depends on the fixed-menu preference and the device model.
 */
package com.quadetra.popcorn;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.quadetra.R;
import com.quadetra.custom.CustomFrameLayout;
import com.quadetra.demand.NavDemandScreen;
import com.quadetra.home.NavHomeScreen;
import com.quadetra.notification.NotificationDialog;
import com.quadetra.notification.events.NotificationNewEvent;
import com.quadetra.popcorn.event.PopcornLastRowFocusEvent;
import com.quadetra.popcorn.event.PopcornLastRowSelectEvent;
import com.quadetra.popcorn.event.PopcornMenuClickEvent;
import com.quadetra.popcorn.event.PopcornMovieLoadEvent;
import com.quadetra.popcorn.fragment.PopcornMenuFragment;
import com.quadetra.popcorn.fragment.PopcornMovieFragment;
import com.quadetra.popcorn.fragment.PopcornMovieNewFragment;
import com.quadetra.popcorn.fragment.PopcornPreviewFragment;
import com.quadetra.utils.AppPreferences;
import com.quadetra.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every exit to another screen except the player uses NEW_TASK, CLEAR_TOP and CLEAR_TASK, so this
 * activity does not stay beneath those screens; the back key also leaves this way.
 */
public class NavPopcornScreen extends Activity {

    /**
     * Intent extra key, set to true on the player intent only when a nonzero play time is stored
     * for the movie's id.
     */
    public final static String RESUME_MOVIE = "resume";
    public static final String TAG = NavPopcornScreen.class.getSimpleName();
    /**
     * Set by showMenu and hideMenu. The menu and rewind keys read it to toggle when the menu is
     * not fixed; the fixed-menu key branch leaves it unchanged.
     */
    public boolean menuVisible = false;
    /**
     * Both containers are CustomFrameLayouts, so listeners can react when focus tries to leave
     * them in a given direction.
     */
    public CustomFrameLayout leftMenu;
    public CustomFrameLayout movieContainer;
    private TextView lblError;
    /**
     * Each load builds a new fragment instance; these fields keep only the latest one of each
     * kind.
     */
    private PopcornMenuFragment popcornMenuFragment;
    private PopcornPreviewFragment popcornPreviewFragment;
    private PopcornMovieFragment popcornMovieFragment;
    private PopcornMovieNewFragment popcornMovieNewFragment;
    private AppPreferences appPreferences;
    private Guideline guidelineLeftMovies;
    /**
     * Application context, used to build the search and demand intents and for the play-time
     * lookup.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the slide animation used when this activity comes on screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.activity_nav_popcorn_screen);
        // Must come before the preference reads below: fixed-menu, box-active and the last search
        // type.
        appPreferences = new AppPreferences(getApplicationContext());
        mContext = getApplicationContext();
        this.lblError = findViewById(R.id.lblErrors);
        movieContainer = findViewById(R.id.moviesContainer);
        leftMenu = findViewById(R.id.leftMenu);
        guidelineLeftMovies = findViewById(R.id.guidelineLeftMovies);

        // The menu fragment is placed in leftMenu before its position is set below; an exception
        // here is dropped, so the rest of onCreate still runs.
        try {
            popcornMenuFragment = new PopcornMenuFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.replace(R.id.leftMenu, popcornMenuFragment).commit();

        } catch (Exception e) {
        }
        // A fixed menu is always shown. A non-fixed menu is hidden, except on models whose name
        // starts with "MI" or "Mi", where it keeps its layout position.
        if (appPreferences.getFixedMenu()) {
            if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Mi")) {
                showMenu();
            } else {
                showMenu();
            }
        } else {
            if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Mi")) {
            } else {
                hideMenu();
            }
        }

        // onStart runs after onCreate and skips registering a second time because of its
        // isRegistered check.
        EventBus.getDefault().register(this);
        setupCustomFrameMenu();
        // Only an active box loads the saved option; otherwise no list fragment is added and the
        // label asks the user to check the account.
        if (appPreferences.getBoxActive()) {
            loadPopcornByOption(appPreferences.getLastSearchTypePopcorn());
        } else {
            this.lblError.setText(" PLEASE  CHECK  YOUR ACCOUNT");
        }
    }


    /**
     * Pressing right inside a non-fixed menu slides it away, except on "MI"/"Mi" models. The
     * listener returns null for every direction.
     */
    private void setupCustomFrameMenu() {
        leftMenu.setOnFocusSearchListener(new CustomFrameLayout.OnFocusSearchListener() {

            @Override
            public View onFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_RIGHT) {
                    if (!appPreferences.getFixedMenu()) {
                        if (Build.MODEL.startsWith("MI") || Build.MODEL.startsWith("Mi")) {
                        } else {
                            hideMenu(); // Hide the menu
                        }
                    }
                }

                return null;
            }
        });
    }

    /**
     * Each new-notification event opens a NotificationDialog over this screen; a failure to show
     * it is only printed.
     */
    @Subscribe
    public void onMessageComing(NotificationNewEvent events) {
        try {
            NotificationDialog dialogFragment = new NotificationDialog();
            FragmentManager manager = getFragmentManager();
            dialogFragment.show(manager, "NotificationDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For new, alphabet, year and genre, stores the choice as the last popcorn search type and
     * resets the saved row and item to 0 before loading, so the new list has no old position.
     * Search and demand keep the saved row and item. Demand stores "new", so the next onCreate
     * opens the new-movies list. Any other string matches no case and does nothing.
     */
    @Subscribe
    public void receiveMenuCommand(PopcornMenuClickEvent events) {
        try {
            switch (events.selectedItems) {
                case "new":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("new");
                        appPreferences.setPopcornLastRow(0);
                        appPreferences.setPopcornLastItem(0);
                        appPreferences.prefsEditor.apply();
                        loadNewMoviePopcorn();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "alphabet":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("alphabet");
                        appPreferences.setPopcornLastRow(0);
                        appPreferences.setPopcornLastItem(0);
                        appPreferences.prefsEditor.apply();
                        loadMovieByType("alphabet");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "year":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("year");
                        appPreferences.setPopcornLastRow(0);
                        appPreferences.setPopcornLastItem(0);
                        appPreferences.prefsEditor.apply();
                        loadMovieByType("year");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "genre":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("genre");
                        appPreferences.setPopcornLastRow(0);
                        appPreferences.setPopcornLastItem(0);
                        appPreferences.prefsEditor.apply();
                        loadMovieByType("genre");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "search":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("search");
                        loadMovieByGlobal();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "demand":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("new");
                        loadDemandScreen();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Called from onCreate with the saved popcorn search type. It loads the same targets as
     * receiveMenuCommand, but records the option through setLastSearchType and leaves the saved
     * row and item alone, so a previous position survives. A null option makes the string switch
     * throw NullPointerException; the catch takes it and nothing loads.
     */
    public void loadPopcornByOption(String option) {
        try {
            switch (option) {
                case "new":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchType("new");
                        appPreferences.prefsEditor.apply();
                        loadNewMoviePopcorn();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "alphabet":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchType("alphabet");
                        appPreferences.prefsEditor.apply();
                        loadMovieByType("alphabet");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "year":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchType("year");
                        loadMovieByType("year");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "genre":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchType("genre");
                        loadMovieByType("genre");
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "search":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchType("search");
                        loadMovieByGlobal();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
                case "demand":
                    if (appPreferences.getBoxActive()) {
                        appPreferences.setLastSearchTypePopcorn("new");
                        loadDemandScreen();
                    } else {
                        this.lblError.setText("PLEASE  CHECK  YOUR  ACCOUNT");
                    }
                    break;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Replaces whatever list is in moviesContainer with a fresh new-movies fragment, using a fade.
     */
    private void loadNewMoviePopcorn() {
        try {
            popcornMovieNewFragment = new PopcornMovieNewFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.replace(R.id.moviesContainer, popcornMovieNewFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fragment reads which list to build from the "type" argument, which must be set before
     * the commit.
     */
    private void loadMovieByType(String type) {
        try {
            popcornMovieFragment = new PopcornMovieFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            popcornMovieFragment.setArguments(bundle);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.animator.fade_in,
                    android.R.animator.fade_out);
            transaction.replace(R.id.moviesContainer, popcornMovieFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMovieByGlobal() {
        try {
            Intent intentPopcornSearchScreen = new Intent(mContext, NavPopcornSearchScreen.class);
            // CLEAR_TASK together with NEW_TASK clears the current task before the search screen
            // starts, so this activity is finished, not kept behind it.
            intentPopcornSearchScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle b = new Bundle();
            // "ALL MOVIES" is the search word. "navigationBack" names this screen for the search
            // screen to use.
            b.putString("searchWord", "ALL MOVIES");
            b.putString("searchType", appPreferences.getLastSearchTypePopcorn());
            b.putString("navigationBack", "NavPopcornScreen");
            intentPopcornSearchScreen.putExtras(b);
            startActivity(intentPopcornSearchScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the demand screen with the same task-clearing flags as the search screen, so this
     * activity does not remain behind it.
     */
    private void loadDemandScreen() {
        try {
            Intent intentDemandScreen = new Intent(mContext, NavDemandScreen.class);
            intentDemandScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentDemandScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The label is cleared first. Then: loaded with "done" leaves it empty; loaded with any other
     * message shows that message; not loaded shows the message. A null message on a loaded event
     * throws inside the try, so the label stays cleared.
     */
    @Subscribe
    public void onLoadPopcornMovies(final PopcornMovieLoadEvent events) {
        try {
            this.lblError.setText("");
            if (events.loaded) {
                if (!events.message.equals("done")) {
                    lblError.setText(events.message);
                }
            } else {
                this.lblError.setText(events.message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each focus event installs a new listener on the movies container bound to that event.
     * Pressing left therefore checks the item index of the most recently focused entry: at index 0
     * a non-fixed menu is shown.
     */
    @Subscribe
    public void onPopcornMovieFocus(final PopcornLastRowFocusEvent event) {
        movieContainer.setOnFocusSearchListener(new CustomFrameLayout.OnFocusSearchListener() {

            @Override
            public View onFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_LEFT) {

                    if (event.selectedItem == 0) {
                        if (!appPreferences.getFixedMenu()) {
                            showMenu();
                        }
                    }
                }
                return null;
            }
        });

        try {
            // Items with the id "661974" are genre entries rather than real movies, so they get no preview
            if (!event.moviePopcornModel.getImdbId().equals("661974")) {
                // Row and item are stored without calling apply here, unlike the click handler.
                appPreferences.setPopcornLastItem(event.selectedItem);
                appPreferences.setPopcornLastRow(event.selectedRow);
                // Each focus builds a new preview fragment holding the focused movie and replaces
                // the previous one in framePreview.
                popcornPreviewFragment = new PopcornPreviewFragment();
                popcornPreviewFragment.setMovies(event.moviePopcornModel);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.animator.fade_in,
                        android.R.animator.fade_out);
                transaction.replace(R.id.framePreview, popcornPreviewFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry is treated as a genre marker only when both its imdb id string and its numeric id
     * match "661974"; the focus handler checks only the string. A marker opens the search screen
     * for its genre, saving the row with item 0. Any other entry opens the player for that movie,
     * saving row and item.
     */
    @Subscribe
    public void onPopcornMovieClick(final PopcornLastRowSelectEvent event) {

        try {
            if (event.moviePopcornModel.getImdbId().equals("661974") && event.moviePopcornModel.getId() == 661974) {
                appPreferences.setPopcornLastRow(event.selectedRow);
                appPreferences.setPopcornLastItem(0);
                appPreferences.prefsEditor.apply();
                Intent intentPopcornSearchScreen = new Intent(mContext, NavPopcornSearchScreen.class);
                intentPopcornSearchScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle b = new Bundle();
                // The genre text is upper-cased and sent as the search word, with the current
                // popcorn search type.
                b.putString("searchWord", event.moviePopcornModel.getGenres().toUpperCase());
                b.putString("searchType", appPreferences.getLastSearchTypePopcorn());
                b.putString("navigationBack", "NavPopcornScreen");
                intentPopcornSearchScreen.putExtras(b);
                startActivity(intentPopcornSearchScreen);
            } else {
                appPreferences.setPopcornLastRow(event.selectedRow);
                appPreferences.setPopcornLastItem(event.selectedItem);
                appPreferences.prefsEditor.apply();
                Intent viewScreen = new Intent(this, NavPopcornPlayer.class);
                Bundle bundle = new Bundle();
                // The whole movie model goes to the player as a Serializable under "movie".
                bundle.putSerializable("movie", event.moviePopcornModel);
                // The play time is looked up by the movie's numeric id turned into a string. A
                // zero result leaves RESUME_MOVIE absent, not false.
                if (AppUtils.getMoviePlayTime(String.valueOf(event.moviePopcornModel.getId()), mContext) != 0) {
                    viewScreen.putExtra(RESUME_MOVIE, true);
                }
                // No clearing flags are set here, so this activity stays on the back stack beneath
                // the player.
                viewScreen.putExtra("navigationBack", "NavPopcornScreen");
                viewScreen.putExtras(bundle);
                startActivity(viewScreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the menu to (0,0) over 1000 ms and pins that position when the animation ends. Focus
     * then goes to the menu and the movie container stops taking focus, so the D-pad stays in the
     * menu.
     */
    private void showMenu() {
        menuVisible = true;
        leftMenu.animate().x(0).y(0)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        leftMenu.setX(0);
                        leftMenu.setY(0);
                    }
                })
                .start();
        leftMenu.requestFocus();
        leftMenu.setFocusable(true);
        movieContainer.setFocusable(false);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) guidelineLeftMovies.getLayoutParams();
        // Sets the guideline to 0.09 of the parent; setLayoutParams below makes the layout apply
        // the changed value.
        params1.guidePercent = 0.09f;

        guidelineLeftMovies.setLayoutParams(params1);
    }

    /**
     * Moves the menu to x = -600, setting that position in a start action, and hands focus to the
     * movie container. Unlike showMenu, it does not set movieContainer focusable again.
     */
    private void hideMenu() {
        menuVisible = false;
        leftMenu.animate().x(-600).y(0)
                .setDuration(1000)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        leftMenu.setX(-600);
                        leftMenu.setY(0);
                    }
                })
                .start();
        movieContainer.requestFocus();
        leftMenu.setFocusable(false);

        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) guidelineLeftMovies.getLayoutParams();
        // Sets the guideline to 0.01, showMenu's value being 0.09.
        params1.guidePercent = 0.01f;

        guidelineLeftMovies.setLayoutParams(params1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers again after a stop, so the events reach the screen when it comes back.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Until onStart registers again, menu, focus and load events no longer reach this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The menu and rewind keys behave the same way. With a fixed menu they only move focus into
     * the menu; otherwise they toggle it using menuVisible. Every key, handled here or not, is
     * still passed to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (appPreferences.getFixedMenu()) {
                leftMenu.requestFocus();
                leftMenu.setFocusable(true);
                movieContainer.setFocusable(false);
            } else {
                if (menuVisible) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
            if (appPreferences.getFixedMenu()) {
                leftMenu.requestFocus();
                leftMenu.setFocusable(true);
                movieContainer.setFocusable(false);
            } else {
                if (menuVisible) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        }

        // Back opens the home screen with task-clearing flags, so the whole current task is
        // cleared, not only this activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intentMainScreen = new Intent(this, NavHomeScreen.class);
            intentMainScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentMainScreen);
        }
        return super.onKeyDown(keyCode, event);
    }
}
