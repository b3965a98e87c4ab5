/*
 * Builds the server endpoint strings the app calls, by joining a host prefix, the fixed IXXD
 * segment and a script path each time a getter runs. Most getters read the mutable static fields
 * BASE_PHP_URL or WEB_HOST, so those must be assigned before use. A getter called earlier returns
 * a different string that is not updated later. The remaining getters return a fixed host written
 * into the code and ignore these fields. Nothing is cached.
 */
package com.obmerel.worker.utils;

public class ConstantUtils {
	
	/**
	 * Public, mutable static hosts that start out empty; whatever code assigns them at runtime
	 * decides every URL built from them.
	 */
	public static String ITEMFILE_BASEURL = "";
	
	public static String WEB_HOST = "";
	
	/**
	 * Prefix for most interface, payment and community endpoints. While it is still empty, for
	 * example, getWorkLogin returns only "/ixxd/interface/worker_login.php", a path with no host.
	 */
	public static String BASE_PHP_URL = "";
	
	public static String COMMSRV_HOST = "";
	
	/**
	 * No initializer, so it holds null until something assigns it.
	 */
	public static String SIGN ;
	
	/**
	 * Starts at zero; nothing in this class reads it.
	 */
	public static int PORT = 0;

	/**
	 * Path segment placed between the host and the script path in every getter built from
	 * BASE_PHP_URL or WEB_HOST.
	 */
	private static String IXXD = "/ixxd";

	/**
	 * Uses a fixed host and the literal segment rather than BASE_PHP_URL, so assigning the host
	 * fields has no effect on this result.
	 */
	public static String getToken(){
		return 	"http://d.repairhub.example"
				+ "/ixxd/interface/worker_token_verify.php"
					;
	}
	public static String getImageSign() {

		return BASE_PHP_URL + IXXD + "/interface/TencentToken.php";
	}

	public static String getWorkLogin() {

		return BASE_PHP_URL + IXXD + "/interface/worker_login.php";
	}

	public static String getWorkRes() {
		return BASE_PHP_URL + IXXD + "/interface/worker_register.php";
	}

	public static String getWorkCheck() {
		return BASE_PHP_URL + IXXD + "/interface/CheckState.php";
	}

	public static String getWorkSMS() {
		return BASE_PHP_URL + IXXD + "/interface/sendsms.php"; // sendsms
	}

	public static String getWorkSendExam() {
		return BASE_PHP_URL + IXXD + "/interface/worker_update_personal_info.php"; // Send
																					// exam
	}

	public static String getCancelUrl() {
		return BASE_PHP_URL + IXXD + "/interface/worker_cancel_order.php";
	}

	public static String getComplaint() {
		return BASE_PHP_URL + IXXD + "/interface/worker_complaint_order.php";
	}

	public static String getWorkCheckInfo() {
		return BASE_PHP_URL + IXXD + "/interface/worker_get_checkinfo.php"; // CheckInfo
	}

	public static String getWorkCheckState() { 
		return BASE_PHP_URL + IXXD + "/interface/worker_check_state.php"; // CheckState
	}

	public static String getIdeSign() {
		return BASE_PHP_URL + IXXD + "/interface/worker_identifypic_upsign.php";
	}

	public static String getPublicSign() {
		return BASE_PHP_URL + IXXD + "/interface/public_picture_upsign.php";
	}

	public static String getPicUrl() {
		return BASE_PHP_URL + IXXD + "/interface/worker_upload_comonpic.php";
	}

	public static String getWorkMe() {
		return BASE_PHP_URL + IXXD + "/interface/worker_me.php"; // me
	}

	public static String processTeamInvit() {
		return BASE_PHP_URL + IXXD + "/interface/worker_team_procinvit.php";
	}

	public static String getWorkOrder() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_query_orders_ne.php";
	}

	public static String getMoney() {
		return BASE_PHP_URL + IXXD + "/interface/worker_balance_query.php";
	}

	public static String getWorkQueryPriceData() {
		return BASE_PHP_URL + IXXD + "/interface/worker_query_pricedata.php"; // PriceData
	}

	public static String getWorkUpPriceData() {
		return BASE_PHP_URL + IXXD + "/interface/worker_update_pricedata.php"; // up
																				// PriceData
	}
	
	public static String getWorkSendTeamPriceData() {
		return BASE_PHP_URL + IXXD + "/interface/worker_team_sendprice.php"; // send
		// PriceData
	}

	public static String getWorkChangePass() {
		return BASE_PHP_URL + IXXD + "/interface/worker_change_pwd.php";
	}

	public static String getNewAct() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_query_activity.php"; // new activity
	}

	public static String getWithdraw() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_fetch_out.php";
	}

	public static String getFeedback() {
		return BASE_PHP_URL + IXXD + "/interface/uw_feedback.php";
	}

	public static String getChangeWorkerOrderState() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_update_order_state.php";
	}

	public static String getChangeOfflinePayState() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_update_offlinepaydone.php";
	}

	public static String getRobePermission() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_robepermission.php";
	}

	public static String getLDReceiveOrder() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_ld_receiveorder.php";
	}

	public static String getLDDropOrder() {
		return BASE_PHP_URL + IXXD + "/interface/worker_ld_droporder.php";
	}

	public static String getReceiveorder() { 
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_receivemissorder.php";
	}

	public static String getdialmissorder() { 
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_dialmissordernumber.php";
	}
	  
	public static String getChangeMoney() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_set_price.php";
	}
	/**
	 * The WEB_HOST group holds mostly h5 page addresses; teamMgr and getFetchMingxi also use
	 * WEB_HOST, even though their paths are under the interface directory.
	 */
	public static String getCallUs() {
		return WEB_HOST + IXXD
				+ "/h5/worker_contact.php";
	}
	public static String teamMgr() {
		return WEB_HOST + IXXD
				+ "/interface/worker_team_mgr.php";
	}
	public static String getRule() {
		return WEB_HOST + IXXD
				+ "/h5/worker_rule.php";
	}
	
	public static String getOnlineTest() {
		return WEB_HOST + IXXD
				+ "/h5/worker_test.html";
	}
	
	public static String getFetch() {
		return WEB_HOST + IXXD
				+ "/h5/worker_fetch.php";
	}
	
	public static String getFetchMingxi() {
		return WEB_HOST + IXXD
				+ "/interface/worker_query_mingxi.php";
	}

	public static String getProblemWeb() {
		return WEB_HOST + IXXD
				+ "/h5/worker_problem_n.php";
	}

	public static String getAgreement() {
		return WEB_HOST + IXXD
				+ "/h5/worker_agreement.html";
	}
	public static String getAgreementPriv() {
		return WEB_HOST + IXXD
				+ "/h5/w_priv.html";
	}
	public static String getRequestRewardOrders() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_query_buyorder.php";
	}

	public static String getReceiverRewardOrders() {
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_pick_buyorder.php";
	}

	/**
	 * These invite getters end in "?", so callers are expected to append the query string directly
	 * without adding their own separator.
	 */
	public static String getWorkerInvitKey() {

		return "http://t.repairhub.example/ixxd"
				+ "/interface/tui/tuiworker.php?";
	}

	public static String getUserInvitKey() {

		return "http://t.repairhub.example/ixxd"
				+ "/interface/tui/tuiuser.php?";
	}

	public static String getallInvitKey() {

		return "http://t.repairhub.example/ixxd"
				+ "/interface/tui/tuiallne.php?";
	}
	
	/**
	 * The shortest fixed-host invite prefix; like the others it ignores the configurable fields.
	 */
	public static String getTeamUserInvitKey() {

		return "http://t.repairhub.example/t?";
	}

	/**
	 * Recharge endpoints follow BASE_PHP_URL like the interface calls, but sit in separate payment
	 * subdirectories rather than under the interface directory.
	 */
	public static String getAlipayChongZhi() {

		return BASE_PHP_URL + IXXD
				+ "/alipay/alipay_wkchongzhi.php";
	}

	public static String getWxChongZhi() {

		return BASE_PHP_URL + IXXD
				+ "/wkwxpay/api/wkjsapi_chongzhi.php";
	}

	/**
	 * Fixed-host promotion pages, here and in getShareWorkerUrl, which are independent of runtime
	 * configuration.
	 */
	public static String getCityJoinPartner() {

		return "http://t.repairhub.example"
				+ "/ixxd/interface/tui/cityjoin.php";
	}

	public static String getMissorder() {

		return BASE_PHP_URL + IXXD
				+ "/interface/uw_missorder.php";
	}
	public static String getShareWorkerUrl() {

		return "http://t.repairhub.example" + "/ixxd" + "/interface/tui/worker.php";
	}
	//--------------------------------------贴纸---------------------------------------
	public static String getStickerData() {
		// Only this sticker getter follows BASE_PHP_URL; the other three sticker and advert
		// getters below use the fixed host.
		return BASE_PHP_URL + IXXD
				+ "/interface/worker_upget_stickerinfo.php";
	}
	public static String getFreeGetSticker() {
		return "http://t.repairhub.example/ixxd"+ "/interface/tui/tuiworker_freeget_sticker.php";
	}
	public static String getTakePhotoSticker() {
		return "http://t.repairhub.example/ixxd"+ "/interface/tui/tuiworker_up_sticker_photo.php";
	}
	public static String getAdvertPosition() {
		return "http://t.repairhub.example/ixxd"+ "/interface/tui/tuiworker_get_advertinfo.php";
	}
	//---------------------------------------------社区---------------------------------------
	public static String getNewsUpPic() {
		// Community news endpoints all go through BASE_PHP_URL, except getShareNewsUrl, which uses
		// the fixed host.
		return BASE_PHP_URL + IXXD
				+ "/interface/user_upload_newspic.php";
	}
	public static String getNewsCommit() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_commit_news.php";
	}
	public static String getNearbyNews() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_query_news.php";
	}
	public static String getNewsCommitEst() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_est_news.php";
	}
	public static String getNearbyNewsEst() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_query_news_est.php";
	}
	public static String getZanNews() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_zan_news.php";
	}
	public static String getZanNewsEst() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_zan_news_est.php";
	}
	public static String getShareNewsUrl() {
		return "http://t.repairhub.example/ixxd"+ "/interface/tui/shequtoutiao.php";
	}
	public static String getNewsDel() {
		return BASE_PHP_URL + IXXD
				+ "/interface/user_del_news.php";
	}
}
