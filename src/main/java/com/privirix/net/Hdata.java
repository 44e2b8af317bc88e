/*
 * Holds the server API's endpoint names as public static strings, each a relative file name ending
 * in .json. They are grouped by feature: catalogue and posters, shows and their rounds, areas and
 * seats, accounts and login, contacts, orders and tickets, favourites, messages and questions,
 * addresses and payment. The class has no methods and no instances are needed, since every field
 * is read through the class name.
 */
package com.privirix.net;

public class Hdata {

	/* 获取全部艺人分类列表 */
	public static String GET_SORT_LIST = "getSortList.json";
	/* 获取轮播广告列表 */
	public static String GET_POSTER_LIST = "getPosterList.json";
	/* 获取公告 */
	public static String GET_NOTICE = "notice.json";
	/* 获取推荐商品列表 */
	public static String GET_RECOMMENDED_LIST = "getRecommendList.json";

	/* 客户端检查升级 */
	public static String CHECK_UPGRADE = "checkUpgrade.json";

	/* 获取剧目场次列表 */
	public static String GET_SHOW_ROUND = "getShowRound.json";
	/* 获取场次区域列表 */
	public static String GET_SHOW_ROUND_AREA = "getShowRoundArea.json";

	/* 获取区域的座位列表 */
	public static String GET_SHOW_ROUND_SEAT = "getShowRoundSeat.json";

	/* 获取剧目类别 */
	public static String GET_SHOW_SORT_LIST = "getShowSortList.json";

	/* 根据id获取剧目的详细信息 */
	public static String GET_SHOW_DETAIL = "getShowDetail.json";

	/* 根据城市id获取该城市的演出列表 */
	public static String SEARCH_SHOW_LIST = "searchShowList.json";
	/* 获取用户当前位置附近的演出列表 */
	public static String GET_NEARBY_SHOW_LIST = "getShowNearbyList.json";
	/* 根据时间月份查询演出列表 */
	public static String GET_MONTH_SHOW_LIST = "getMonthShowList.json";
	/* 根据时间查询演出列表 */
	public static String GET_DAY_SHOW_LIST = "getDayShowList.json";

	/* 检查用户名或者邮箱是否存在 */
	public static String CHECK_USER_NAME = "checkUserName.json";
	/* 获取验证码 */
	public static String GET_VERIFICATION_CODE = "getVerificationCode.json";
	/* 注册 */
	public static String REGISTER = "register.json";
	/* 登录 */
	public static String LOGIN = "pnoneLogin.json";
	/* 第三方登录 */
	public static String THIRD_LOGIN = "registerThird.json";
	/* 获取订单信息(用于填写订单) */
	public static String GET_SHOW_ORDER_INFO = "getShowOrderInfo.json";
	/* 获取联系人列表 */
	public static String GET_CONTACTER_LIST = "listUserIdCard.json";
	/* 更改个人信息 */
	public static String UPDATE_INFO = "updateInfo.json";
	/* 新增联系人 */
	public static String ADD_ID_CARD = "addIdCard.json";
	/* 删除联系人 */
	public static String DELETE_ID_CARD = "deleteIdCard.json";
	/* 编辑个人联系信息 */
	public static String UPDATE_OTHER_USERINFO = "updataOtherUserInfo.json";
	/* 新增订单(已支付) */
	public static String ADD_NEW_ORDER = "addNewOrder.json";
	/* 新增预订订单(未支付) */
	public static String ADD_NEW_BOOKING_ORDER = "addBookingOrder.json";
	/* 重置密码 */
	public static String RESET_PWD = "resetPassword.json";
	/* 获取用户订单列表 */
	public static String GET_USER_ORDERS_LIST = "getUserOrdersListNew.json";
	/* 获取订单详情 */
	public static String GET_USER_ORDER_DETAIL = "getUserOrderDetail.json";
	/* 获取有票的订单列表 */
	public static String GET_USER_TICKET_LIST = "getUserTicketNew.json";
	/* 获取所有订单列表 */
	public static String GET_USER_ALL_TICKET = "getUserAllTicket.json";
	/* 收藏剧目信息 */
	public static String COLLECT_SHOW = "collectShow.json";
	/* 取消收藏剧目信息 */
	public static String CANCEL_COLLECT_SHOW = "cancelCollectShow.json";
	/* 用户查询收藏信息 */
	public static String QUERY_COLLECTION = "queryCollection.json";
	/* 忘记密码 */
	public static String FORGET_PWD = "forgetPassword.json";
	/* 取消订单 */
	public static String CANCEL_ORDER = "cancelOrder.json";
	/* 获取站内信列表 */
	public static String GET_MESSAGE_LIST = "getMessageList.json";
	/* 获取答疑列表 */
	public static String GET_QUESTION_LIST = "getQuestionList.json";
	/* 购票答疑 */
	public static String ADD_QUESTION = "addQuestion.json";
	/* 根据messageId删除对应站内信信息 */
	public static String DELETE_MESSAGE = "deleteMessage.json";
	/* 发送快捷登录动态码 */
	public static String QL_VERIFICATION_CODE = "qlVerificationCode.json";
	/* 快捷登录 */
	public static String QUICK_LOGIN = "quickLogin.json";
	/* 校验订单是否可继续进行支付流程 */
	public static String IF_ORDER_CAN_PAY = "ifOrderCanPay.json";
	/* 查询场次区域 */
	public static String GET_SHOW_ROUND_AREA_BY_ORDERNO = "getShowRoundAreaByOrderNo.json";
	/* 开始抢票(暂时抢座) */
	public static String ROB_SEAT_BY_ORDER = "robSeatByOrder.json";
	/* 查询上架时间 */
	public static String NUM_FOR_GET_TICKETS = "numForGetTickets.json";
	/* 抢票标志接口 */
	public static String IF_START_ROBTICKET = "ifStartRobTicket.json";
	/* 帮助中心 */
	public static String HELP_LIST = "helpList.json";
	/** 接口【取回密码 发送短信验证码】 */
	public static String GET_CODE_BY_NOTICE_MOBILE = "getCodeByNoticeMobile.json";
	/** 热词接口 */
	public static String GET_KEY_WORDS_LIST = "getKeywordsList.json";
	/** 获取最新城市列表 */
	public static String GET_NEW_CITY_LIST = "getNewCityList.json";
	/** 有效票数量 */
	public static String GET_UNUSED_TICKET_NUM = "getMyUnusedTicketNum.json";
	/** 获取支付准备信息 */
	public static String GET_APP_PAY_PARAM = "getAppPayParam.json";
	/** 售票口抢票 */
	public static String IF_START_ROBSEAT = "ifStartRobSeat.json";
	/** 我的地址列表 */
	public static String MY_ADDRESS_LIST = "myAddressList.json";
	/** 新增我的地址 */
	public static String ADD_MY_ADDRESS = "addMyAddress.json";
	/** 删除我的地址 */
	public static String DELETE_MY_ADDRESS = "deleteMyAddress.json";
	/** 设为默认 */
	public static String SET_ADDRESS_DEFAULT = "setAddressDefault.json";
	/** 获取省份列表 */
	public static String GET_PROVINCE_List = "getProvinceList.json";
	/** 获取城县址列表 */
	public static String GET_AREA_List = "getAreaList.json";
	/** 根据area获取城县址快递费用 */
	public static String GET_EXPRESS_FEE_BY_AREA = "getExpressFeeByArea.json";
	/** 操作支付信息 */
	public static String GET_PAY_ARRAY = "getpayArray.json";
	/** 获取答疑列表(根据演出) */
	public static String GET_QUESTION_LIST_BY_SHOW = "getQuestionListByShow.json";

}
