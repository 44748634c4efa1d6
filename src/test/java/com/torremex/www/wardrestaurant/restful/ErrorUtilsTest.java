/*
 * Feeds ErrorUtils.parseError a 400 response with a given JSON body and a WeakReference to a bare
 * Activity, then reads the MaterialDialog it shows. The title is expected to be the Oops text, a
 * space and the error code. The content is the app's localized string for a code it knows; for an
 * unknown code it is the server's message. An empty Errors list falls back to code 9001.
 */
package com.torremex.www.wardrestaurant.restful;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torremex.www.wardrestaurant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorUtilsTest {

    private MaterialDialog dialogFor(String errorBody) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Response<Object> response = Response.error(400, ResponseBody.create(errorBody, MediaType.parse("application/json")));
        // The bare Activity supplies the context for the dialog, and ShadowDialog then returns
        // that dialog as the latest one.
        ErrorUtils.parseError(response, new WeakReference<Context>(activity));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverErrorBodyShowsItsCodeAndLocalizedText() {
        MaterialDialog dialog = dialogFor("{\"IsSucceeded\":false,\"Errors\":[{\"ErrorCode\":16,\"ErrorMessage\":\"no such code\"}]}");
        Context context = dialog.getContext();
        assertEquals(context.getString(R.string.Oops_st) + " 16", dialog.getTitleView().getText().toString());
        // Code 16 is shown with the app's own text, not with the server's "no such code".
        assertEquals(context.getString(R.string.ErrorPromoCodeNotExists_st), dialog.getContentView().getText().toString());
    }

    @Test
    public void unknownCodeShowsServerMessageAndEmptyListFallsBack() {
        // Code 77 has no local text, so the server's "busy" is shown.
        assertEquals("busy", dialogFor("{\"Errors\":[{\"ErrorCode\":77,\"ErrorMessage\":\"busy\"}]}").getContentView().getText().toString());
        MaterialDialog fallback = dialogFor("{\"IsSucceeded\":false,\"Errors\":[]}");
        assertEquals(fallback.getContext().getString(R.string.Oops_st) + " 9001", fallback.getTitleView().getText().toString());
    }
}
