/*
 * Declares the service's endpoints for Retrofit: each method names a path below the base URL and
 * maps its parameters to form fields, and ApiClient.create() supplies the implementation whose
 * Call objects the screens enqueue or execute. Every method except contact, login and forgot sends
 * the session token as the "token" field. Several methods post to the same "operators" path and
 * differ only in the reply class that Gson fills, so the "type" sent with each has to match the
 * shape that class reads.
 */
package com.misalix.ezytm.money;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Calls of the web service, each a form-encoded POST below the base URL that ApiClient builds.
 */
public interface ApiInterface {

    /**
     * Neither form-encoded nor given fields, so the POST carries no body values and no session
     * token.
     */
    @POST("contact")
    Call<CompanyResponse> contact_callback();

    /**
     * Login and forgot are the only form-encoded calls without a token field, so they can run
     * before a session exists.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> logincallback(@Field("mobile") String mobile, @Field("password") String password);

    @FormUrlEncoded
    @POST("forgot")
    Call<StatusResponse> forgot_callback(@Field("mobile") String mobile);

    /**
     * Sends only the token; the reply's balance is what the screens show and reload.
     */
    @FormUrlEncoded
    @POST("profile")
    Call<ProfileResponse> profileCallback(@Field("token") String token);

    @FormUrlEncoded
    @POST("changepassword")
    Call<StatusResponse> changePassword_callback(@Field("token") String token, @Field("password") String newPassword);

    /**
     * This and the next six methods share the "operators" path; only the "type" value and the
     * reply class tell them apart.
     */
    @FormUrlEncoded
    @POST("operators")
    Call<OperatorRechargeResponse> prepaidspinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<OperatorPlanResponse> postpaid_spinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<BaseOperatorCode> dthspinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<BaseOperator> datacardspinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<OperatorListResponse> electric_spinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<LandlineOperatorResponse> landline_spinner_callback(@Field("token") String token, @Field("type") String type);

    @FormUrlEncoded
    @POST("operators")
    Call<OperatorResponse> insurance_spinner_callback(@Field("token") String token, @Field("type") String type);

    /**
     * Every value goes as text, so the amount is passed on exactly as given, e.g. "150" stays
     * "150" with no parsing here.
     */
    @FormUrlEncoded
    @POST("recharge")
    Call<RechargeResponse> prepaid_recharge_callback(@Field("token") String token, @Field("opcode") String opcode,
                                                   @Field("amount") String amount, @Field("number") String number,
                                                   @Field("medium") String medium);

    /**
     * The three history calls take just the token and differ in path and reply class.
     */
    @FormUrlEncoded
    @POST("rechargehistory")
    Call<RechargeReportResponse> recharge_history_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("transactionhistory")
    Call<ReportListResponse> transaction_history_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("moneytransferhistory")
    Call<ReportResponse> money_transaction_history_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("members")
    Call<MemberListResponse> viewMember_callback(@Field("token") String token);

    /**
     * The password is sent in whatever form the caller passes it; trimming, if any, happens before
     * this call.
     */
    @FormUrlEncoded
    @POST("addmember")
    Call<StatusResponse> addMember_callback(@Field("token") String token, @Field("name") String name,
                                             @Field("mobile") String mobile, @Field("email") String email,
                                             @Field("password") String password);

    /**
     * Topup and pullout take the same three fields and differ only in path.
     */
    @FormUrlEncoded
    @POST("topup")
    Call<StatusResponse> top_up_callback(@Field("token") String token, @Field("agent_id") String agentId, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("pullout")
    Call<StatusResponse> pul_out_callback(@Field("token") String token, @Field("agent_id") String agentId, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("creditlist")
    Call<BaseStatement> credit_list_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("debitlist")
    Call<BaseCreditItem> debit_list_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("fundlist")
    Call<FundListResponse> fund_list_callback(@Field("token") String token);

    @FormUrlEncoded
    @POST("banklist")
    Call<BankListResponse> banklist_spinner_callback(@Field("token") String token, @Field("type") String type);

    /**
     * bankId is the only int field; Retrofit turns it into its decimal text, so 12 is sent as
     * "12".
     */
    @FormUrlEncoded
    @POST("walletrequest")
    Call<StatusResponse> wallet_reqSubmit_callback(@Field("token") String token, @Field("member_type") String memberType,
                                                    @Field("amount") String amount, @Field("payment_mode") String paymentMode,
                                                    @Field("bank_id") int bankId, @Field("reference") String reference);

    @FormUrlEncoded
    @POST("walletrequesttome")
    Call<WalletRequestListResponse> wallet_req_me_callback(@Field("token") String token);

    /**
     * Acts on one wallet request named by request_id; the accepted action values are decided by
     * the service.
     */
    @FormUrlEncoded
    @POST("walletaction")
    Call<StatusResponse> wallet_callback(@Field("token") String token, @Field("request_id") String requestId, @Field("action") String action);

    /**
     * The four values map one to one onto the form fields of addbeneficiary.
     */
    @FormUrlEncoded
    @POST("addbeneficiary")
    Call<StatusResponse> add_beneficiary_callback(@Field("token") String token, @Field("name") String name,
                                                   @Field("account") String account, @Field("ifsc") String ifsc);
}
