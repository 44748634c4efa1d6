/*
 * Shows the details of one brand. The brand id and toolbar title come from the launching intent,
 * and the views are built before anything else runs. getData then asks the server for the brand's
 * details without blocking. GetResolver stores the reply in items and, on success, calls setUI to
 * fill in the cover image and description and to reveal the link rows that have data. Tapping a
 * link row opens its URL in whatever app handles it. The branches row opens Branches for the same
 * id.
 */
package com.torremex.www.wardrestaurant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.torremex.www.wardrestaurant.branches.Branches;
import com.torremex.www.wardrestaurant.items.BrandDetails;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.GlobalConstants;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Brands Details
 */
public class Brands extends AppCompatActivity {

    /**
     * These rows start GONE and only setUI makes them visible, so their click handlers can run
     * only after items holds a successful response.
     */
    private LinearLayout webSiteLayout , facebookLayout , instagramLayout , twitterLayout;
    /**
     * Taken from the "id" extra; it is sent both to the details request and to the Branches
     * screen.
     */
    private int id;
    private Toolbar toolbar;
    private String Title;
    private MaterialMenuDrawable materialMenu;
    private String url;
    private int clickedPosition;
    /**
     * Holds the last successful response body; it stays null until GetResolver assigns it just
     * before setUI.
     */
    private BrandDetails items;
    private TextView description;
    private ImageView CoverImage;
    private RelativeLayout ourBranches;
    private String IsMostPopular ;
    private String selectedBrandName;
    private String selectedBrandId;
    private String HeaderText ;
    /**
     * A single callback instance serves the details request; Retrofit on Android delivers its
     * results on the main thread, so it can touch views directly.
     */
    private GetResolver getResolver = new GetResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: extras must be read before initUI sets the title and before getData
        // sends id, and initUI must inflate the views before the callback or setEvents touch them.
        getIntentData();
        initUI();
        getData();
        setEvents();
    }

    private void getData() {

        // enqueue returns at once; the result arrives later in GetResolver.onResponse or
        // onFailure.
        Call<BrandDetails> call = RetrofitClient.getInstance(Brands.this).getAPIWorker().getBrandDetails(id);

        call.enqueue(getResolver);

    }

    /**
     * Runs only after a successful response. A null or empty image URL falls back to the
     * placeholder. Each link row appears only when its URL is neither null nor empty. Rows fade in
     * 500 ms later.
     */
    private void setUI() {

        if(items.getImageUrl() != null && ! items.getImageUrl().isEmpty())
            Picasso.get().load(items.getImageUrl()).fit().into(CoverImage);
        else
            Picasso.get().load(R.drawable.long_place_holder).fit().into(CoverImage);
        // A null description leaves the layout's own text in place; otherwise the text is shown
        // with a trailing space appended.
        if(items.getDescription() != null )
            description.setText(items.getDescription() + " ");
        // The four checks are independent. For example, if only the website and Instagram URLs are
        // set, exactly those two rows fade in and the other two stay GONE.
        if(items.getWebSiteUrl() != null && ! items.getWebSiteUrl().isEmpty())
            webSiteLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webSiteLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(webSiteLayout);
                }
            } , 500);
        if(items.getFaceBookUrl() != null && ! items.getFaceBookUrl().isEmpty())
            facebookLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    facebookLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(facebookLayout);
                }
            } , 500);
        if(items.getInstagramUrl() != null && ! items.getInstagramUrl().isEmpty())
            instagramLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    instagramLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(instagramLayout);
                }
            } , 500);
        if(items.getTiwtterUrl() != null && ! items.getTiwtterUrl().isEmpty())
            twitterLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    twitterLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInUp).playOn(twitterLayout);
                }
            } , 500);
    }

    private void setEvents() {

        webSiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is stored in the shared url field and parsed into the intent's data, so
                // any installed app that handles that URI can open it.
                url = items.getWebSiteUrl() + " ";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                url = items.getFaceBookUrl() + " ";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                url = items.getInstagramUrl() + " ";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                url = items.getTiwtterUrl() + " ";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        ourBranches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing Branches screen forward instead of stacking
                // a new one; the id travels under the key "Id".
                Intent intent = new Intent(Brands.this, Branches.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("Id" , id);
                startActivity(intent);
            }
        });

    }

    private void initUI() {

        // This replaces the process-wide default handler for uncaught exceptions on every thread,
        // not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Brands.this, Brands.class, "Brands"));

        // setContentView must come before initControls, because findViewById finds nothing until
        // the layout is inflated.
        setContentView(R.layout.brands_layout);
        initControls();

        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorAccent, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only "ar" and "en" set the arrow direction; a null or any other code keeps the
        // drawable's default.
        if(GlobalConstants.UserLanguage != null)
        {
            if(GlobalConstants.UserLanguage.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if (GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }

        // Title may be null if the extra is missing.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(Title);

        // Lets a description longer than its view scroll inside it.
        description.setMovementMethod(new ScrollingMovementMethod());

    }

    private void initControls() {

        toolbar = findViewById(R.id.toolbar);
        CoverImage = findViewById(R.id.CoverImage);
        description = findViewById(R.id.description);
        ourBranches = findViewById(R.id.ourBranches);
        webSiteLayout = findViewById(R.id.webSiteLayout);
        facebookLayout = findViewById(R.id.facebookLayout);
        instagramLayout = findViewById(R.id.instagramLayout);
        twitterLayout = findViewById(R.id.twitterLayout);

        // The link rows start GONE so that setUI can reveal only those backed by data; the branches
        // row is always shown.
        ourBranches.setVisibility(View.VISIBLE);
        webSiteLayout.setVisibility(View.GONE);
        facebookLayout.setVisibility(View.GONE);
        instagramLayout.setVisibility(View.GONE);
        twitterLayout.setVisibility(View.GONE);
    }

    private void getIntentData() {

        Intent intent = getIntent();
        // getExtras must not be null here. A missing string extra yields null, and a missing "id"
        // yields 0, which is then sent as the brand id.
        Title = intent.getExtras().getString("Title");
        id = intent.getExtras().getInt("id");
        clickedPosition = intent.getExtras().getInt("position");
        IsMostPopular = intent.getExtras().getString("IsMostPopular");
        selectedBrandName = intent.getExtras().getString("selectedBrandName");
        selectedBrandId = intent.getExtras().getString("selectedBrandId");
        HeaderText = intent.getExtras().getString("HeaderText");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Inner class to handle Get Brand Details .
     */
    private class GetResolver implements Callback<BrandDetails> {

        @Override
        public void onResponse(Call<BrandDetails> call, Response<BrandDetails> response) {

            // A null body, for example on an HTTP error status, or a getIsSucceeded of false
            // leaves the cover empty and the link rows hidden, with no message shown.
            if(response.body() != null)
            {
                items = response.body();
                if(items.getIsSucceeded())
                    setUI();
            }

        }

        @Override

        public void onFailure(Call<BrandDetails> call, Throwable t) {
            // Runs on network errors or when the response cannot be processed; this is the only
            // path that tells the user something went wrong.
            UtilityHelper.showToast(Brands.this, getResources().getString(R.string.SomeWrong_st));
        }
    }

}
