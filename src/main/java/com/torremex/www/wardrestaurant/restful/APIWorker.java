/*
 * Declares the backend's REST endpoints as a Retrofit interface: each method names a relative path
 * joined to the client's base URL and returns a Call that the caller runs, as SubFragment does
 * with enqueue through RetrofitClient and getAPIWorker. @Query arguments become URL query
 * parameters, @Header arguments become headers set per call, and @Headers adds fixed headers.
 * Methods taking pageNumber serve one page per call; SubFragment starts at 1 and counts up. @Body
 * methods send a prebuilt okhttp RequestBody, so the caller picks its content and media type.
 */
package com.torremex.www.wardrestaurant.restful;

import com.torremex.www.wardrestaurant.branches.BranchesDetailsItems;
import com.torremex.www.wardrestaurant.branches.BranchesListItems;
import com.torremex.www.wardrestaurant.items.AddOrderModel;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems;
import com.torremex.www.wardrestaurant.items.AddressItems;
import com.torremex.www.wardrestaurant.items.ApplicationVersion;
import com.torremex.www.wardrestaurant.items.AreaItems;
import com.torremex.www.wardrestaurant.items.BranchesLocation;
import com.torremex.www.wardrestaurant.items.BrandDetails;
import com.torremex.www.wardrestaurant.items.BrandsItems;
import com.torremex.www.wardrestaurant.items.CategoriesItems;
import com.torremex.www.wardrestaurant.items.CheckValidationCode;
import com.torremex.www.wardrestaurant.items.CityItems;
import com.torremex.www.wardrestaurant.items.ContactUsItems;
import com.torremex.www.wardrestaurant.items.CountriesItems;
import com.torremex.www.wardrestaurant.items.DataResponse;
import com.torremex.www.wardrestaurant.items.DefaultResponse;
import com.torremex.www.wardrestaurant.items.MyPointsItems;
import com.torremex.www.wardrestaurant.items.NotificationItems;
import com.torremex.www.wardrestaurant.items.OrderDetailItems;
import com.torremex.www.wardrestaurant.items.OrderHistoryItems;
import com.torremex.www.wardrestaurant.items.PointSchemaItems;
import com.torremex.www.wardrestaurant.items.ProductsItems;
import com.torremex.www.wardrestaurant.items.ProfileItems;
import com.torremex.www.wardrestaurant.items.PromoCodeModel;
import com.torremex.www.wardrestaurant.items.RedemptionRewardsModel;
import com.torremex.www.wardrestaurant.items.RewardItems;
import com.torremex.www.wardrestaurant.items.SliderItems;
import com.torremex.www.wardrestaurant.items.UserLoyaltyItems;
import com.torremex.www.wardrestaurant.ordering.OrderSetupItems;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface APIWorker {

    /**
     * Both values go into the query string, for example applicationId 3 and currentVersionNumber
     * 12 give ?applicationId=3&currentVersionNumber=12.
     */
    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") int applicationId,
                                                   @Query("currentVersionNumber") int currentVersionNumber);

    /**
     * Every login carries the fixed UserType 1 and UserDevicePlatform 2 headers; the FCMToken
     * argument is sent as the SessionToken header, not as a query parameter.
     */
    @GET("Security/Login")
    @Headers({"UserType: 1", "UserDevicePlatform: 2"})
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String FCMToken);

    /*****************  CheckIns *****************/

    @GET("Branch/GetRestaurantClosestBranches")
    Call<BranchesLocation> getRestaurantClosestBranches(@Query("latitude") double latitude,
                                                        @Query("longitude") double longitude);

    /*****************  slider *****************/

    @GET("Product/GetSliderItems")
    Call<SliderItems> getSliderItems();

    /*****************  product *****************/

    @Headers("UserCity: 1")
    @GET("Product/GetDailyDishItems")
    Call<ProductsItems> getDailyDishItems(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    /**
     * Like the daily dish call, this adds the fixed UserCity header with value 1 to each request.
     */
    @Headers("UserCity: 1")
    @GET("Product/GetMostPopularItems")
    Call<ProductsItems> getGetMostPopularItems(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    /**
     * Unlike its two neighbours, this call sends no UserCity header.
     */
    @GET("Product/GetAlsoPeopleAddedItems")
    Call<ProductsItems> getAlsoPeopleAddedItems(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    /*****************  Category Items  *****************/

    @Headers("UserCity: 1")
    @GET("Product/GetCategoryItemsByCity")
    Call<ProductsItems> getCategoryItemsByCity(@Query("categoryId") int categoryId, @Query("pageNumber") int PageNumber);

    /*****************  categories *****************/

    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") int parentCategoryId, @Query("pageNumber") int PageNumber);

    /**
     * Returns the same CategoriesItems type as getSubCategories, so one model reads either reply;
     * here the filter is a brand id rather than a parent category id.
     */
    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    /*****************  branches *****************/

    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesListItems> getBranchesThatHasOrdering(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    @GET("Branch/GetBranchesByBrandId")
    Call<BranchesListItems> getBranchesByBrandId(@Query("brandId") int brandId, @Query("pageNumber") int PageNumber);

    /**
     * Same BranchesLocation reply type and latitude and longitude query as
     * getRestaurantClosestBranches, on a different path.
     */
    @GET("Branch/GetClosestBranches")
    Call<BranchesLocation> getClosestBranches(@Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * Single-record calls like this one take an id and no pageNumber.
     */
    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") int branchId);

    /*****************  Brands *****************/

    @GET("Brand/GetMerchantBrands")
    Call<BrandsItems> getBrands(@Query("merchantId") int merchantId, @Query("pageNumber") int PageNumber);

    @GET("Brand/GetBrandDetails")
    Call<BrandDetails> getBrandDetails(@Query("brandId") int brandId);

    /*****************  Countries  *****************/

    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries();

    /**
     * Hits the same path as getCitiesByCountryId below but sends no countryId query parameter.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountry();

    @GET("Common/GetAreasByCityId")
    Call<AreaItems> getAreasByCityId(@Query("cityId") int cityId);

    /**
     * Both area calls take a cityId and return AreaItems, from different paths.
     */
    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") int cityId);

    /*****************  contactUs  *****************/

    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo();

    /**
     * The RequestBody is sent as the caller built it; Retrofit does not run it through a
     * converter.
     */
    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(@Body RequestBody requestParam);

    /*****************  Loyalty  *****************/

    @Headers("UserCity: 1")
    @GET("Product/GetProductFullDetails")
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") int productId);

    @GET("PointsSchema/GetTierConversionValues")
    Call<PointSchemaItems> getTierConversionValues();

    /*****************  My Points  *****************/

    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData();

    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData();

    @GET("Profile/GetUserCode")
    Call<DataResponse> getUserCode();

    @GET("Profile/GetProfileCurrentTier")
    Call<DataResponse> getProfileCurrentTier();

    /**
     * Paged like the list calls; only the page number is sent as a query parameter.
     */
    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int PageNumber);

    /*****************  MemberShip  *****************/

    @GET("Reward/GetRedemptionRewards")
    Call<RedemptionRewardsModel> getRedemptionRewards();

    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int PageNumber);

    /**
     * A POST whose reward id travels in the query string; no request body is declared.
     */
    @POST("Reward/RedeemReward")
    Call<DefaultResponse> redeemReward(@Query("id") int id);

    /*****************  Notifications  *****************/

    @GET("Notification/GetNumberofUnreadNotification")
    Call<DataResponse> getUnreadNotificationNumber();

    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int PageNumber);

    /**
     * All ids go in one string query parameter, so the caller formats them before calling.
     */
    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateNotificationStatus(@Query("notificationIds") String notificationIds);

    /**
     * The new token goes in the updateNotificationToken query parameter of a PUT.
     */
    @PUT("Notification/UpdateNotificationToken")
    Call<DataResponse> putUpdateNotiToken(@Query("updateNotificationToken") String updateNotificationToken);

    /*****************  settings  *****************/

    @PUT("Profile/UpdateLanguage")
    Call<DefaultResponse> updateLanguage(@Query("languageId") int languageId);

    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> postVerifyMobileNumber(@Body RequestBody verifyNumberBody);

    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses();

    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewAddress(@Body RequestBody requestParam);

    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(@Query("countryId") int countryId);

    /**
     * Same path as getCitiesByCountry above, with the countryId query added.
     */
    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") int countryId);

    @PUT("Profile/AddReferralCode")
    Call<DefaultResponse> putReferralCode(@Query("referralId") String referralId);

    /**
     * The code goes in the query and the temporary token in the TempSessionToken header of this
     * POST; resendSMS sends the same header.
     */
    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String validationCode,
                                                @Header("TempSessionToken") String tempSessionToken);

    /**
     * PUT with a body, while the other Profile PUTs here send query parameters or a header.
     */
    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(@Body RequestBody requestParam);

    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendSMS(@Header("TempSessionToken") String tempSessionToken);

    @GET("Common/GetSystemResource")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") int resourceGroup);

    /*****************  Exception  *****************/

    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> postException(@Body RequestBody requestParam);

    /*****************  Check In  *****************/

    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") int branchId);

    /**
     * Unlike postCheckInUser, which sends only a branchId query, this sends a request body and
     * returns DataResponse.
     */
    @POST("Branch/CheckInResturantCustomer")
    Call<DataResponse> postCheckInResturantCustomer(@Body RequestBody requestParam);

    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(@Body RequestBody requestParam);

    /*****************  items  *****************/

    @POST("Order/CheckPromotionCode")
    Call<PromoCodeModel> checkPromotionCode(@Body RequestBody requestParam);

    /**
     * The order travels as a prebuilt body; the reply is AddOrderModel rather than the shared
     * DataResponse.
     */
    @POST("Order/AddOrder")
    Call<AddOrderModel> addOrder(@Body RequestBody requestParam);

    /**
     * Takes only the brand id and no pageNumber.
     */
    @GET("Order/GetOrderSetupData")
    Call<OrderSetupItems> getOrderSetupData(@Query("brandId") int brandId);

    /**
     * Order history is paged, one page per pageNumber.
     */
    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getOrderHistory(@Query("pageNumber") int PageNumber);

    /**
     * Fetches one order by its id query parameter.
     */
    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(@Query("id") int id);

}
