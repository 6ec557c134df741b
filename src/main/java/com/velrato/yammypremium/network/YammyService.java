/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Retrofit generates the
 * implementation, turning each method call into a request built from its annotations. Many
 * endpoints appear twice, once returning a Call and once returning an RxJava Observable, and the
 * pair usually shares path and parameters, so callers choose between callback or blocking use and
 * reactive use. Reads are GETs with query parameters. Writes are POSTs whose bodies are form
 * fields, a field map or multipart parts, and a few methods return Completable when only success
 * or failure matters. Response wrappers and models are decoded by whatever converter the Retrofit
 * instance is built with.
 */
package com.velrato.yammypremium.network;

import com.velrato.yammypremium.models.ActivityLineBadges;
import com.velrato.yammypremium.models.ActivityLineChatGroup;
import com.velrato.yammypremium.models.ActivityLineGroup;
import com.velrato.yammypremium.models.ActivityLineObject;
import com.velrato.yammypremium.models.ActivityLineTopItem;
import com.velrato.yammypremium.models.Chat;
import com.velrato.yammypremium.models.ChatNewAll;
import com.velrato.yammypremium.models.Credit;
import com.velrato.yammypremium.models.DataResponse;
import com.velrato.yammypremium.models.FaceModelsResponse;
import com.velrato.yammypremium.models.FacesGroup;
import com.velrato.yammypremium.models.Gift;
import com.velrato.yammypremium.models.Interest;
import com.velrato.yammypremium.models.Language;
import com.velrato.yammypremium.models.Like;
import com.velrato.yammypremium.models.Location;
import com.velrato.yammypremium.models.Match;
import com.velrato.yammypremium.models.Message;
import com.velrato.yammypremium.models.ModelBillingResponse;
import com.velrato.yammypremium.models.ModelSimpleResponse;
import com.velrato.yammypremium.models.ModelsResponse;
import com.velrato.yammypremium.models.Prices;
import com.velrato.yammypremium.models.PrivateProfile;
import com.velrato.yammypremium.models.PublicProfile;
import com.velrato.yammypremium.models.PublicProfileShort;
import com.velrato.yammypremium.models.Relationship;
import com.velrato.yammypremium.models.RequestPrivateProfile;
import com.velrato.yammypremium.models.Service;
import com.velrato.yammypremium.models.Settings;
import com.velrato.yammypremium.models.Smoking;
import com.velrato.yammypremium.models.Sticker;
import com.velrato.yammypremium.models.StickerGroup;
import com.velrato.yammypremium.models.UserContact;
import com.velrato.yammypremium.models.dictionary.Alcohol;
import com.velrato.yammypremium.models.dictionary.BodyType;
import com.velrato.yammypremium.models.dictionary.FirstSexWhen;
import com.velrato.yammypremium.models.dictionary.FirstSexWhere;
import com.velrato.yammypremium.models.dictionary.FirstSexWith;
import com.velrato.yammypremium.models.dictionary.Gender;
import com.velrato.yammypremium.models.dictionary.HaveFilmedHomeSex;
import com.velrato.yammypremium.models.dictionary.Job;
import com.velrato.yammypremium.models.dictionary.Kid;
import com.velrato.yammypremium.models.dictionary.LiveWith;
import com.velrato.yammypremium.models.dictionary.PrivatePreference;
import com.velrato.yammypremium.models.dictionary.ReadyToFirstSex;
import com.velrato.yammypremium.models.dictionary.ReadyToNewSexHorizon;
import com.velrato.yammypremium.models.dictionary.Sex;
import com.velrato.yammypremium.models.dictionary.SexFrequency;
import com.velrato.yammypremium.models.dictionary.SexPassion;
import com.velrato.yammypremium.models.dictionary.Trait;
import com.velrato.yammypremium.models.dictionary.VirtualSex;
import com.velrato.yammypremium.models.verification.VerificationResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Observable and Completable return types need an RxJava 2 call adapter factory registered on the
 * Retrofit builder, otherwise Retrofit rejects those methods when it parses them. Observables from
 * that adapter are cold: each subscription sends a fresh request, emits one body and completes,
 * and a non-2xx status arrives as an HttpException error.
 */
public interface YammyService {

    /**
     * This method and the next are identical mappings of the same parameterless GET, so either
     * returns the same result.
     */
    @GET("/api/Profiles/RequestVerification")
    Observable<VerificationResponse> getExampleImage();

    @GET("/api/Profiles/RequestVerification")
    Observable<VerificationResponse> getExampleImageObservable();

    /**
     * The two overloads of this name differ only in arity, and Java picks one at compile time. For
     * example, calling it with 42L and 3 sends ?UserId=42&Level=3, in declaration order.
     */
    @GET("/api/Profiles/RequestPrivateProfile")
    Observable<ModelSimpleResponse<Boolean>> getRequestPrivateProfileProfileBoolObservable(@Query("UserId")long userId,
                                                                                           @Query("Level") int level);

    /**
     * The three-argument overload puts GiftId between the other two. Calling it with 7L, 12 and 2
     * sends ?UserId=7&GiftId=12&Level=2, and primitive ints mean every parameter is always
     * present.
     */
    @GET("/api/Profiles/RequestPrivateProfile")
    Observable<ModelSimpleResponse<Boolean>> getRequestPrivateProfileProfileBoolObservable(@Query("UserId")long userId,
                                                                                           @Query("GiftId") int giftId,
                                                                                           @Query("Level") int level);

    /**
     * Same endpoint as the Boolean pair above, but the body is decoded as a RequestPrivateProfile
     * payload. The server reply must fit whichever type the chosen method declares, or the
     * converter fails.
     */
    @GET("/api/Profiles/RequestPrivateProfile")
    Observable<ModelSimpleResponse<RequestPrivateProfile>> getRequestPrivateProfileProfileObservable(@Query("UserId")long userId,
                                                                                                     @Query("Level") int level);

    @GET("/api/Profiles/RequestPrivateProfile")
    Observable<ModelSimpleResponse<RequestPrivateProfile>> getRequestPrivateProfileProfileObservable(@Query("UserId")long userId,
                                                                                                     @Query("GiftId") int giftId,
                                                                                                     @Query("Level") int level);

    @FormUrlEncoded
    @POST("/api/Profiles/RemoveMedia")
    Call<ModelSimpleResponse<Boolean>> deletePhoto(@Field("Id")int userid);

    /**
     * Each map entry becomes a form field, with its value converted to a string. Retrofit throws
     * IllegalArgumentException if the map, a key or a value is null, so callers must drop empty
     * entries before calling.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/UpdatePrivate")
    Call<ModelSimpleResponse<Boolean>> updateMyPrivateProfile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/Profiles/MoveMediaPrivate")
    Call<ModelSimpleResponse<Boolean>> moveToPrivate(@Field("Id")int userid);

    @FormUrlEncoded
    @POST("/api/Profiles/MoveMediaPublic")
    Call<ModelSimpleResponse<Boolean>> moveToPublic(@Field("Id")int userid);

    @Multipart
    @POST("/api/Profiles/UpdatePrivate")
    Call<ModelSimpleResponse<Boolean>> uploadPrivatePhoto(@Part MultipartBody.Part file);

    @Multipart
    @POST("/api/Profiles/UpdatePrivate")
    Observable<ModelSimpleResponse<Boolean>> uploadPrivatePhotoObservable(@Part MultipartBody.Part file);

    /**
     * Profiles/Update is reached four ways in this interface: multipart here, form fields at 460
     * and 629, and GET query parameters at 456, 617 and 620. Each sends only the parameters its
     * own method declares.
     */
    @Multipart
    @POST("/api/Profiles/Update")
    Call<ModelSimpleResponse<Boolean>> uploadPhoto(@Part MultipartBody.Part file);

    @Multipart
    @POST("/api/Profiles/Update")
    Observable<ModelSimpleResponse<Boolean>> uploadPhotoObservable(@Part MultipartBody.Part file);

    @GET("/api/Search/Preferences")
    Observable<ModelsResponse<FacesGroup>> getPreferencesSearchObservable(@Query("GenderId") String genderIds,
                                                        @Query("MatchMax") boolean matchMax,
                                                        @Query("Step") int step,
                                                        @Query("PrivatePreferences") String PrivatePreferences);

    /**
     * filterId and step are primitives, so both always appear in the query alongside GenderId.
     */
    @GET("/api/Search/General")
    Observable<ModelsResponse<FacesGroup>> getGeneralSearchObservable(@Query("GenderId") String genderId,
                                                        @Query("Filter") int filterId,
                                                        @Query("Step") int step);

    @GET("/api/Search/Default")
    Observable<ModelsResponse<FacesGroup>> getDefaultSearchObservable(@Query("Step") int step);

    /**
     * A Call runs once, through execute() for a blocking call or enqueue() for a callback. Calling
     * either a second time throws, so a retry needs clone(). The dictionary pairs below all follow
     * this Call/Observable split.
     */
    @GET("/api/Dictionaries/GetLocationList")
    Call<ModelsResponse<Location>> getLocationList();

    /**
     * The Call form sends no ForInterestedIn, while the Observable form below always sends it as
     * true or false. The two can therefore get different lists from the same path.
     */
    @GET("/api/Dictionaries/GetGenderList")
    Call<ModelsResponse<Gender>> getGenderList();

    @GET("/api/Dictionaries/GetGenderList")
    Observable<ModelsResponse<Gender>> getGenderListObservable(@Query("ForInterestedIn") boolean ForInterestedIn);

    @GET("/api/Dictionaries/GetAlcoholList")
    Call<ModelsResponse<Alcohol>> getAlcoholList();

    @GET("/api/Dictionaries/GetAlcoholList")
    Observable<ModelsResponse<Alcohol>> getAlcoholListObservable();

    @GET("/api/Dictionaries/GetFirstSexWhenList")
    Call<ModelsResponse<FirstSexWhen>> getFirstSexWhenList();

    @GET("/api/Dictionaries/GetFirstSexWhenList")
    Observable<ModelsResponse<FirstSexWhen>> getFirstSexWhenListObservable();

    @GET("/api/Dictionaries/GetFirstSexWhereList")
    Call<ModelsResponse<FirstSexWhere>> getFirstSexWhereList();

    @GET("/api/Dictionaries/GetFirstSexWhereList")
    Observable<ModelsResponse<FirstSexWhere>> getFirstSexWhereListObservable();

    @GET("/api/Dictionaries/GetFirstSexWithList")
    Call<ModelsResponse<FirstSexWith>> getFirstSexWithList();

    @GET("/api/Dictionaries/GetFirstSexWithList")
    Observable<ModelsResponse<FirstSexWith>> getFirstSexWithListObservable();

    @GET("/api/Dictionaries/GetHaveFilmedHomeSexList")
    Call<ModelsResponse<HaveFilmedHomeSex>> getHaveFilmedHomeSexList();

    @GET("/api/Dictionaries/GetHaveFilmedHomeSexList")
    Observable<ModelsResponse<HaveFilmedHomeSex>> getHaveFilmedHomeSexListObservable();

    @GET("/api/Dictionaries/GetKidList")
    Call<ModelsResponse<Kid>> getKidList();

    @GET("/api/Dictionaries/GetKidList")
    Observable<ModelsResponse<Kid>> getKidListObservable();

    @GET("/api/Dictionaries/GetLiveWithList")
    Call<ModelsResponse<LiveWith>> getLiveWithList();

    @GET("/api/Dictionaries/GetLiveWithList")
    Observable<ModelsResponse<LiveWith>> getLiveWithListObservable();

    @GET("/api/Dictionaries/GetLanguageList")
    Call<ModelsResponse<Language>> getLanguageList();

    @GET("/api/Dictionaries/GetLanguageList")
    Observable<ModelsResponse<Language>> getLanguageListObservable();

    @GET("/api/Dictionaries/GetSmokingList")
    Call<ModelsResponse<Smoking>> getSmokingList();

    @GET("/api/Dictionaries/GetSmokingList")
    Observable<ModelsResponse<Smoking>> getSmokingListObservable();

    @GET("/api/Dictionaries/GetTraitList")
    Call<ModelsResponse<Trait>> getTraitList();

    @GET("/api/Dictionaries/GetTraitList")
    Observable<ModelsResponse<Trait>> getTraitListObservable();

    @GET("/api/Dictionaries/GetInterestList")
    Call<ModelsResponse<Interest>> getInterestList();

    @GET("/api/Dictionaries/GetInterestList")
    Observable<ModelsResponse<Interest>> getInterestListObservable();

    @GET("/api/Dictionaries/GetJobList")
    Call<ModelsResponse<Job>> getJobList();

    @GET("/api/Dictionaries/GetJobList")
    Observable<ModelsResponse<Job>> getJobListObservable();

    @GET("/api/Dictionaries/GetBodyTypeList")
    Call<ModelsResponse<BodyType>> getBodyTypeList();

    @GET("/api/Dictionaries/GetBodyTypeList")
    Observable<ModelsResponse<BodyType>> getBodyTypeListObservable();

    @GET("/api/Dictionaries/GetSexList")
    Call<ModelsResponse<Sex>> getSexList();

    @GET("/api/Dictionaries/GetSexList")
    Observable<ModelsResponse<Sex>> getSexListObservable();

    @GET("/api/Dictionaries/GetVirtualSexList")
    Call<ModelsResponse<VirtualSex>> getVirtualSexList();

    @GET("/api/Dictionaries/GetVirtualSexList")
    Observable<ModelsResponse<VirtualSex>> getVirtualSexListObservable();

    @GET("/api/Dictionaries/GetReadyToFirstSexList")
    Call<ModelsResponse<ReadyToFirstSex>> getReadyToFirstSexList();

    @GET("/api/Dictionaries/GetReadyToFirstSexList")
    Observable<ModelsResponse<ReadyToFirstSex>> getReadyToFirstSexListObservable();

    @GET("/api/Dictionaries/GetSexPassionList")
    Call<ModelsResponse<SexPassion>> getSexPassionList();

    @GET("/api/Dictionaries/GetSexPassionList")
    Observable<ModelsResponse<SexPassion>> getSexPassionListObservable();

    @GET("/api/Dictionaries/GetReadyToNewSexHorizonList")
    Call<ModelsResponse<ReadyToNewSexHorizon>> getReadyToNewSexHorizontList();

    @GET("/api/Dictionaries/GetReadyToNewSexHorizonList")
    Observable<ModelsResponse<ReadyToNewSexHorizon>> getReadyToNewSexHorizontListObservable();

    @GET("/api/Dictionaries/GetRelationshipList")
    Call<ModelsResponse<Relationship>> getRelationshipList();

    @GET("/api/Dictionaries/GetRelationshipList")
    Observable<ModelsResponse<Relationship>> getRelationshipListObservable();

    @GET("/api/Dictionaries/GetSexFrequencyList")
    Call<ModelsResponse<SexFrequency>> getSexFrequencyList();

    @GET("/api/Dictionaries/GetSexFrequencyList")
    Observable<ModelsResponse<SexFrequency>> getSexFrequencyListObservable();

    @GET("/api/Dictionaries/GetPrivatePreferenceList")
    Call<ModelsResponse<PrivatePreference>> getPrivatePreferenceList();

    @GET("/api/Dictionaries/GetPrivatePreferenceList")
    Observable<ModelsResponse<PrivatePreference>> getPrivatePreferenceListObservable();

    @GET("/api/Dictionaries/GetServiceList")
    Call<ModelsResponse<Service>> getServiceList();

    @GET("/api/Dictionaries/GetServiceList")
    Observable<ModelsResponse<Service>> getServiceListObservable();

    /**
     * The leading slash resolves this path against the host root. The Observable variant below has
     * no leading slash and resolves relative to the base URL, so the two reach the same endpoint
     * only when the base URL has no path of its own.
     */
    @GET("/api/Profiles/View2")
    Call<ModelSimpleResponse<String>> getPublicProfileInfo(@Query("Id")long id);

    /**
     * nopush is a primitive int and is always sent next to Id. Both View2 methods decode the
     * payload as a String, not as a profile model.
     */
    @GET("api/Profiles/View2")
    Observable<ModelSimpleResponse<String>> getPublicProfileInfoObservable(@Query("Id")long id, @Query("nopush") int nopush);

    /**
     * ViewShort returns a PublicProfileShort; the full view goes through View2 or ViewPrivate.
     */
    @GET("api/Profiles/ViewShort")
    Observable<ModelSimpleResponse<PublicProfileShort>> getPublicProfileInfoShort(@Query("Id")long id);

    @GET("/api/Profiles/ViewPrivate")
    Call<ModelSimpleResponse<PrivateProfile>> getPrivateProfileInfo(@Query("Id")long id);

    @GET("/api/Profiles/ViewPrivate")
    Observable<ModelSimpleResponse<PrivateProfile>> getPrivateProfileInfoObservable(@Query("Id")long id);

    @GET("/api/Profiles/Blocked")
    Call<ModelsResponse<PublicProfile>> getBlockedList();

    @GET("/api/Profiles/Blocked")
    Observable<ModelsResponse<PublicProfile>> getBlockedListObservable();

    /**
     * Four methods share GetGiftList and differ only in the element class the list is decoded
     * into: Gift, Credit or Service. The caller must pair each Type value with the method whose
     * element class matches that reply.
     */
    @GET("/api/Dictionaries/GetGiftList")
    Call<ModelsResponse<Gift>> getGiftList(@Query("Type") long type);

    @GET("/api/Dictionaries/GetGiftList")
    Observable<ModelsResponse<Credit>> getCreditsListObservable(@Query("Type") long type);

    @GET("/api/Dictionaries/GetGiftList")
    Observable<ModelsResponse<Gift>> getGiftListObservable(@Query("Type") long type);

    @GET("/api/Dictionaries/GetGiftList")
    Observable<ModelsResponse<Service>> getServicesListObservable(@Query("Type") long type);

    @GET("/api/Dictionaries/GetStickerGroupList")
    Observable<ModelsResponse<StickerGroup>> getStickerGroupListObservable();

    /**
     * Stickers are fetched per group, with the id taken from the StickerGroup list above.
     */
    @GET("/api/Dictionaries/GetStickerList")
    Observable<ModelsResponse<Sticker>> getStickerListByGroupId(@Query("StickerGroupId") long id);

    /**
     * Unlike the ModelsResponse lists, this reply is a ModelSimpleResponse whose payload is itself
     * a List, so it is unwrapped one level differently.
     */
    @GET("/api/Gifts/List")
    Call<ModelSimpleResponse<List<ActivityLineObject>>> getGifts();

    @GET("/api/Gifts/List")
    Observable<ModelSimpleResponse<List<ActivityLineObject>>> getGiftsObservable();

    /**
     * Chats/List is mapped three times. Here it takes Before and After and decodes
     * ActivityLineChatGroup; at 337 and 680 it takes no parameters and decodes Chat.
     */
    @GET("api/Chats/List")
    Observable<ModelsResponse<ActivityLineChatGroup>> getChatsListObservable(@Query("Before") long before,
                                                                             @Query("After") long after);

    @GET("api/Chats/List")
    Observable<ModelsResponse<Chat>> getChatsListObservable2();

    /**
     * The query name is lowercase page, unlike the capitalised Step used by the search endpoints.
     */
    @GET("api/Chats/ListByPage")
    Observable<ModelsResponse<ChatNewAll>> getChatsListByPage(@Query("page") int page);

    /**
     * Before and After are ints here, while the list endpoints below use long. Callers holding
     * long cursors must narrow them, and any value outside int range is lost.
     */
    @GET("api/Chats/Room")
    Call<ModelsResponse<Chat>> getChatRoom(@Query("WithUserId")long id,
                                          @Query("Before") int before,
                                          @Query("After") int after);

    /**
     * Primitive longs mean Before and After are always sent, so there is no way to omit a bound;
     * callers must pass some value for both.
     */
    @GET("api/Likes/List")
    Call<ModelsResponse<Like>> getAllLikes(@Query("Before") long before,
                                          @Query("After") long after);

    @GET("api/Likes/List")
    Observable<ModelsResponse<Like>> getAllLikesObservable(@Query("Before") long before,
                                          @Query("After") long after);

    @GET("api/Matches/List")
    Call<ModelsResponse<Match>> getAllMatches(@Query("Before") long before,
                                            @Query("After") long after);

    @GET("api/Matches/List")
    Observable<ModelsResponse<Match>> getAllMatchesObservable(@Query("Before") long before,
                                            @Query("After") long after);

    @GET("api/ActivityLine/List")
    Observable<ModelsResponse<ActivityLineGroup>> getActivityLineObservable(@Query("Before") long before,
                                                                            @Query("After") long after);

    /**
     * The fixed needCheckYAMAX=0 is part of the relative URL, and Retrofit appends the declared
     * parameter after it. For example, passing "1" requests
     * api/ActivityLine/Top?needCheckYAMAX=0&isOpenPush106=1; passing null sends only the fixed
     * pair.
     */
    @GET("api/ActivityLine/Top?needCheckYAMAX=0")
    Observable<ModelsResponse<ActivityLineTopItem>> getActivityLineTopObservable(@Query("isOpenPush106") String isOpenPush106);

    /**
     * The page bounds are Strings, so passing null for OlderThanId or NewerThanId omits that
     * bound, which the long-based list methods cannot do.
     */
    @GET("api/Chats/ChatByPage")
    Observable<ModelsResponse<Chat>> getChatRoomObservable(@Query("WithUserId")long id,
                                           @Query("OlderThanId") String before,
                                           @Query("NewerThanId") String after);


    /**
     * Chats/Send is mapped by six methods that each send only their own fields: text here and at
     * 381, multipart at 385 and 389, GiftId at 408 and 412, and StickerId at 416. This variant and
     * sendMessage1 decode a bare Message; the others decode a wrapped Boolean.
     */
    @FormUrlEncoded
    @POST("/api/Chats/Send")
    Call<Message> sendMessage(@Field("ToUserId")long toUserId, @Field("Message")String text);

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    Observable<ModelSimpleResponse<Boolean>> sendMessageTextObservable(@Field("ToUserId")long toUserId, @Field("Message")String text);

    /**
     * Both parts are unnamed in the annotation, so each MultipartBody.Part must be built with its
     * own form name, such as ToUserId and GiftId; otherwise the server sees unnamed parts.
     */
    @Multipart
    @POST("/api/Chats/Send")
    Call<Message> sendMessage1(@Part MultipartBody.Part ToUserId, @Part MultipartBody.Part GiftId);

    /**
     * The recipient id travels as a multipart part next to the audio file, not as a form field,
     * since one request body cannot be both multipart and form-encoded.
     */
    @Multipart
    @POST("/api/Chats/Send")
    Observable<ModelSimpleResponse<Boolean>> sendAudioMessageObservable(@Part MultipartBody.Part ToUserId, @Part MultipartBody.Part AudioFile);

    @GET("api/UserLanguages/List")
    Observable<ModelsResponse<Language>> getLanguagesObservable();

    @FormUrlEncoded
    @POST("api/UserLanguages/Add")
    Observable<ModelSimpleResponse<Boolean>> addLanguageObservable(@Field("LanguageId") long id);

    /**
     * The map version of Add sends whatever fields the caller puts in the map, and null keys or
     * values make Retrofit throw before any request is sent.
     */
    @FormUrlEncoded
    @POST("api/UserLanguages/Add")
    Observable<ModelSimpleResponse<Boolean>> addLanguageObservable2(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/UserLanguages/Delete")
    Observable<ModelSimpleResponse<Boolean>> deleteLanguageObservable(@Field("LanguageId") long id);

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    Call<ModelSimpleResponse<Boolean>> sendGiftFromChat(@Field("ToUserId")long toUserId, @Field("GiftId")long giftId);

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    Observable<ModelSimpleResponse<Boolean>> sendGiftFromChatObservable(@Field("ToUserId")long toUserId, @Field("GiftId") int giftId);

    @FormUrlEncoded
    @POST("/api/Chats/Send")
    Observable<ModelSimpleResponse<Boolean>> sendStickerFromChat(@Field("ToUserId")long toUserId, @Field("StickerId")long toStickerId);

    /**
     * A POST form version of RequestPrivateProfile. Unlike the GET overloads above, it always
     * sends all three fields in the order Level, UserId, GiftId.
     */
    @FormUrlEncoded
    @POST("api/Profiles/RequestPrivateProfile")
    Observable<ModelSimpleResponse<RequestPrivateProfile>> sendRequestWithGift(@Field("Level")long level,
                                                                               @Field("UserId")long userId,
                                                                               @Field("GiftId")int giftId);

    /**
     * Answer is a boxed Integer, so null drops the field from the form while ActivityId and GiftId
     * are always sent. The overload at 432 decodes the same reply as RequestPrivateProfile.
     */
    @FormUrlEncoded
    @POST("api/ActivityLine/ReplyRequest")
    Observable<ModelSimpleResponse<Boolean>> acceptDeclineRequestObservable(@Field("ActivityId")long activityId,
                                                                          @Field("Answer")Integer answer,
                                                                          @Field("GiftId")long giftId);

    @FormUrlEncoded
    @POST("api/ActivityLine/ReplyRequest")
    Observable<ModelSimpleResponse<RequestPrivateProfile>> acceptDeclineRequestObservable2(@Field("ActivityId") long activityId,
                                                                                           @Field("Answer")Integer answer,
                                                                                           @Field("GiftId")long giftId);

    @FormUrlEncoded
    @POST("api/Profiles/SubscribeNotifications")
    Call<ModelSimpleResponse<Boolean>> subscribeNotifications(
            @Field("DeviceToken")String DeviceToken
    );

    /**
     * A null token omits DeviceToken entirely, so the form body goes out empty.
     */
    @FormUrlEncoded
    @POST("api/Profiles/SubscribeNotifications")
    Observable<ModelSimpleResponse<Boolean>> subscribeNotificationsObservable(
            @Field("DeviceToken")String DeviceToken
    );

    /**
     * EveryWhere is sent as the literal true or false.
     */
    @FormUrlEncoded
    @POST("api/Profiles/SignOut")
    Observable<ModelSimpleResponse<Boolean>> logout(
            @Field("EveryWhere")boolean EveryWhere
    );

    /**
     * Aid goes as a query parameter on a GET to Profiles/Update; the form and multipart updates of
     * the same path are POSTs.
     */
    @GET("api/Profiles/Update")
    Observable<ModelSimpleResponse<Boolean>> updateAIDObservable(@Query("Aid")String aid);


    @FormUrlEncoded
    @POST("/api/Profiles/Update")
    Observable<ModelSimpleResponse<Boolean>> updateMyPublicProfileObservable(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/api/Profiles/SetMediaPrimaryPhoto")
    Call<ModelSimpleResponse<Boolean>> setAvatar(@Field("Id")int id);

    @FormUrlEncoded
    @POST("/api/Profiles/SetMediaPrimaryPhoto")
    Observable<ModelSimpleResponse<Boolean>> setAvatarObservable(@Field("Id")int id);

    @FormUrlEncoded
    @POST("/api/Profiles/RemoveMedia")
    Observable<ModelSimpleResponse<Boolean>> deletePhotoObservable(@Field("Id")int id);

    @FormUrlEncoded
    @POST("/api/Profiles/MoveMediaPrivate")
    Observable<ModelSimpleResponse<Boolean>> moveToPrivateObservable(@Field("Id")int userid);

    @FormUrlEncoded
    @POST("/api/Profiles/MoveMediaPublic")
    Observable<ModelSimpleResponse<Boolean>> moveToPublicObservable(@Field("Id")int userid);

    @FormUrlEncoded
    @POST("/api/Services/Enable")
    Observable<ModelSimpleResponse<Boolean>> enableServiceObservable(@Field("ServiceId") int id);

    @FormUrlEncoded
    @POST("/api/Services/Disable")
    Observable<ModelSimpleResponse<Boolean>> disableServiceObservable(@Field("ServiceId") int id);

    @FormUrlEncoded
    @POST("api/Services/Enable")
    Observable<ModelSimpleResponse<Boolean>> setServiceEnabled(@Field("ServiceId") long id);

    /**
     * Settings are written as an arbitrary field map and the reply payload is left as Object. The
     * single-field write at 503 reaches the same path with only TranslateChats.
     */
    @FormUrlEncoded
    @POST("api/UserSettings/Set")
    Observable<ModelSimpleResponse<Object>> saveSettingsObservable(@FieldMap Map<String, Object> params);

    @GET("api/UserSettings/Get")
    Observable<ModelSimpleResponse<Settings>> getSettingsObservable();

    @FormUrlEncoded
    @POST("api/UserSettings/Set")
    Observable<ModelSimpleResponse<Boolean>> enableTranslator(@Field("TranslateChats") boolean TranslateChats);


    /**
     * Only PenisLengthOrBreastSize is sent to UpdatePrivate, so this call carries no other
     * private-profile fields.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/UpdatePrivate")
    Call<ModelSimpleResponse<Boolean>> updatePenisBrestSize(@Field("PenisLengthOrBreastSize")String PenisLengthOrBreastSize);

    @GET("/api/Contacts/List")
    Call<ModelsResponse<UserContact>> getMyContactsList();

    @GET("/api/Contacts/List")
    Observable<ModelsResponse<UserContact>> getMyContactsListObservable();

    @FormUrlEncoded
    @POST("/api/Contacts/Add")
    Call<ModelSimpleResponse<Boolean>> addToContactList(@Field("UserId")long userId);

    @FormUrlEncoded
    @POST("/api/Contacts/Add")
    Observable<ModelSimpleResponse<Boolean>> addToContactListObservable(@Field("UserId")long userId);

    /**
     * Four Likes/Send mappings differ in how IsSuper is encoded and what is decoded. The boolean
     * forms send true or false and the int form at 534 sends the digits, while replies are decoded
     * as Boolean, DataResponse or Match.
     */
    @FormUrlEncoded
    @POST("/api/Likes/Send")
    Call<ModelSimpleResponse<Boolean>> likeOrSuperLikeUser(@Field("ToUserId")long userId, @Field("IsSuper")boolean isSuperLike);

    @FormUrlEncoded
    @POST("/api/Likes/Send")
    Observable<ModelSimpleResponse<DataResponse>> likeOrSuperLikeUserObservable2(@Field("ToUserId")long userId, @Field("IsSuper")boolean isSuperLike);

    @FormUrlEncoded
    @POST("/api/Likes/Send")
    Observable<ModelSimpleResponse<Boolean>> likeOrSuperLikeUserObservable(@Field("ToUserId")long userId, @Field("IsSuper")int isSuperLike);

    @FormUrlEncoded
    @POST("/api/Likes/Send")
    Observable<ModelSimpleResponse<Match>> likeOrSuperLikeUserObservable3(@Field("ToUserId")long userId, @Field("IsSuper")boolean isSuperLike);

    /**
     * Gifts/Send names the gift field Id, whereas the chat gift send names it GiftId.
     */
    @FormUrlEncoded
    @POST("/api/Gifts/Send")
    Call<ModelSimpleResponse<Boolean>> sendGiftToUser(@Field("ToUserId")long userId, @Field("Id")int giftId);

    @FormUrlEncoded
    @POST("/api/Gifts/Send")
    Observable<ModelSimpleResponse<Boolean>> sendGiftToUserObservable(@Field("ToUserId")long userId, @Field("Id")int giftId);

    @FormUrlEncoded
    @POST("/api/Contacts/Remove")
    Call<ModelSimpleResponse<Boolean>> removeFromContactList(@Field("UserContactId")long userContactId);

    /**
     * The Observable form sends UserId in addition to UserContactId, which the Call form above
     * omits.
     */
    @FormUrlEncoded
    @POST("/api/Contacts/Remove")
    Observable<ModelSimpleResponse<Boolean>> removeFromContactListObservable(@Field("UserContactId")long userContactId, @Field("UserId")long UserId);

    @FormUrlEncoded
    @POST("/api/Contacts/Update")
    Call<ModelSimpleResponse<Boolean>> updateNoteOfContact(@Field("UserContactId")long userContactId, @Field("Note") String note);

    @FormUrlEncoded
    @POST("/api/Contacts/Update")
    Observable<ModelSimpleResponse<Boolean>> updateNoteOfContactObservable(@Field("UserContactId")long userContactId, @Field("Note") String note);

    @FormUrlEncoded
    @POST("api/Profiles/Block")
    Call<ModelSimpleResponse<Boolean>> blockUser(@Field("Id")long id);

    @FormUrlEncoded
    @POST("api/Profiles/Block")
    Observable<ModelSimpleResponse<Boolean>> blockUserObservable(@Field("Id")long id);

    @FormUrlEncoded
    @POST("api/Profiles/UnBlock")
    Call<ModelSimpleResponse<Boolean>> unBlockUser(@Field("Id")long id);

    @FormUrlEncoded
    @POST("api/Profiles/UnBlock")
    Observable<ModelSimpleResponse<Boolean>> unBlockUserObservable(@Field("Id")long id);

    @FormUrlEncoded
    @POST("api/Profiles/Report")
    Call<ModelSimpleResponse<Boolean>> complaintForUser(@Field("Id")long id, @Field("Note")String note);

    @FormUrlEncoded
    @POST("api/Profiles/Report")
    Observable<ModelSimpleResponse<Boolean>> complaintForUserObservable(@Field("Id")long id, @Field("Note")String note);


    /**
     * Both Code and lang are Strings, and a null value omits that field.
     */
    @FormUrlEncoded
    @POST("api/Profiles/Confirm")
    Call<ModelSimpleResponse<Boolean>> confirmPhoneOrEmail(@Field("Code")String code, @Field("lang")String lang);

    /**
     * A Completable completes on a 2xx status and discards any body; a non-2xx status signals an
     * HttpException error. Subscribing again repeats the GET.
     */
    @GET("api/Profiles/Delete")
    Completable deleteProfileCompletable();

    @GET("api/Profiles/bvsn")
    Completable setProfileBvsn();


    /**
     * All eight values are sent as query parameters in declaration order. The boxed expMonth and
     * expYear are dropped when null, while the primitive bvsn is always present.
     */
    @GET("/api/Billing/cardinity")
    Observable<ModelBillingResponse<Object>> billingCardinity(@Query("country")String country,
                                                                              @Query("service_id")String service_id,
                                                                              @Query("pan")String pan,
                                                                              @Query("holder")String holder,
                                                                              @Query("exp_month")Integer expMonth,
                                                                              @Query("exp_year")Integer expYear,
                                                                              @Query("cvc")String cvc,
                                                                              @Query("bvsn")int bvsn);

    /**
     * Both parts must carry their own form names, and only completion or error comes back.
     */
    @Multipart
    @POST("/api/Profiles/Verify")
    Completable uploadVerificationImage(@Part MultipartBody.Part image, @Part MultipartBody.Part number);


    /**
     * Latitude and Longitude are boxed Doubles, so a null leaves that parameter out and the
     * request can carry just one coordinate or neither.
     */
    @GET("/api/Profiles/Update")
    Call<Message> updateMyLocation(@Query("Latitude") Double latitude, @Query("Longitude") Double longitude);

    @GET("/api/Profiles/Update")
    Observable<ModelSimpleResponse<Boolean>> updateMyLocationObservable(@Query("Latitude") Double latitude, @Query("Longitude") Double longitude);


    /**
     * A null Long drops Id from the form and sends an empty body.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/MoveMediaPrivate")
    Call<Message> movePhotoToPrivateProfile(@Field("Id") Long id);


    @FormUrlEncoded
    @POST("/api/Profiles/Update")
    Call<Message> updateMyPublicProfile(@FieldMap Map<String, Object> params);

    /**
     * The two ReplyMotivation mappings differ only in WithUserId, which this one omits and the
     * next always sends.
     */
    @FormUrlEncoded
    @POST("api/ActivityLine/ReplyMotivation")
    Observable<ModelSimpleResponse<Boolean>> replyCancelAdWithoutMatch(@Field("AdType")int AdType, @Field("Answer")boolean isAnswerNo);

    @FormUrlEncoded
    @POST("api/ActivityLine/ReplyMotivation")
    Observable<ModelSimpleResponse<Boolean>> replyCancelAdForMatch(@Field("AdType")int AdType, @Field("WithUserId")long WithUserId, @Field("Answer")boolean isAnswerNo);

    @FormUrlEncoded
    @POST("api/Chats/Clean")
    Observable<ModelSimpleResponse<Boolean>> observableCleanChat(@Field("WithUserId")long withUserId);

    /**
     * The payload is a Long.
     */
    @GET("api/Chats/Support")
    Observable<ModelSimpleResponse<Long>> getAdminSupport();

    @FormUrlEncoded
    @POST("api/Chats/Delete")
    Observable<ModelSimpleResponse<Boolean>> deleteChat(@Field("WithUserId")long userId);

    /**
     * System=0 is fixed in the relative URL and the four declared parameters follow it. For
     * example, passing "open", null, 1 and 0 requests
     * api/Stats/Event?System=0&EventName=open&Sex=1&BePayYamax=0, with the null EventArg omitted.
     */
    @GET("api/Stats/Event?System=0")
    Observable<ModelSimpleResponse<Boolean>> statsEvent(
            @Query("EventName")String eventName,
            @Query("EventArg")String eventArg,
            @Query("Sex")int sex,
            @Query("BePayYamax")int bePayYamax
    );


    /**
     * Both fields are boxed, so a null status or service id is omitted from the form instead of
     * being sent as a value.
     */
    @FormUrlEncoded
    @POST("api/Services/Set")
    Observable<ModelSimpleResponse<Boolean>> setProlongateStatusToService(@Field("Autoprolongate") Boolean status, @Field("ServiceId") Long serviceId);

    @GET("/api/ActivityLine/Stats")
    Observable<ModelSimpleResponse<ActivityLineBadges>> getBadges();

    @GET("api/Profiles/EraseData")
    Completable getEraseDataRequest();

    @GET("api/Profiles/UnDelete")
    Completable restoreProfileCompletable();

    /**
     * The UserId query takes the given long as is and the reply is a wrapped Boolean.
     */
    @GET("api/Profiles/IsOnline")
    Observable<ModelSimpleResponse<Boolean>> getIsOnline(@Query("UserId")long yammyId);

    /**
     * lang is a String query parameter, omitted when null.
     */
    @GET("/api/Services/Prices")
    Observable<ModelSimpleResponse<Prices>> getServicesPrices(@Query("lang")String lang);

    @GET("api/Chats/List")
    Observable<ModelsResponse<Chat>> getChatsList();

    /**
     * The reply is decoded as FaceModelsResponse, not the generic ModelsResponse wrapper used by
     * the other search endpoints, so callers unwrap it through that class's own fields.
     */
    @GET("api/HotPage/List")
    Observable<FaceModelsResponse> getHotPageListObservable(@Query("Step")int step);

}
