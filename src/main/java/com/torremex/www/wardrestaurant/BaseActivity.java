package com.torremex.www.wardrestaurant;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;

/**
 * Base of the screens with a toolbar. Subclasses set their own layout, assign toolbar from it
 * and build materialMenu (or call initDrawableMenu) before calling initToolBar.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    /**
     * Builds the navigation icon in the accent colour, pointing the way the language reads.
     */
    protected void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
    }

    /**
     * Makes toolbar the action bar with materialMenu as its navigation icon. The title is the
     * string resource titleRes, or title when titleRes is 0.
     */
    protected void initToolBar(Resources res, int titleRes, String title) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(titleRes != 0 ? res.getString(titleRes) : title);
    }
}
