/*
 * Tests the check-in flow started from Master's loyalty tab under Robolectric, with a signed-in
 * user and a faked GPS fix. Depending on where the device stands, tapping check-in opens one of
 * three things. It may open the table-number dialog directly, a branch list to pick from, or a
 * dialog naming the nearest branch that leads to BranchDetails. The tests check the dialog texts,
 * the table-number validation and the check-ins the server recorded (read back through
 * LoyaltyHelp.serverList). They also cover permission handling: a denial shows a toast, a later
 * grant continues, and a refused background-location permission does not block the lookup. The
 * helper master prepares the user and the location, tapCheckIn clicks, and awaitDialog polls until
 * the wanted dialog shows.
 */
package com.torremex.www.wardrestaurant;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torremex.www.wardrestaurant.branches.BranchDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.torremex.www.wardrestaurant.LoyaltyHelp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * Wraps every test; the texts expected below are English.
     */
    @Rule
    public TestRule english = LoyaltyHelp.english();

    /** Master of a signed-in user with the loyalty tab loaded, the device standing at lat/lon. */
    private static Master master(String phone, double lat, double lon) throws Exception {
        // Signing in first lets the loyalty tab load this user's points when Master is built.
        Backend.signIn(phone);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Enables GPS and gives the shadowed LocationManager a last-known GPS fix at lat/lon,
        // stamped with the current time.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Master master = Robolectric.buildActivity(Master.class).setup().get();
        View tab = LoyaltyFragmentTest.loyaltyTab(master);
        // Waits for the points text (note the two spaces) so the tab has its server data before
        // any tap; each user here starts with 100 points.
        Backend.await(() -> text(tab, R.id.MyPointsNumber).equals("My points:  100"));
        return master;
    }

    private static void tapCheckIn(Master master) {
        // Moves the shadow clock forward a second before each tap, so two taps in one test do not
        // fall at the same clock time.
        ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
        master.findViewById(R.id.checkInColored).performClick();
    }

    private static Dialog awaitDialog(int viewId) throws Exception {
        // Requiring viewId in the latest showing dialog keeps an earlier dialog from matching; for
        // example, waiting for UserCode passes over the table dialog.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void oneBranchInRangeChecksInAndThanksWithTheCode() throws Exception {
        // Granted up front, so the tap goes straight to the location lookup with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Master master = master("0795000050", 31.9447, 35.8859);
        tapCheckIn(master);
        Dialog table = awaitDialog(R.id.tableNumberET);
        assertEquals("1 - 12", text(table.getWindow().getDecorView(), R.id.rangeTV));
        assertEquals("My points:  100", text(table.getWindow().getDecorView(), R.id.points));
        ((EditText) table.findViewById(R.id.tableNumberET)).setText("07");
        table.findViewById(R.id.yesRadioButton).performClick();
        table.findViewById(R.id.OkButton).performClick();

        Dialog thanks = awaitDialog(R.id.UserCode);
        assertEquals("Abdoun branch", text(thanks.getWindow().getDecorView(), R.id.BranchName));
        // Compared against the API's own user-code response rather than a fixed string.
        assertEquals(LoyaltyHelp.api().getUserCode().execute().body().getData(), text(thanks.getWindow().getDecorView(), R.id.UserCode));
        List<JsonObject> checkIns = LoyaltyHelp.serverList("0795000050", "checkIns");
        assertEquals(6, checkIns.get(0).get("BranchId").getAsInt());
        assertEquals(7, checkIns.get(0).get("TableNumber").getAsInt());
        assertTrue(checkIns.get(0).get("DoesCustomerRequestRedemption").getAsBoolean());
    }

    @Test
    public void branchPickListAndTableNumberRules() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // At this position the tap shows the branch list instead of a dialog.
        Master master = master("0795000051", 31.9686, 35.9003);
        tapCheckIn(master);
        View picker = master.findViewById(R.id.branchesLayout);
        Backend.await(() -> picker.getVisibility() == View.VISIBLE);
        ListView branches = master.findViewById(R.id.listViewBranches);
        assertEquals(2, branches.getCount());
        assertEquals("Shmeisani cafe", text(LoyaltyHelp.row(branches, 1), R.id.title));
        // Row 0 is picked; its dialog below shows the range 1 - 20.
        branches.performItemClick(LoyaltyHelp.row(branches, 0), 0, 0);

        Dialog table = awaitDialog(R.id.tableNumberET);
        assertEquals("1 - 20", text(table.getWindow().getDecorView(), R.id.rangeTV));
        EditText number = table.findViewById(R.id.tableNumberET);
        for (String refused : new String[]{"", "4a", "21"}) {
            number.setText(refused);
            table.findViewById(R.id.OkButton).performClick();
            assertTrue(table.isShowing());
        }
        assertEquals(master.getString(R.string.TableNumberError_st), ShadowToast.getTextOfLatestToast());
        assertEquals(master.getString(R.string.TableNumberError_st), number.getError().toString());
        assertTrue(LoyaltyHelp.serverList("0795000051", "checkIns").isEmpty());

        // 20, the upper bound, is accepted; the yes radio is not clicked, so no redemption is
        // requested.
        number.setText("20");
        table.findViewById(R.id.OkButton).performClick();
        assertFalse(table.isShowing());
        Dialog thanks = awaitDialog(R.id.UserCode);
        assertEquals("Shmeisani branch", text(thanks.getWindow().getDecorView(), R.id.BranchName));
        JsonObject checkIn = LoyaltyHelp.<JsonObject>serverList("0795000051", "checkIns").get(0);
        assertEquals(20, checkIn.get("TableNumber").getAsInt());
        assertFalse(checkIn.get("DoesCustomerRequestRedemption").getAsBoolean());
    }

    @Test
    public void deniedPermissionToastsThenNearestBranchOpensItsDetails() throws Exception {
        // No permission is granted here, so the tap leads to a permission request.
        Master master = master("0795000052", 32.0728, 36.0880);
        tapCheckIn(master);
        String[] asked = shadowOf(master).getLastRequestedPermission().requestedPermissions;
        // Simulates the user denying the permissions the activity just asked for.
        master.onRequestPermissionsResult(17, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(master.getString(R.string.PermissionDenied_st), ShadowToast.getTextOfLatestToast());

        tapCheckIn(master);
        // The app-level grant comes before the result callback, so any permission check the
        // activity makes afterwards passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        master.onRequestPermissionsResult(17, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // At these coordinates the nearest-branch dialog appears, with the PleaseVisit
        // description.
        Dialog nearest = awaitDialog(R.id.BranchName);
        assertEquals(master.getString(R.string.PleaseVisit_st), text(nearest.getWindow().getDecorView(), R.id.Description));
        assertEquals("Zarqa branch", text(nearest.getWindow().getDecorView(), R.id.BranchName));
        nearest.findViewById(R.id.OK).performClick();
        // OK opens BranchDetails with the branch's id (7) and title as extras.
        Intent details = shadowOf(master).getNextStartedActivity();
        assertEquals(BranchDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(7, details.getIntExtra("id", 0));
        assertEquals("Zarqa branch", details.getStringExtra("Title"));
    }

    @Test
    public void locationLookupStartsWithTheForegroundPermissionsAlone() throws Exception {
        Master master = master("0795000053", 32.0728, 36.0880);
        tapCheckIn(master);
        // This result reports a grant while the app holds no permission yet; the comment below
        // records that the app then asks again.
        master.onRequestPermissionsResult(17, shadowOf(master).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // the device's location permissions, asked for again: the foreground ones granted, background refused
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        String[] asked = shadowOf(master).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        // Each requested permission is granted except background location.
        for (int i = 0; i < asked.length; i++)
            results[i] = asked[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        // The request code comes from the activity's last request, so the result matches whatever
        // code it used.
        master.onRequestPermissionsResult(shadowOf(master).getLastRequestedPermission().requestCode, asked, results);
        // The dialog appearing shows the lookup goes ahead with the foreground permissions alone.
        Dialog nearest = awaitDialog(R.id.BranchName);
        assertEquals("Zarqa branch", text(nearest.getWindow().getDecorView(), R.id.BranchName));
    }
}
