/*
 * Builds a navigation drawer on an activity's toolbar and routes each item click to a screen by
 * its numeric identifier. initDrawer creates the items, marks the identifier given at construction
 * as selected and attaches a listener that hands the clicked identifier to open. open maps the
 * identifier to an activity class; for the three screens flagged as needing a session it reads the
 * stored session token first and shows the sign-up dialog instead of starting the screen when none
 * is stored.
 */
package com.torremex.www.wardrestaurant.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.torremex.www.wardrestaurant.ChangeLanguageSettings;
import com.torremex.www.wardrestaurant.ConnectWithUs;
import com.torremex.www.wardrestaurant.InviteFriends;
import com.torremex.www.wardrestaurant.MyPoints;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.branches.Branches;
import com.torremex.www.wardrestaurant.ordering.OrderHistory;

import java.lang.ref.WeakReference;

/**
 * Builds the side menu on a screen's toolbar. Item identifiers: 0 Home (only closes the menu),
 * 1 OrderHistory, 2 MyPoints, 3 Branches, 4 InviteFriends, 5 ChangeLanguageSettings and
 * 6 ConnectWithUs. The user-scoped screens ask a signed-out user to sign up instead.
 */
public class DrawerInit {

    /**
     * Overwritten by initDrawer with the newly built drawer, so the value passed to the
     * constructor is dropped once initDrawer runs.
     */
    private Drawer drawer;
    /**
     * Compared by the drawer against the identifiers given to item below.
     */
    private final int selectedIdentifier;

    public DrawerInit(Drawer drawer, int selectedIdentifier) {
        this.drawer = drawer;
        this.selectedIdentifier = selectedIdentifier;
    }

    public Drawer initDrawer(final Activity activity, Toolbar toolbar) {
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .addDrawerItems(
                        item(0, R.string.Home_st),
                        item(1, R.string.OrderHistory_st),
                        item(2, R.string.MyPoints_st),
                        item(3, R.string.OurBranches_st),
                        item(4, R.string.InviteFriends_st),
                        item(5, R.string.Language_st),
                        item(6, R.string.ConnectWithUs_st))
                .withSelectedItem(selectedIdentifier)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // getIdentifier returns a long; the cast to int is exact because every
                        // identifier here lies between 0 and 6.
                        open(activity, (int) drawerItem.getIdentifier());
                        // false lets the drawer close itself
                        return false;
                    }
                })
                .build();
        return drawer;
    }

    private static PrimaryDrawerItem item(int identifier, int name) {
        return new PrimaryDrawerItem().withIdentifier(identifier).withName(name);
    }

    private static void open(Activity activity, int identifier) {
        Class<?> screen;
        // OrderHistory, MyPoints and InviteFriends call user-scoped endpoints.
        boolean needsSession = false;
        // For example identifier 2 picks MyPoints and sets needsSession, while identifier 3 picks
        // Branches and leaves it false, so Branches opens even when signed out.
        switch (identifier) {
            case 1:
                screen = OrderHistory.class;
                needsSession = true;
                break;
            case 2:
                screen = MyPoints.class;
                needsSession = true;
                break;
            case 3:
                screen = Branches.class;
                break;
            case 4:
                screen = InviteFriends.class;
                needsSession = true;
                break;
            case 5:
                screen = ChangeLanguageSettings.class;
                break;
            case 6:
                screen = ConnectWithUs.class;
                break;
            // Identifier 0 and any unknown identifier end here and start nothing; the drawer still
            // closes because the listener returns false.
            default:
                return;
        }
        // The token is read at tap time, not at build time, so signing in after the drawer was
        // built takes effect on the next tap.
        if (needsSession && UtilityHelper.getSessionToken(activity) == null) {
            Dialogs.signUpDialog(new WeakReference<>(activity));
        } else {
            activity.startActivity(new Intent(activity, screen));
        }
    }
}
