/*
 * Holds the server path segments and page names used to build request and page addresses, as
 * string constants with a leading slash. The three static helpers turn a page name into a full
 * address: each passes its constant to StaticHolder's urlWrapper and then appends the current game
 * id as a "game" query parameter. The constants carry no host, so whatever joins them to a base
 * address owns that part.
 */
package net.selvobex.lk.vena.funds.config_holder;

public class LKPath {

    /**
     * API and API_NEW are two alternative prefixes; which one a request uses is decided where the
     * paths are joined, not here.
     */
    public static final String API = "/api";
    public static final String API_NEW = "/apiNew";
    public static final String AUTH = "/auth";
    public static final String AUTHORIZE = "/authorize";
    public static final String TOKEN = "/token";
    public static final String ACCESS = "/access";
    public static final String USER_DELETE = "/userDelete";
    public static final String LOGIN = "/login";
    public static final String LOGIN_THIRD = "/loginthird";
    public static final String BIND = "/bind";
    /**
     * MOBILE_BIND has the same value as BIND, so both names produce an identical path.
     */
    public static final String MOBILE_BIND = "/bind";
    /**
     * CONVERSION already ends with "?", so any text appended to it is read as the query string.
     * CONVERSION_HTML is the page form of the same name and has no separator.
     */
    public static final String CONVERSION = "/conversion?";
    public static final String CONVERSION_HTML = "/conversion.html";
    public static final String SMS = "/sms";
    public static final String MOBILE = "/mobile";
    public static final String register = "/register";
    public static final String RESETS = "/resets";
    public static final String EDIT_PWD = "/editPwd";
    public static final String EDIT_PWD_INFO = "/editPwdInfo";
    public static final String POLICY = "/policy.html";
    public static final String PAYING_TO_ORDER = "/pay";

    public static final String CARD = "/card";
    public static final String GIFT = "/gift";
    public static final String VOUCHERS_LIST = "/vouchersList";
    public static final String ACCOUNT_LIST = "/accountList";
    /** 注册协议*/
    public static final String REGISTER_PROTOCOL = "/registerProtocol.html";
    public static final String kkgetma = "/kkgetma";
    public static final String MENU_RED = "/menuRed";
    public static final String SERVICE = "/service.html";
    /**
     * The three callback paths differ only in their first segment ("callback", "callbacks",
     * "callbacknew"); the rest, "/gopay/type/orders.html", is shared.
     */
    public static final String callback_v1 = "/callback/gopay/type/orders.html";
    public static final String callback_v2 = "/callbacks/gopay/type/orders.html";
    public static final String callback_new = "/callbacknew/gopay/type/orders.html";
    /**
     * EVALUATE_INDEX_HTML and EVALUATE_INDEX name the same page with and without the ".html"
     * suffix.
     */
    public static final String EVALUATE_INDEX_HTML = "/evaluate/index.html";
    public static final String EVALUATE_INDEX = "/evaluate/index";
    public static final String SERVICE_LIST = "/serviceMainList";
    public static final String SERVICE_LIST_NEW = "/serviceMainListNew";
    public static final String error = "/error";
    /** 提交工单*/
    public static final String SERVICE_WORK_ORDER_ADD = "/serviceWorkOrderAdd";
    /** 问题列表*/
    public static final String QUESTION_LIST = "/serviceQuestionList";
    /** 搜索问题列表*/
    public static final String SERVICE_QUESTION_SEARCH = "/serviceQuestionSearch";
    /** 问题详情*/
    public static final String SERVICE_QUESTION_INFO = "/serviceQuestionInfo";
    public static final String SERVICE_QUESTION_INFO_OPERATE = "/serviceQuestionInfoOperate";
    /** 工单列表*/
    public static final String SERVICE_WORK_ORDER_LIST = "/serviceWorkOrderList";
    /** 工单回复列表*/
    public static final String SERVICE_WORK_ORDER_CHAT_LIST = "/serviceWorkOrderChatListNext";
    /** 工单回复列表*/
    public static final String SERVICE_WORK_ORDER_CHAT_LIST_HISTORY = "/serviceWorkOrderChatListPre";
    /** 工单回复*/
    public static final String SERVICE_WORK_ORDER_CHAT_ADD = "/serviceWorkOrderChatAdd";
    public static final String SERVICE_WORK_ORDER_CHAT_INFO = "/serviceWorkOrderChatInfo";
    /** 工单状态*/
    public static final String SERVICE_WORK_ORDER_CHAT_STATE = "/serviceWorkOrderChatState";
    public static final String TOURIST = "/tourist";
    public static final String ACCOUNT_THIRD = "/accountThird";
    public static final String PAY_RATE = "/payRate";
    public static final String PAY_ADD = "/payAddNew";
    /** 修改账号*/
    public static final String edit_Account = "/editAccount";
    public static final String USER_MAIN_CENTER = "/userMainCenter";
    public static final String PAY_MAIN = "/payMain";
    public static final String PAY_ORDER = "/pay/order";
    public static final String WEBSITE = "/website";
    /** 交易列表*/
    public static final String TRANSFER_PAY_LIST = "/transferPayList";
    /** 系统消息*/
    public static final String SYSTEM_MESSAGE_LIST = "/systemMessageList";
    public static final String PACKAGE_GAME_BANNER = "/packageGameBanner";
    public static final String IMAGES_UPLOAD = "/imagesUpload";
    public static final String PAYMENTS = "/payments";
    public static final String GIFT_PACKAGE = "/package";
    public static final String ROLE = "/role";
    public static final String config = "/config";
    /**
     * 服务协议地址，附带当前游戏 id
     */
    public static String policyUrl() {
        // StaticHolder's singleton is read on every call, so the address reflects the base and
        // game id in effect at call time rather than when the class loaded.
        String url = StaticHolder.getInstance().urlWrapper(POLICY);
        // The game id is attached with a literal "?". For example, a game id of 7 makes the result
        // end in "/policy.html?game=7".
        url += ("?game=" + StaticHolder.getInstance().getGameId());
        return url;
    }

    /**
     * Same pattern as policyUrl, applied to the registration protocol page.
     */
    public static String registerProtocol() {
        // Builds its address the same way as policyUrl, with the same "?game=" suffix.
        String url = StaticHolder.getInstance().urlWrapper(REGISTER_PROTOCOL);
        url += ("?game=" + StaticHolder.getInstance().getGameId());
        return url;
    }

    /**
     * Same pattern as policyUrl, applied to the service page.
     */
    public static String serviceUrl() {
        // Same construction as the other two helpers, applied to the service page.
        String url = StaticHolder.getInstance().urlWrapper(SERVICE);
        url += ("?game=" + StaticHolder.getInstance().getGameId());
        return url;
    }
}
