/*
 * A full-screen viewer for one remote image. The toolbar title and the image both come straight
 * from the intent, and the back arrow reverses the entry transition instead of cutting away.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows the "ImageURL" extra full screen under the "Title" extra. The image view carries the
 * transition name "image" that the callers' shared-element animation maps to.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), ImageActivity.class, "ImageActivity"));
        setContentView(R.layout.activity_image);
        toolbar = findViewById(R.id.toolbar);
        ImageView image = findViewById(R.id.image);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // A resource id of 0 makes initToolBar use the extra, as it is, for the title.
        initToolBar(getResources(), 0, getIntent().getStringExtra("Title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes after running the shared-element exit, so the image animates back into
                // the row it came from when the caller started this screen with one.
                supportFinishAfterTransition();
            }
        });
        // Picasso loads asynchronously and shows the placeholder until the image arrives.
        Picasso.get().load(getIntent().getStringExtra("ImageURL")).placeholder(R.drawable.long_place_holder).into(image);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
