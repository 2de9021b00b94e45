/*
 * Shared constants in one static holder: a storage folder, HTTP status codes, two server bases,
 * endpoint URLs made by appending a path to one of those bases, broadcast action names, and
 * integer codes for screens, payment terms, roles, review states, prices, services and goods or
 * truck states. Every value is fixed when the class loads. sd_path is the only one that calls into
 * the platform to get it. Callers read the fields directly, so a code means something only when it
 * is compared against the same constant elsewhere. Many int groups reuse the same small numbers,
 * so the constant's name is what tells them apart.
 */
package nick.common;

import android.os.Environment;

/**
 * Every member is public static final, so the class holds no instance state. Compile-time-constant
 * Strings and ints are copied into each class that reads them, so changing one means rebuilding
 * its users.
 */
public class ConfigInfo {
	//*******************************************************************************************************************************************
	//常量
	public static final String sd_path = Environment.getExternalStorageDirectory() + "/dlkj/yhg/";
	public static final String PhotoName_load = "load.jpg";
	
	
	public static final int Code_wait_time = 60;
	public static final String platform_user_name = "guest";
	public static final String platform_user_pwd = "<PLATFORM_USER_PASSWORD>";
	
	//*********** web_config ***************************************************************************************************************
	public static final int webStatus_ok = 200;
	/**
	 * Error status codes kept next to webStatus_ok, so response handling can compare against a
	 * name rather than a bare number.
	 */
	public static final int webStatus_500 = 500;
	public static final int webStatus_501 = 501;
	public static final int webStatus_504 = 504;
	public static final int webStatus_555 = 555;
	
	/**
	 * Base for the REST-style endpoints. Every method_* URL starts with this or web_pdc_url, and
	 * the trailing slash lets the appended paths omit a leading one.
	 */
	public static final String web_rest_url = "http://www.freight-platform.example:8081/danger-restful/rest/";
	public static final String web_pdc_url = "http://www.freight-platform.example:8085/danger-sp-produce/pdc/";
	public static final String web_userAgreement_url = "http://www.freight-platform.example:8080/danger-manager-web/contract/show?num=1001";
	public static final String web_appShare_url = "http://www.freight-platform.example:8080/danger-manager-web/version/queryDownloadUrl";
	
	/**
	 * Holds the same text as web_pdc_url but is a separate constant, so editing one does not
	 * change the other. No method_* URL here is built from it.
	 */
	public static final String web_sso_url = "http://www.freight-platform.example:8085/danger-sp-produce/pdc/"; 
	
	//*********** web_method ***************************************************************************************************************
	public final static String method_sendAuthCodeForPdc  = web_pdc_url + "sp/sendAuthCodeForPdc";
	/**
	 * Each endpoint is a base constant joined to a literal, so the whole URL is fixed at compile
	 * time; for example method_register is web_pdc_url followed by user/register.
	 */
	public final static String method_register  = web_pdc_url + "user/register";
	public final static String method_queryPdcUserName  = web_pdc_url + "sp/queryPdcUserName";
	public final static String method_pdcLogin = web_pdc_url + "sp/pdcLogin";
	public final static String method_modifyPwdForPdc = web_pdc_url + "sp/modifyPwdForPdc";

	public final static String method_userinfo  = web_pdc_url + "user/queryUserById";
	
	public final static String method_steamPotPlace  = web_pdc_url + "common/steamPotPlace";
	/**
	 * A URL ending in a slash, like this one, is a prefix: a further path segment is appended to
	 * it before use.
	 */
	public final static String method_userUpgradeinfo  = web_pdc_url + "user/upgradeinfo/";
	public final static String method_queryUserIdenti  = web_pdc_url + "user/queryUserIdenti/";
	/**
	 * One of four endpoints on web_rest_url rather than web_pdc_url, together with cargoType,
	 * carType and upload below.
	 */
	public final static String method_provinceAndCity = web_rest_url + "common/provinceAndCity";
	public final static String method_cargoType = web_rest_url + "sys/cargoType";
	public final static String method_carType = web_rest_url + "sys/carType";
	public final static String method_upload = web_rest_url + "file/upload";
	public final static String method_companyUpgrade = web_pdc_url + "company/upgrade/";
	public final static String method_checkAuthCode  = web_pdc_url + "user/checkAuthCode";
	public final static String method_sendAuthCode  = web_pdc_url + "user/sendAuthCode";
	/*车辆管理*/ 
	public final static String method_getTrucks  = web_pdc_url + "cars/queryCarsListForApp";
	public final static String method_addTruck  = web_pdc_url + "cars/saveCars";
	public final static String method_queryCars  = web_pdc_url + "cars/queryCars/";
	public final static String method_carsListForPublish  = web_pdc_url + "cars/carsListForPublish/";
	public final static String method_carCounts =  web_pdc_url + "cars/carCounts/";
	public final static String method_deleteCars =   web_pdc_url + "cars/deleteCars/";
	public final static String method_updateCars  = web_pdc_url + "cars/updateCars";
	/*车管理*/
	public final static String method_carsourceSave  = web_pdc_url + "carsource/save";
	public final static String method_carsourceRepeal  = web_pdc_url + "carsource/repeal/";
	public final static String method_carsourceDel  = web_pdc_url + "carsource/del/";
	public final static String method_getTruckSource  = web_pdc_url + "carsource/getAll";
	public final static String method_getMyCarSourceList = web_pdc_url + "carsource/getMyCarSourceList";
	/**
	 * These two goods-named constants point under the carsource path, and the truck-named pair
	 * below points under autopickcargo, so check the path rather than the name when picking one.
	 */
	public final static String method_getAutoGoodsSourceList = web_pdc_url + "carsource/getSimpleCargoSourceList";
	public final static String method_getAutoGoodsSourceListdesc = web_pdc_url + "carsource/getAutoCarSourceList";
	public final static String method_getAutoTruckSourceList = web_pdc_url + "autopickcargo/list";
	public final static String method_getAutoTruckSourceListdesc = web_pdc_url + "autopickcargo/cargolist"; 
	public final static String method_addAutoTruckSourceLine = web_pdc_url + "autopickcargo/save";
	/**
	 * Saving a line posts to a complete URL, while deleting uses a slash-ended prefix that takes a
	 * path segment.
	 */
	public final static String method_delAutoTruckSourceLine = web_pdc_url + "autopickcargo/del/";
	
	
	/*货源发布*/
	public final static String method_goodsSourceSave  = web_pdc_url + "cargosource/save";
	/**
	 * Undo and delete for goods sources are slash-ended prefixes, while save above is a complete
	 * URL.
	 */
	public final static String method_goodsSourceRepeal  = web_pdc_url + "cargosource/undo/";
	public final static String method_goodsSourceDel  = web_pdc_url + "cargosource/del/";
   /*货源管理*/ 
	public final static String method_getGoodsSource  = web_pdc_url + "cargosource/hall";
	public final static String method_getMyGoodsSourceList = web_pdc_url + "cargosource/list";

	public final static String method_ad5 = web_pdc_url + "ad5/getAll";
	public final static String method_pricedGoodsList = web_pdc_url + "quote/list";
	public final static String method_isQuote = web_pdc_url + "quote/isquote";
	public final static String method_priceSave = web_pdc_url + "quote/save";
	public final static String method_getPricedPeople = web_pdc_url + "quote/operator";
	public final static String method_selectBiddingCargoSourceCreateOrder = web_pdc_url + "cargosource/selectBiddingCargoSourceCreateOrder";

	/*物流申请*/
	public final static String method_toTeam  = web_pdc_url + "company/promotion";  //邀请成为车队
	public final static String method_versionLatest  = web_pdc_url + "version/latest/android";
	/**
	 * Three unfinished-order count prefixes. The car and cargo variants share one path and differ
	 * only in the last segment, and all three end in a slash for an appended segment.
	 */
	public final static String method_getOrderNumTruck = web_pdc_url + "order/getUndoneOrderCounts/car/";
	public final static String method_getOrderNumGoods = web_pdc_url + "order/getUndoneOrderCounts/cargo/";
	public final static String method_getOrderNumCompany = web_pdc_url + "order/getUndoneOrderCountsForCompany/";
	public final static String method_payOrder = web_pdc_url + "order/pay";
	public final static String method_orderCreate = web_pdc_url + "order/create";
	public final static String method_confirmOrder = web_pdc_url + "order/confirm";
	public final static String method_cancelOrder = web_pdc_url + "order/cancel";

	/**
	 * Order list prefixes split the same way as the count endpoints, by car or cargo in the final
	 * segment.
	 */
	public final static String method_getTruckOrderList = web_pdc_url + "order/getOrders/car/";
	public final static String method_getGoodsOrderList = web_pdc_url + "order/getOrders/cargo/";

	public final static String method_mycompanyList = web_pdc_url + "mycompany/getAll";
	public final static String method_mycompanyDel = web_pdc_url + "mycompany/del";
	public final static String method_mycompanySave = web_pdc_url + "mycompany/save";

	public final static String method_flagsInfo = web_pdc_url + "cacheplace/data";	
	/*我的信息*/
	public final static String method_getIdenti = web_pdc_url + "user/getIdenti";
	public final static String method_identi = web_pdc_url + "user/identi";
	
	/*公司管理*/
	public final static String method_getManagers = web_pdc_url + "companyAdmin/getAll/";
	public final static String method_addManager = web_pdc_url + "companyAdmin/save";
	public final static String method_delManagers = web_pdc_url + "companyAdmin/delete/";
	/*司机管理*/
	public final static String method_getDrivers = web_pdc_url + "driver/list";
	public final static String method_addDriver = web_pdc_url + "driver/addDriver";
	public final static String method_delDriver = web_pdc_url + "driver/del/";
	/*货物维护*/
	public final static String method_getGoodsNames = web_pdc_url + "mycargo/getAll";
	public final static String method_mycargoSave = web_pdc_url + "mycargo/save";
	public final static String method_delGoodsName = web_pdc_url + "mycargo/del";
	
	/*订单管理-----------------------------------*/
	public final static String method_getOrdersList = web_pdc_url + "orders/getAll";
	/**
	 * The orders/ group here is a different path from the order/ group above, though both use the
	 * same base, so choose by the path segment.
	 */
	public final static String method_finishOrder = web_pdc_url + "orders/finishOrder";
	public final static String method_goodsLoad = web_pdc_url + "orders/loadGods";
	public final static String method_getAllDoneOrders = web_pdc_url + "orders/getAllDoneOrders";
	public final static String method_ordersDoCancel = web_pdc_url + "orders/pdcCancelOrder";
	public final static String method_editOrder = web_pdc_url + "orders/pdcModifyOrder";
	
	
	/*消息管理*/
	public final static String method_getSysMsg = web_pdc_url + "sysmsg/getSysMsg";
	public final static String method_getSysMsgList = web_pdc_url + "sysmsg/getSysMsgList";
	public final static String method_getUserMsgList = web_pdc_url + "sysmsg/getUserMsgList";
	public final static String method_getDetaileMsgList = web_pdc_url + "sysmsg/getDetaileMsgList";
	public final static String method_sysmsgSave = web_pdc_url + "sysmsg/save";
	
	/*意见反馈*/
	public final static String method_feedback = web_pdc_url + "common/feedback";
	 
	/*新版订单发布*/
	public final static String method_queryCargoSourceList = web_pdc_url + "cargosource/queryCargoSourceList";					//货源列表
	public final static String method_queryCargoSourceDetail = web_pdc_url + "cargosource/queryCargoSourceDetail";				//货源详情
	public final static String method_queryQuoteRecordList = web_pdc_url + "cargosource/queryQuoteRecordList";					//报价记录
	public final static String method_updateQuoteRecord = web_pdc_url + "cargosource/updateQuoteRecord";						//更改报价呢记录
	public final static String method_queryHistoryList = web_pdc_url + "cargosource/queryHistoryList"; 							//历史数据
	
	//用户权限
	public final static String method_queryTranCompanyList = web_pdc_url + "spPdcTran/queryTranCompanyList";					//企业列表
	public final static String method_queryAdminList = web_pdc_url + "user/queryAdminList";										//管理员列表
	public final static String method_addPdcAdmin = web_pdc_url + "user/addPdcAdmin";											//新增管理员/修改管理员
	public final static String method_deleteAdmin = web_pdc_url + "user/deleteAdmin";											//删除管理员

	public final static String method_querySubsidiaryCompanyList = web_pdc_url + "user/querySubsidiaryCompanyList";				//下级公司列表

	//消息提醒
	public final static String method_querySysMsgList = web_pdc_url + "message/querySysMsgList";
	/**
	 * Resolves to exactly the same URL as method_sendAuthCode, so both names reach one endpoint.
	 */
	public final static String method_sendManagerAuthCode  = web_pdc_url + "user/sendAuthCode";
	//签收 结算
	public final static String method_signOrder = web_pdc_url+"order/sign";
	public final static String method_saveOrderComment  = web_pdc_url + "comment/saveOrderComment";
	
	
	//**************** intent_requestCode ***********************************************************************************
	public static final String Broadcast_TrottingHorseLamp = "com.dorratra.hybsc.broadcast.TrottingHorseLamp";
	public static final String Broadcast_SystemMessage = "com.dorratra.hybsc.broadcast.SystemMessage";
	/**
	 * Codes for routing to a screen. Values 1 to 9 are distinct within this group, so a caller can
	 * switch on them, but they overlap other int groups below.
	 */
	public static final int GuideTo_TransactionDetailListActivity	= 0x00000001;//交易明细
	public static final int GuideTo_HistoryBiddingListActivity    	= 0x00000002;//交易历史 竞价大厅
	public static final int GuideTo_HistoryDirectionalListActivity  = 0x00000003;//交易历史 定向大厅
	public static final int GuideTo_MessageListActivity  	        = 0x00000004;//企业消息
	public static final int GuideTo_PublishDirectionalListActivity  = 0x00000005;//发布历史 定向
	public static final int GuideTo_MyActivity  = 0x00000006;//入口  企业&货主
	public static final int GuideTo_PublishBiddingListActivity  = 0x00000007;//发布历史 竞价
	public static final int GuideTo_OrderListActivity = 0x00000008;//订单管理
	public static final int GuideTo_StoreOrderListActivity = 0x00000009;//订单管理(货主)
	
	
	//常量
	public static final int PayType_week   = 0x00000001;//周结
	/**
	 * Payment term codes 1 to 4; 0 is not assigned in this group.
	 */
	public static final int PayType_month   = 0x00000002;//月结
	public static final int PayType_unload   = 0x00000003;//卸货时结
	public static final int PayType_other   = 0x00000004;//其它
	
	/**
	 * Bidding selection flag: 1 selected, 0 not selected.
	 */
	public static final int Status_bidding_selected = 0x00000001;
	public static final int Status_bidding_selected_no = 0x00000000;
	
	/**
	 * Manager role codes start at 0, unlike UserType, so 0 here is a valid role: the person in
	 * charge.
	 */
	public static final int managerType_fuzeren = 0x00000000;//负责人
	public static final int managerType_gaoceng = 0x00000001;//调度员
	public static final int managerType_wuliu = 0x00000002;//物流管理员
	public static final int managerType_cangku = 0x00000003;//仓库
	
	
	/**
	 * Truck review states 0, 1 and 2. User_checkStatus below reuses the same three numbers for
	 * user review.
	 */
	public static final int Truck_checkStatus_no = 0x00000000;  //车辆流程 验证失败
	public static final int Truck_checkStatus_yes = 0x00000001;  //车辆流程
	public static final int Truck_checkStatus_to = 0x00000002;  //车辆流程
	
	/**
	 * Freight state codes 1 to 3: idle, in transport, other.
	 */
	public static final int freightType_unload = 0x00000001;//空闲
	public static final int freightType_load = 0x00000002;//运输
	public static final int freightType_other = 0x00000003;//其他
	
	
	/**
	 * opType_add's value is "insert", not "add", so compare against the constant rather than a
	 * word taken from its name.
	 */
	public final static String opType_add = "insert";//增加
	public final static String opType_copy = "copy";
	public final static String opType_modify = "modify";
	public final static String opType_show = "show";
	
	/**
	 * User kinds numbered 1 to 7. The admin kinds 6 and 7 are separate from the company and team
	 * kinds 1 and 2, so testing for 1 alone does not include company admins.
	 */
	public final static int UserType_company = 0x00000001;
	public final static int UserType_team = 0x00000002;
	public final static int UserType_truck = 0x00000003;
	public final static int UserType_goods = 0x00000004;
	public final static int UserType_driver = 0x00000005;
	public final static int UserType_company_admin = 0x00000006;
	public final static int UserType_team_admin = 0x00000007;
	
	public final static int User_checkStatus_no = 0x00000000;
	public final static int User_checkStatus_yes = 0x00000001;
	public final static int User_checkStatus_to = 0x00000002;
	/**
	 * This negated hex literal equals -1, a fourth state outside the 0 to 2 range of the other
	 * user check states.
	 */
	public final static int User_checkStatus_blank = -0x00000001;
	
	public static final int PriceType_ton            = 0x00000001;
	public static final int PriceType_all            = 0x00000002;
	/**
	 * Service category codes 1 to 5 reuse the same numbers as the price and user type groups, so
	 * only the constant name distinguishes them.
	 */
	public static final int Service_type_bank       = 0x00000001;
	public static final int Service_type_drugstore   = 0x00000002;
	public static final int Service_type_gasStation   = 0x00000003;
	public static final int Service_type_hotel   = 0x00000004;
	public static final int Service_type_garage   = 0x00000005;
	/**
	 * Repeal flag for truck sources: 0 not repealed, 1 repealed.
	 */
	public static final int State_truckSource_Repeal_false  = 0x00000000;
	public static final int State_truckSource_Repeal_true  = 0x00000001;
	
	/**
	 * Goods info states 0 to 2: 0 no quote yet, 1 awaiting shipment, 2 finished, as the trailing
	 * notes say.
	 */
	public final static int GoodsInfo_status_no = 0x00000000; //未报价
	public final static int GoodsInfo_status_to = 0x00000001; //待发货
	public final static int GoodsInfo_status_ok = 0x00000002; //已结束
			
}
