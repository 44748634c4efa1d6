/*
 * Shows links to the business's social media pages, opening each page outside the app through a
 * view intent. initUI sets the layout, wires the views, sets up the toolbar and menu icon from
 * BaseActivity, hides the icons, and then starts a staggered reveal animation. setEvents runs
 * after initUI because it attaches listeners to the views that initControls finds. The Snapchat
 * icon does not open a link directly: it shows an overlay with a large image, and tapping that
 * image opens the link, while tapping the overlay around it hides it again.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ConnectWithUs extends BaseActivity {

    /**
     * bigImage is the large image shown in the overlay, and bigRelative is the overlay that holds
     * it; both start hidden or shown according to the layout.
     */
    private ImageView logoApp, facebook, instagram,snapchat,youtube,bigImage;
    private RelativeLayout bigRelative;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();
    }

    private void initUI() {

        // Replaces the process-wide handler for uncaught exceptions; unlike CompleteProfile it
        // passes the application context.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ConnectWithUs.class, "ConnectWithUs"));
        setContentView(R.layout.activity_connect_with_us);
        // initControls must run before initToolBar, because it sets the inherited toolbar field
        // that initToolBar and the navigation listener use.
        initControls();
        initDrawableMenu();
        // The menu icon is shown as a back arrow, and the navigation click simply finishes the
        // activity.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.ConnectWithUs_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });

        // RTL mirroring is turned on for "ar" and off for "en"; any other value, or null, leaves
        // the menu drawable's default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);

            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);

            }
        }

        // The icons start invisible, not gone, so they keep their place in the layout until
        // animateControls reveals them.
        snapchat.setVisibility(View.INVISIBLE);
        facebook.setVisibility(View.INVISIBLE);
        instagram.setVisibility(View.INVISIBLE);
        youtube.setVisibility(View.INVISIBLE);
        logoApp.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.logo_with_desigen).into(logoApp);
        animateControls();
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        logoApp = findViewById(R.id.logoApp);
        facebook  = findViewById(R.id.facebook);
        instagram = findViewById(R.id.instagram);
        snapchat = findViewById(R.id.snapchat);
        youtube = findViewById(R.id.youtube);
        bigRelative = findViewById(R.id.bigRelative);
        bigImage = findViewById(R.id.bigImage);
    }

    /**
     * Each icon is made visible and animated after its own delay: the logo at 500 ms, then
     * Facebook at 1000, Instagram at 1250, Snapchat at 1500 and YouTube at 1750, giving a 250 ms
     * stagger after the first gap.
     */
    private void animateControls() {
        logoApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoApp.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(logoApp);
            }
        }, 500);
        facebook.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebook.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight)
                        .playOn(facebook);
            }
        }, 1000);
        instagram.postDelayed(new Runnable() {
            @Override
            public void run() {
                instagram.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft)
                        .playOn(instagram);
            }
        }, 1250);
        snapchat.postDelayed(new Runnable() {
            @Override
            public void run() {
                snapchat.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .playOn(snapchat);
            }
        }, 1500);
        youtube.postDelayed(new Runnable() {
            @Override
            public void run() {
                youtube.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(youtube);
            }
        }, 1750);
    }

    private void setEvents() {
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each link opens as a VIEW intent, so the system picks a matching app or the
                // browser.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.instagram.com/examplebusiness/"));
                startActivity(i);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.facebook.com/examplebusiness/"));
                startActivity(i);
            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
                startActivity(i);
            }
        });
        // The Snapchat icon reveals the overlay and plays a 1.5-second rubber-band animation on
        // the large image instead of opening a link.
        snapchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigRelative.setVisibility(View.VISIBLE);
                bigImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.RubberBand)
                        .duration(1500)
                        .playOn(bigImage);
            }
        });
        // Tapping the overlay outside the image hides both the overlay and the image.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
        // Only a tap on the enlarged image opens the Snapchat page.
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.snapchat.com/add/examplebusiness"));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
