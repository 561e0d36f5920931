package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.api.data.APICloudSyncData;
import com.zalberio.completetrainerapps.api.data.APICloudSyncStatus;
import com.zalberio.completetrainerapps.api.data.APICloudSyncUid;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleUser;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server API. Every call is a form POST; the answer is an Envelope whose status is 0 on
 * success. Calls made for a signed-in user carry its uid and secret.
 */
public interface API {

    /**
     * Answer of every call: status 0 means success, any other value is an error code, and data
     * holds the result.
     */
    class Envelope<T> {
        public int status;
        public String message;
        public T data;
    }

    // Account

    @FormUrlEncoded
    @POST("user/request-email-code")
    Call<Envelope<Object>> requestEmailCode(@Field("email") String email);

    @FormUrlEncoded
    @POST("user/sign-in-with-code")
    Call<Envelope<APIUser>> signInWithCode(@FieldMap Map<String, String> data);

    /**
     * Signs in with an account of another service (googleId, appleId or facebookId and the
     * matching name). Status 1101 means no account uses that id yet.
     */
    @FormUrlEncoded
    @POST("user/sign-in-external")
    Call<Envelope<APIUser>> signInWithExternalId(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("user/create")
    Call<Envelope<APIUser>> createAccountFields(@FieldMap Map<String, String> data);

    @FormUrlEncoded
    @POST("user/update")
    Call<Envelope<APIUser>> updateAccountFields(@FieldMap Map<String, String> data,
                                                @Field("uid") int uid, @Field("secret") String secret);

    /** The account form's fields; a field without a value (an e-mail not asked for) is left out. */
    default Call<Envelope<APIUser>> createAccount(Map<String, String> data) {
        data.values().removeIf(java.util.Objects::isNull);
        return createAccountFields(data);
    }

    default Call<Envelope<APIUser>> updateAccount(Map<String, String> data, int uid, String secret) {
        data.values().removeIf(java.util.Objects::isNull);
        return updateAccountFields(data, uid, secret);
    }

    @FormUrlEncoded
    @POST("user/get")
    Call<Envelope<APIUser>> getUser(@Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("user/sign-out")
    Call<Envelope<Object>> signOut(@Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("user/delete")
    Call<Envelope<Object>> deleteAccount(@Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("user/leave-school")
    Call<Envelope<APIUser>> leaveSchool(@Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("user/set-leaderboards")
    Call<Envelope<Object>> setLeaderboards(@Field("uid") int uid, @Field("secret") String secret,
                                           @Field("enabled") int enabled);

    /**
     * A leaderboard of the app, named by a path of four nodes and a scoring version (node0 5 is the
     * arcade, node1 the arcade drill number, 0 for the total of all arcade drills): the users'
     * best scores, best first, of users whose leaderboards are on. A signed-in user's score is
     * recorded first (the best one is kept); uid 0 only reads.
     */
    @FormUrlEncoded
    @POST("leaderboards/get")
    Call<Envelope<List<CustomProgramSimpleScore>>> getLeaderboard(@Field("node0") int node0, @Field("node1") int node1,
                                                                 @Field("node2") int node2, @Field("node3") int node3,
                                                                 @Field("scoringVersion") int scoringVersion,
                                                                 @Field("score") int score,
                                                                 @Field("uid") int uid, @Field("secret") String secret);

    // Custom programs

    @FormUrlEncoded
    @POST("programs/list")
    Call<Envelope<List<CustomProgram>>> getCustomPrograms(@Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("programs/get")
    Call<Envelope<CustomProgram>> requestProgram(@Field("program") String programUid,
                                                 @Field("uid") int uid, @Field("secret") String secret);

    /**
     * Stores the program (JSON) when its version is newer than the server's, and answers the
     * stored program, with its share code.
     */
    @FormUrlEncoded
    @POST("programs/save")
    Call<Envelope<CustomProgram>> saveCustomProgram(@Field("program") String programJson,
                                                    @Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("programs/delete")
    Call<Envelope<Object>> deleteCustomProgram(@Field("program") String programUid,
                                               @Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("programs/join")
    Call<Envelope<Object>> joinCustomProgram(@Field("shareUID") String shareUid,
                                             @Field("uid") int uid, @Field("secret") String secret,
                                             @Field("fullVersion") int fullVersion);

    @FormUrlEncoded
    @POST("programs/users")
    Call<Envelope<List<CustomProgramSimpleUser>>> getCustomProgramUsers(@Field("program") String programUid,
                                                                       @Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("programs/remove-users")
    Call<Envelope<Object>> removeCustomProgramUsers(@Field("users") List<String> userUids,
                                                    @Field("program") String programUid,
                                                    @Field("uid") int uid, @Field("secret") String secret);

    /**
     * Uploads a program image (data in ByteEncoding) and answers the uid of the stored image.
     */
    @FormUrlEncoded
    @POST("programs/upload-image")
    Call<Envelope<String>> uploadImage(@Field("imageData") String imageData,
                                       @Field("uid") int uid, @Field("secret") String secret);

    /**
     * Stores the user's scores of a program (a CustomProgramScores as JSON, with the reset id the
     * scores were made after).
     */
    @FormUrlEncoded
    @POST("programs/save-scores")
    Call<Envelope<Object>> saveCustomProgramScores(@Field("program") String programUid,
                                                   @Field("scores") String scoresJson,
                                                   @Field("resetId") long resetId,
                                                   @Field("uid") int uid, @Field("secret") String secret);

    /**
     * The leaderboard of a program, or of one of its chapters or drills (chapter and drill may be
     * null): every member's total score and stars on those drills, best first.
     */
    @FormUrlEncoded
    @POST("programs/leaderboard")
    Call<Envelope<List<CustomProgramSimpleScore>>> getCustomProgramLeaderboard(@Field("program") String programUid,
                                                                              @Field("chapter") String chapterUid,
                                                                              @Field("drill") String drillUid,
                                                                              @Field("uid") int uid, @Field("secret") String secret);

    @FormUrlEncoded
    @POST("programs/user-scores")
    Call<Envelope<Map<String, CustomProgramDrillScore>>> getCustomProgramUserScores(@Field("program") String programUid,
                                                                                   @Field("user") int userUid,
                                                                                   @Field("uid") int uid, @Field("secret") String secret);

    // Cloud sync

    @FormUrlEncoded
    @POST("cloudsync/status")
    Call<Envelope<APICloudSyncStatus>> getCloudSyncStatus(@Field("uid") int uid, @Field("secret") String secret,
                                                          @Field("device") String deviceId);

    @FormUrlEncoded
    @POST("cloudsync/data")
    Call<Envelope<List<APICloudSyncData>>> getCloudSyncData(@Field("uid") int uid, @Field("secret") String secret,
                                                            @Field("syncId") long syncId, @Field("slots") String slots);

    /**
     * Stores a slot and answers its new uid. Status 1203 means the server holds data this device
     * has not acknowledged yet (it must download and merge first), and the upload was refused.
     */
    @FormUrlEncoded
    @POST("cloudsync/upload")
    Call<Envelope<APICloudSyncUid>> uploadCloudSyncData(@Field("uid") int uid, @Field("secret") String secret,
                                                        @Field("device") String deviceId,
                                                        @Field("slot") int slot, @Field("data") String data,
                                                        @Field("checksum") long checksum);

    @FormUrlEncoded
    @POST("cloudsync/acknowledge")
    Call<Envelope<Object>> acknowledgeCloudSync(@Field("uid") int uid, @Field("secret") String secret,
                                                @Field("syncId") long syncId, @Field("device") String deviceId,
                                                @Field("deviceName") String deviceName);
}
