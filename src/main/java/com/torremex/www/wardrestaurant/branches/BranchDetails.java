/*
 * Sets the toolbar title from the extra before any network work. If connected, it fetches the
 * branch by the id extra, which defaults to 0, with the progress bar shown. The response hides the
 * bar and branches three ways. A null body goes to ErrorUtils.parseError, and an unsuccessful
 * result shows the first error's dialog. Success goes to showBranch, which fills the texts and
 * loads the image only for a non-empty URL. It also reveals and wires the directions button only
 * when both coordinates are present.
 */
package com.torremex.www.wardrestaurant.branches;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Picasso;
import com.torremex.www.wardrestaurant.BaseActivity;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.restful.ErrorUtils;
import com.torremex.www.wardrestaurant.restful.RetrofitClient;
import com.torremex.www.wardrestaurant.utils.CustomExceptionHandler;
import com.torremex.www.wardrestaurant.utils.Dialogs;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One branch: the "Title" extra as the title, then getBranchDetails("id") on the screen. With
 * coordinates, the directions button opens a geo: URI.
 */
public class BranchDetails extends BaseActivity {
    private ProgressBar progressBar;
    private ImageView branchImage;
    private TextView branchName, branchAddress, branchPhone, openingHours;
    private Button directionsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(getApplicationContext(), BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        // Multiplying the spinner drawable by black tints the progress indicator black.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        branchImage = findViewById(R.id.branchImage);
        branchName = findViewById(R.id.branchName);
        branchAddress = findViewById(R.id.branchAddress);
        branchPhone = findViewById(R.id.branchPhone);
        openingHours = findViewById(R.id.openingHours);
        directionsButton = findViewById(R.id.directionsButton);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, getIntent().getStringExtra("Title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the check fails no request is made, and the screen keeps only its title.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getBranchDetails(getIntent().getIntExtra("id", 0)).enqueue(new Callback<BranchesDetailsItems>() {
                @Override
                public void onResponse(@NonNull Call<BranchesDetailsItems> call, @NonNull Response<BranchesDetailsItems> response) {
                    progressBar.setVisibility(View.GONE);
                    BranchesDetailsItems branch = response.body();
                    if (branch == null) {
                        ErrorUtils.parseError(response, new WeakReference<Context>(BranchDetails.this));
                    } else if (!branch.getIsSucceeded()) {
                        // Only the first error's code and message are shown.
                        ErrorUtils.showErrorDialog(new WeakReference<Context>(BranchDetails.this), branch.getErrors().get(0).getErrorCode(), branch.getErrors().get(0).getErrorMessage());
                    } else {
                        showBranch(branch);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BranchesDetailsItems> call, @NonNull Throwable t) {
                    // The bar is hidden on failure as well, so it does not keep spinning after the
                    // toast.
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(BranchDetails.this, getResources().getString(R.string.SomeWrong_st));
                }
            });
        }
    }

    private void showBranch(final BranchesDetailsItems branch) {
        branchName.setText(branch.getName());
        branchAddress.setText(branch.getAddress());
        branchPhone.setText(branch.getPhoneNumber());
        openingHours.setText(branch.getOpeningHours());
        // A null or empty URL leaves the image view as laid out; otherwise the placeholder shows
        // until Picasso finishes loading.
        if (branch.getImageUrl() != null && !branch.getImageUrl().isEmpty())
            Picasso.get().load(branch.getImageUrl()).placeholder(R.drawable.long_place_holder).into(branchImage);
        // Both coordinates are required; with either one null the button is never made visible or
        // wired.
        if (branch.getLatitude() != null && branch.getLongitude() != null) {
            directionsButton.setVisibility(View.VISIBLE);
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For latitude 24.5 and longitude 46.7 the URI becomes
                    // geo:24.5,46.7?q=24.5,46.7(Name), pinning the point with the encoded branch
                    // name as its label.
                    String point = branch.getLatitude() + "," + branch.getLongitude();
                    Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(branch.getName() + "") + ")");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        UtilityHelper.showToast(BranchDetails.this, getResources().getString(R.string.SomeWrong_st));
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
