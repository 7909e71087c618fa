package jalnevia.activity.http;

/**
 * Every request and event the app handles. The own API's procedures keep their server names; the
 * PROC_ and EVENT_ entries are outside requests and app events. ordinal() travels in Message.what.
 */
public enum Procedure {
    ie_NewApp_GetCustomerIDByCode4,
    ie_NewApp_OrderPushList2,
    ie_NewApp_OrderListGet2,
    ie_NewApp_OrderListGet3,
    ie_NewApp_OrderEvaluateSet2,
    ie_NewApp_Mileage_Get,
    ie_NewApp_MileageListGet,
    ie_NewApp_MileageOutListGet,
    ie_NewApp_MileageOutSet,
    ie_NewApp_Customer_Edit,
    ie_NewApp_SetCustomerName,
    ie_NewApp_GetCardInfo,
    ie_NewApp_CostAddEdit4,
    ie_NewApp_GetLocation,
    ie_NewApp_GetOrderFee,
    ie_NewApp_OrderInsert,
    ie_NewApp_NoticeListGet,
    ie_NewApp_RecommendSet,

    PROC_LOCATION_SEARCH_ADDRESS,
    PROC_LOCATION_SEARCH_KEYWORD,
    PROC_LOCATION_SEARCH_DAUM_CAMERA,
    PROC_LOCATION_UPDATE,

    EVENT_PUSH
}
