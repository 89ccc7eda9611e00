/*
 * Declares the backend endpoints as a Retrofit interface. A proxy from ServiceGenerator or
 * ServiceGeneratorRx turns each call into an HTTP request, and Gson maps the JSON reply into a
 * model class. GET methods send their arguments as query parameters, while @FormUrlEncoded POST
 * methods send them as form fields. Methods returning Observable need the proxy from
 * ServiceGeneratorRx, and Call methods work with either. Calls that need a signed-in user carry
 * sign, time and token fields whose values the caller supplies.
 */
package com.example.alexa.ole.api.service;

import com.example.alexa.ole.model.ad.Ad;
import com.example.alexa.ole.model.address.Address;
import com.example.alexa.ole.model.address.area.AreaAddress;
import com.example.alexa.ole.model.address.list.AddressL;
import com.example.alexa.ole.model.cart.CartList;
import com.example.alexa.ole.model.cart.add.CartAdd;
import com.example.alexa.ole.model.category.Category;
import com.example.alexa.ole.model.category.TjBean;
import com.example.alexa.ole.model.categoryDetail.CategoryDetail;
import com.example.alexa.ole.model.comment.CommentResult;
import com.example.alexa.ole.model.coupon.Coupon;
import com.example.alexa.ole.model.emailLogin.RegisterOle;
import com.example.alexa.ole.model.emailLogin.login.LoginEmail;
import com.example.alexa.ole.model.help.Help;
import com.example.alexa.ole.model.help.detail.HelpDetail;
import com.example.alexa.ole.model.order.CancelOrder;
import com.example.alexa.ole.model.order.detail.OrderDetail;
import com.example.alexa.ole.model.order.pay.Pay;
import com.example.alexa.ole.model.pendingPay.PendingPay;
import com.example.alexa.ole.model.post.PostCode;
import com.example.alexa.ole.model.productDetail.ProductDetail;
import com.example.alexa.ole.model.user.User;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every argument is a String, so numeric values such as page or limit must be converted by the
 * caller; page 2 is passed as "2".
 */
public interface IDirectionClient {

    // user
    @FormUrlEncoded
    @POST("api/user/register")
    Call<RegisterOle> registerEmail(@Field("email") String email, @Field("password") String password,
                                    @Field("rePassword") String rePassword);

    /**
     * The LoginEmail reply wraps a LoginData with the email, token and secret key.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Call<LoginEmail> emailLogin(@Field("email") String email, @Field("password") String password);

    /**
     * The Observable sends no request until subscribed, and each new subscription sends the
     * request again.
     */
    @FormUrlEncoded
    @POST("api/user/info")
    Observable<User> getUserRx(@Field("sign") String sign, @Field("time") String time, @Field("token") String token);

    /**
     * The three update methods post to the same api/user/update endpoint. Each sends one profile
     * field (name, age or gender) beside sign, time and token.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    Observable<User> updateUserNameRx(@Field("name") String name, @Field("sign") String sign,
                                      @Field("time") String time, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/user/update")
    Observable<User> updateUserAgeRx(@Field("age") String age, @Field("sign") String sign,
                                     @Field("time") String time, @Field("token") String token);

    /**
     * Despite its general name, this method sends only the gender field.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    Observable<User> updateUserRx(@Field("gender") String gender, @Field("sign") String sign,
                                  @Field("time") String time, @Field("token") String token);

    // addresses
    @FormUrlEncoded
    @POST("api/address/default")
    Call<Address> getDefaultAddress(@Field("sign") String sign, @Field("time") String time, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/address/list")
    Call<AddressL> getListAddress(@Field("sign") String sign, @Field("time") String time, @Field("token") String token);

    /**
     * Deletes by addressId and replies with an AddressL, the same shape the list call returns.
     */
    @FormUrlEncoded
    @POST("api/address/delete")
    Call<AddressL> deleteAddress(@Field("addressId") String addressId, @Field("sign") String sign,
                                 @Field("time") String time, @Field("token") String token);

    /**
     * Eight address values come before sign, time and token. Because all of them are Strings,
     * swapping two of them, say phone and postcode, still compiles and sends the wrong data.
     */
    @FormUrlEncoded
    @POST("api/address/create")
    Observable<Address> createAddressRx(@Field("address") String address, @Field("countryId") String countryId,
                                        @Field("defaultFlag") String defaultFlag, @Field("man") String man,
                                        @Field("phone") String phone, @Field("postcode") String postcode,
                                        @Field("provinceId") String provinceId, @Field("cityName") String cityName,
                                        @Field("sign") String sign, @Field("time") String time, @Field("token") String token);

    /**
     * Takes the same fields as createAddressRx plus addressId, but the order differs: addressId
     * comes third, after countryId.
     */
    @FormUrlEncoded
    @POST("api/address/update")
    Observable<Address> updateAddressRx(@Field("address") String address, @Field("countryId") String countryId,
                                        @Field("addressId") String addressId, @Field("defaultFlag") String defaultFlag,
                                        @Field("man") String man, @Field("phone") String phone,
                                        @Field("postcode") String postcode, @Field("provinceId") String provinceId,
                                        @Field("cityName") String cityName, @Field("sign") String sign,
                                        @Field("time") String time, @Field("token") String token);

    /**
     * Unlike the other signed calls, parentId comes after token. Each DatumArea returned may hold
     * its sons one level down.
     */
    @FormUrlEncoded
    @POST("api/area/list")
    Observable<AreaAddress> areaListRx(@Field("sign") String sign, @Field("time") String time,
                                       @Field("token") String token, @Field("parentId") String parentId);

    /**
     * An unsigned GET whose only query parameter is the store code.
     */
    @GET("api/postcode/list")
    Call<PostCode> getPostCodes(@Query("storeCode") String storeCode);

    // catalogue
    @GET("api/ad/list")
    Call<Ad> reciveAd(@Query("type") String type);

    /**
     * Takes no parameters and returns the whole category tree in one Category.
     */
    @GET("api/category/list")
    Call<Category> reciveCategory();

    @GET("api/category/recommend")
    Call<TjBean> tjList(@Query("type") String type, @Query("position") String position);

    /**
     * Both values go into the query string, so limit "10" is sent as limit=10.
     */
    @GET("api/product/home")
    Call<CategoryDetail> reciveHomeCatDetail(@Query("type") String type, @Query("limit") String limit);

    /**
     * Returns the same CategoryDetail shape as the home listing, filtered by categoryId and sent
     * with a sort value.
     */
    @GET("api/product/list")
    Call<CategoryDetail> reciveCatDetail(@Query("categoryId") String categoryId, @Query("limit") String limit,
                                         @Query("sort") String sort);

    /**
     * Looks up one product by spuId, the same id that cart rows (ListC) carry.
     */
    @GET("api/product/detail")
    Call<ProductDetail> reciveDetail(@Query("spuId") String spuId);

    /**
     * Search is a signed POST that pages with page and limit. It reuses CategoryDetail, the type
     * the category listings return.
     */
    @FormUrlEncoded
    @POST("api/product/search")
    Observable<CategoryDetail> searchRx(@Field("keyword") String keyword, @Field("page") String page,
                                        @Field("limit") String limit, @Field("sign") String sign,
                                        @Field("time") String time, @Field("token") String token);

    // cart
    @FormUrlEncoded
    @POST("api/cart/list")
    Observable<CartList> reciveRxCartList(@Field("sign") String sign, @Field("token") String token, @Field("time") String time);

    /**
     * The cart list above takes token before time. Here skuId sits between sign and time, so
     * callers must follow each method's own order.
     */
    @FormUrlEncoded
    @POST("api/cart/add")
    Observable<CartAdd> addRxCart(@Field("num") String num, @Field("sign") String sign, @Field("skuId") String skuId,
                                  @Field("time") String time, @Field("token") String token);

    // orders
    @FormUrlEncoded
    @POST("api/order/list")
    Observable<PendingPay> reciveRxListPendingPay(@Field("status") String status, @Field("page") String page,
                                                  @Field("limit") String limit, @Field("sign") String sign,
                                                  @Field("time") String time, @Field("token") String token);

    /**
     * Uses the same endpoint as the call above but has no status. Retrofit leaves out null form
     * fields, so passing a null status above sends the same form.
     */
    @FormUrlEncoded
    @POST("api/order/list")
    Observable<PendingPay> reciveRxListPendingPayNoFlag(@Field("page") String page, @Field("limit") String limit,
                                                        @Field("sign") String sign, @Field("time") String time,
                                                        @Field("token") String token);

    /**
     * Refunds come from a separate endpoint but decode into the same PendingPay type as the order
     * lists.
     */
    @FormUrlEncoded
    @POST("api/order/refund/list")
    Observable<PendingPay> reciveRxListPendingPayReturn(@Field("page") String page, @Field("limit") String limit,
                                                        @Field("refoundFlag") String refoundFlag, @Field("sign") String sign,
                                                        @Field("time") String time, @Field("token") String token);

    /**
     * Order detail and cancel both take the orderId plus sign, time and token.
     */
    @FormUrlEncoded
    @POST("api/order/detail")
    Call<OrderDetail> orderDetail(@Field("orderId") String orderId, @Field("sign") String sign,
                                  @Field("time") String time, @Field("token") String token);

    @FormUrlEncoded
    @POST("api/order/cancel")
    Call<CancelOrder> cancelOrder(@Field("orderId") String orderId, @Field("sign") String sign,
                                  @Field("time") String time, @Field("token") String token);

    /**
     * Returns a Pay reply whose Redsys part holds the form action and the Ds_ signature values.
     */
    @FormUrlEncoded
    @POST("api/order/pay")
    Observable<Pay> payOrderRx(@Field("orderId") String orderId, @Field("sign") String sign,
                               @Field("time") String time, @Field("token") String token);

    // coupons, help, comments
    @FormUrlEncoded
    @POST("api/coupon/list")
    Call<Coupon> couponList(@Field("sign") String sign, @Field("time") String time, @Field("token") String token);

    @GET("api/help/list")
    Call<Help> helpList();

    /**
     * Help list and help detail are unsigned GETs. The detail is fetched by a helpId taken from a
     * HelpDatum of the list.
     */
    @GET("api/help/detail")
    Observable<HelpDetail> helpDetailRx(@Query("helpId") String helpId);

    /**
     * Posts free-text content with no product or order id, only the content and the signed fields.
     */
    @FormUrlEncoded
    @POST("api/comment/create")
    Call<CommentResult> sendComment(@Field("content") String content, @Field("sign") String sign,
                                    @Field("time") String time, @Field("token") String token);
}
