/*
 * Robolectric tests for adding a delivery address: a full path from a checkout with no address
 * through the map picker and area list to a saved address shown at checkout, the checks that
 * refuse missing fields before any request, a succeeded reply with an empty city list, and the
 * map's select button before the map is ready. The tests lean on CheckOutOrderTest helpers for
 * setup, cart lines, dialog text and OK taps, and on Backend for signing in, restarting the server
 * and waiting on conditions. StreetGeocoder makes reverse geocoding return a predictable street
 * built from the coordinates.
 */
package com.torremex.www.wardrestaurant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.torremex.www.wardrestaurant.ordering.AddNewAddress;
import com.torremex.www.wardrestaurant.ordering.CheckOutOrder;
import com.torremex.www.wardrestaurant.ordering.MapActivity;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.torremex.www.wardrestaurant.CheckOutOrderTest.api;
import static com.torremex.www.wardrestaurant.CheckOutOrderTest.dialogTitle;
import static com.torremex.www.wardrestaurant.CheckOutOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Add address: AddNewAddress -> MapActivity (on the map host's stand-in) -> AreaActivity, saved with AddNewCustomerAddress. */
@RunWith(RobolectricTestRunner.class)
public class AddNewAddressTest {

    /**
     * Reuses CheckOutOrderTest's english setup before every test here, so both test classes start
     * from the same language state.
     */
    @Before
    public void english() {
        new CheckOutOrderTest().english();
    }

    /** The device's geocoder: a street named after the point asked about. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address a = new Address(Locale.ENGLISH);
            // Locale.US keeps the decimal separator a dot, so the line reads 31.9686,35.9003
            // whatever the default locale is.
            a.setAddressLine(0, String.format(Locale.US, "Street at %.4f,%.4f", latitude, longitude));
            a.setSubLocality("Shmeisani");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void addressFromMapAndAreaIsSavedAndSelectedAtCheckout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and a last known GPS fix are set before any activity starts, so the map
        // screen finds the position the later assertions expect.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the device is at branch 5
        fix.setLatitude(31.9686);
        fix.setLongitude(35.9003);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Backend.signIn("0799000011");
        CheckOutOrderTest.addLine(14, 1, 4, 5.5, 33, 1);
        CheckOutOrder checkout = CheckOutOrderTest.open();
        // Checking out with no address gives the EmptyAddress dialog; after OK, checkout starts
        // AddNewAddress for a result, captured as toAdd.
        CheckOutOrderTest.checkOut(checkout);
        assertEquals(checkout.getString(R.string.EmptyAddress_st), dialogTitle());
        CheckOutOrderTest.ok();
        Intent toAdd = shadowOf(checkout).getNextStartedActivityForResult().intent;

        final AddNewAddress add = Robolectric.buildActivity(AddNewAddress.class, toAdd).setup().get();
        // AddNewAddress asks for the map as soon as it is set up, so the next started intent is
        // already the map request.
        Intent toMap = shadowOf(add).getNextStartedActivityForResult().intent; // opened at once
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        // Waits until the geocoded street reaches the address label before pressing select.
        Backend.await(() -> text(map, R.id.AddressTextView).length() > 0);
        map.findViewById(R.id.selectButton).performClick();
        CheckOutOrderTest.ok();
        Intent picked = shadowOf(map).getResultIntent();
        // Robolectric does not pass results between activities on its own, so each result is
        // handed back with receiveResult.
        shadowOf(add).receiveResult(toMap, shadowOf(map).getResultCode(), picked);
        assertEquals(31.9686, picked.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(35.9003, picked.getDoubleExtra("Longitude", 0), 1e-9);
        // The expected text is the address line and the sub-locality joined by one space, both as
        // StreetGeocoder built them.
        assertEquals("Street at 31.9686,35.9003 Shmeisani", picked.getStringExtra("GlobalAddress"));
        assertEquals("Street at 31.9686,35.9003 Shmeisani", text(add, R.id.addressDetails));

        final Spinner cities = add.findViewById(R.id.CitySpinner);
        Backend.await(() -> cities.getAdapter() != null);
        // The count includes the hint entry, so position 1 is the first real city.
        assertEquals(3, cities.getAdapter().getCount()); // hint, Amman, Zarqa
        cities.setSelection(1);
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.AreaEditText).performClick();
        Intent toArea = shadowOf(add).getNextStartedActivityForResult().intent;
        // The city at position 1 carries id 1, which AreaActivity receives as CityId.
        assertEquals(1, toArea.getIntExtra("CityId", -1));
        final AreaActivity area = Robolectric.buildActivity(AreaActivity.class, toArea).setup().get();
        final ListView areas = area.findViewById(R.id.listview);
        // Waits for the list to be filled and laid out, since performItemClick needs a child view
        // at position 0.
        Backend.await(() -> areas.getAdapter() != null && areas.getChildCount() > 0);
        assertEquals(2, areas.getAdapter().getCount()); // the city's areas in the delivery zone
        areas.performItemClick(areas.getChildAt(0), 0, 0);
        assertEquals(5, shadowOf(area).getResultIntent().getIntExtra("AreaId", -1));
        shadowOf(add).receiveResult(toArea, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("Shmeisani", text(add, R.id.AreaEditText));

        ((EditText) add.findViewById(R.id.BuildingNom)).setText("20");
        add.findViewById(R.id.saveButton).performClick();
        // Saving runs asynchronously; the test waits for the activity to finish before reading its
        // result code.
        Backend.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Checkout gets RESULT_OK with no data, so it must reload the addresses itself to fill
        // addressTxt.
        shadowOf(checkout).receiveResult(toAdd, Activity.RESULT_OK, null);
        Backend.await(() -> text(checkout, R.id.addressTxt).length() > 0);
        // Expected form is the city name, a spaced comma, then the map address, with the delivery
        // fee for this area.
        assertEquals("Amman , Street at 31.9686,35.9003 Shmeisani", text(checkout, R.id.addressTxt));
        assertEquals("JOD 1.5", text(checkout, R.id.delivery));
    }

    @Test
    public void missingFieldsAreRefusedBeforeAnyCall() throws Exception {
        Backend.signIn("0799000012");
        final AddNewAddress add = Robolectric.buildActivity(AddNewAddress.class).setup().get();
        Intent toMap = shadowOf(add).getNextStartedActivityForResult().intent;
        final Spinner cities = add.findViewById(R.id.CitySpinner);
        Backend.await(() -> cities.getAdapter() != null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        EditText details = add.findViewById(R.id.addressDetails), name = add.findViewById(R.id.addressName);

        // The map request was captured above, so its result can be delivered after this first save
        // without a location.
        add.findViewById(R.id.saveButton).performClick(); // no location yet
        // The GlobalAddress "Short" is too short for the details rule, which the next save reports
        // on addressDetails.
        shadowOf(add).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("Latitude", 31.95)
                .putExtra("Longitude", 35.91).putExtra("GlobalAddress", "Short"));
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.minumumAdressDeatialsChar_st), details.getError().toString());
        details.setText("Main street, near the park");
        add.findViewById(R.id.saveButton).performClick(); // no city
        // Position 2 is the second real city after the hint.
        cities.setSelection(2);
        ShadowLooper.idleMainLooper();
        add.findViewById(R.id.saveButton).performClick(); // no area
        add.findViewById(R.id.AreaEditText).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("AreaId", 8).putExtra("AreaName", "New Zarqa"));
        // Picking the other radio button makes a name required, checked after the area.
        add.findViewById(R.id.otherRB).performClick();
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.minumumAdressChar_st), name.getError().toString());
        name.setText("Grandma");
        add.findViewById(R.id.saveButton).performClick();
        assertEquals(add.getString(R.string.minimumBuildingNumber_st),
                ((EditText) add.findViewById(R.id.BuildingNom)).getError().toString());

        ShadowLooper.idleMainLooper();
        assertFalse(add.isFinishing());
        // An unchanged dialog count and an empty address list on the server show that no save
        // request went out.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no loading dialog: nothing was sent
        assertEquals(0, api().getUserAddresses().execute().body().getAddresses().size());
    }

    @Test
    public void succeededReplyWithoutCitiesShowsAnError() throws Exception {
        // Port 0 lets the system pick a free port; every path replies with IsSucceeded true and an
        // empty CitiesList.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] reply = "{\"IsSucceeded\":true,\"CitiesList\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        http.start();
        try {
            // Pointing the BaseUrl preference at this server makes RetrofitClient.getInstance
            // build a new client for it on its next call.
            UtilityHelper.putPref("BaseUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/api/", RuntimeEnvironment.getApplication());
            final AddNewAddress add = Robolectric.buildActivity(AddNewAddress.class).setup().get();
            // The expected dialog title is the Oops string followed by a space and 9001.
            Backend.await(() -> (add.getString(R.string.Oops_st) + " 9001").equals(dialogTitle()));
        } finally {
            http.stop(0);
            // Runs even when the wait throws, so the local server is stopped and Backend started
            // again before later tests.
            Backend.start();
        }
    }

    @Test
    public void selectWaitsForTheMap() throws Exception {
        Backend.start();
        // create() without setup() stops before start and resume, so the map callback has not run
        // yet.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).create().get();
        map.findViewById(R.id.selectButton).performClick(); // the map has not answered getMapAsync yet
        assertNull(dialogTitle());
        // Idling the main looper lets the pending map callback run; the second press then shows a
        // dialog whose OK sets RESULT_OK.
        ShadowLooper.idleMainLooper();
        map.findViewById(R.id.selectButton).performClick();
        CheckOutOrderTest.ok();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }
}
