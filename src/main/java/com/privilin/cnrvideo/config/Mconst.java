/*
 * Holds app-wide values: category ids, client and partner identifiers, the current user, default
 * screen size, page size and the request URL templates. Most templates start with serverUrl and
 * end with the pushType and channelId parameters. Their other arguments are left as numbered {n}
 * placeholders or as %s and %d specifiers for callers to fill. The static final String fields
 * built only from constants are compile-time constants, so their values are copied into the
 * classes that read them. Changing serverUrl, pushType or channelId therefore means rebuilding
 * those classes too.
 */
package com.privilin.cnrvideo.config;

import com.privilin.cnrvideo.model.User;

public class Mconst {
	/**
	 * channelId and pushType are appended to almost every URL below, so changing either one
	 * changes nearly every request.
	 */
	public static final String channelId = "1002";// 渠道号
	public static final String pushType = "2";// 渠道类型
	/**
	 * Category ids are static but not final, so readers see their runtime values and these fields
	 * are not inlined; VideoListAdatpter compares both adapter and video categories against them.
	 */
	public static int CATEGORY_NEWS = 22;// 新闻
	public static int CATEGORY_MOVIE = 1;// 电影
	public static int CATEGORY_TVSERIES = 2;// 电视剧
	public static int CATEGORY_VARIETY = 7;// 综艺
	public static int CATEGORY_ENTERTAINMENT = 4;// 娱乐
	public static int CATEGORY_FASHION = 3;// 时尚
	// 当前用户
	public static User user = null;

	public static String PLAT = "6";// 平台标识

	/**
	 * Starts empty and can be reassigned at runtime because it is not final.
	 */
	public static String uid = "";

	public static final String PARTNER_TYPE = "123";

	public static final String PARTNER_MOTOROLA = "";
	public static String partnerNo = "773";

	public static int nativeIp = 1;

	public static String client = "10";// 客户端标识

	/**
	 * A compile-time constant, so its value 15 is copied into every class that uses it.
	 */
	public static final int PAGE_SIZE = 15;

	/** 屏幕宽 */
	public static int screenwidth = 480;
	/** 屏幕高 */
	public static int screenheight = 800;

	/**
	 * Private, so it is reachable only through the templates built in this class.
	 */
	private static final String serverUrl = "http://203.0.113.10/";
	/**
	 * Written into the ver parameter of ACTIVATION_URL, FEE_LOG_URL and THIRDAPP_DOWNLOADLOG_URL.
	 */
	public static final String clientVersion = "1.42";

	// ********************视频
	// 列表地址
	public static final String VIDEO_MAIN = serverUrl + "VideoStore/"
			+ "user.cli?method=newhomepage&pushType=" + pushType
			+ "&channelId=" + channelId; // 首页
	/**
	 * {0} fills the user parameter and {1} the uid; callers must pass arguments in that order.
	 */
	public static final String LOGIN_URL = serverUrl
			+ "VideoStore/user.cli?method=login&user={0}&uid={1}&pushType="
			+ pushType + "&channelId=" + channelId; // 登陆
	public static final String CHECK_PIC_URL = serverUrl
			+ "VideoStore/user.cli?method=checkimage&uid={0}&pushType="
			+ pushType + "&channelId=" + channelId; // 注册验证码
	/**
	 * Takes six arguments, {0} through {5}, in the order the query keys appear; for example,
	 * pageindex is {2} and pagesize is {3}.
	 */
	public static final String GET_CLOUD_PLAY = serverUrl
			+ "VideoStore/user.cli?method=getcloud&passport={0}&uid={1}&pageindex={2}&pagesize={3}&c={4}&sig={5}&pushType="
			+ pushType + "&channelId=" + channelId; // 获取云播放

	public static final String SEND_CLOUD_PLAY = serverUrl
			+ "VideoStore/user.cli?method=cloudstore&uid={0}&mediafileid={1}&contentid={2}&ontime={3}&c={4}&sig={5}&pushType="
			+ pushType + "&channelId=" + channelId; // 发送云播放
	public static final String DELETE_CLOUDPLAY = serverUrl
			+ "VideoStore/user.cli?method=delcloud&uid={0}&vs={1}&c={2}&sig={3}&pushType="
			+ pushType + "&channelId=" + channelId; // 删除云播放

	public static final String REGISTER_URL = serverUrl
			+ "VideoStore/user.cli?method=reg&checkCode={0}&uid={1}&user={2}&pwd={3}&pushType="
			+ pushType + "&channelId=" + channelId; // 注册
	public static final int CHANNEL_ID_NEWS = 9;

	public static final String GET_VIDEO_BY_SUBJECTID = serverUrl
			+ "VideoStore/user.cli?method=getcontentbyid&contentid={0}&pushType="
			+ pushType + "&channelId=" + channelId; // 通过id获取视频

	/**
	 * Seven arguments: category, type, pageindex, pagesize, area, year and mobile, in that order.
	 */
	public static final String FENLEI_LIST_URL = serverUrl
			+ "VideoStore/user.cli?method=getcontentlist&category={0}&type={1}&pageindex={2}&pagesize={3}&area={4}&year={5}&mobile={6}&pushType="
			+ pushType + "&channelId=" + channelId; // 分类列表
	public static final String AREAS = serverUrl
			+ "VideoStore/user.cli?method=area&category={0}&pushType="
			+ pushType + "&channelId=" + channelId; // 所有地区
	public static final String LIST_YEARS = serverUrl
			+ "VideoStore/user.cli?method=year&category={0}&pushType="
			+ pushType + "&channelId=" + channelId; // 所有年份
	public static final String LIST_TYPE = serverUrl
			+ "VideoStore/user.cli?method=type&category={0}&pushType="
			+ pushType + "&channelId=" + channelId; // 所有类别

	public static final String VIDEO_DETAIL_LIST_URL = serverUrl
			+ "VideoStore/user.cli?method=getmediafile&contentid={0}&orderindex={1}&n={2}&mobile={3}&pushType="
			+ pushType + "&channelId=" + channelId; // 视频序列

	/**
	 * Built on a different host rather than on serverUrl, so changing serverUrl leaves this URL
	 * unchanged.
	 */
	public static final String RATE_VIDEO_URL = "http://vote.biz.itc.cn/answer.jhtm?voteId={0}&subType={1}&subId={2}&listAnswer[0].questionId={3}&listAnswer[0].checkitemId={4}&pushType="
			+ pushType + "&channelId=" + channelId; // 评分

	public static final String VIDEO_TOPDAY_LIST_URL = serverUrl
			+ "VideoStore/user.cli?method=getcontenttoplist&&toptype={0}&pageindex={1}&pagesize={2}&pushType="
			+ pushType + "&channelId=" + channelId;

	/**
	 * The category is written as the literal "7", not read from CATEGORY_VARIETY, so reassigning
	 * that field does not change this URL.
	 */
	public static final String VIDEO_URL_ZY_TOPDAY = serverUrl
			+ "VideoStore/user.cli?method=getzycontenttoplist&category="
			+ "7" + "&toptype={0}&pageindex={1}&pagesize={2}&pushType="
			+ pushType + "&channelId=" + channelId;

	public static final String VIDEO_TV_REBO = serverUrl
			+ "VideoStore/user.cli?method=homerecommendlist&device=ipad&p={0}&n={1}&pushType="
			+ pushType + "&channelId=" + channelId;

	/**
	 * The item count is fixed at 7 in the string rather than left as a placeholder.
	 */
	public static final String VIDEO_TV_HOME = serverUrl
			+ "VideoStore/user.cli?method=hometoplist&device=ipad&n=7&pushType="
			+ pushType + "&channelId=" + channelId;

	public static final String VIDEO_HOTWORD_URL = serverUrl
			+ "VideoStore/user.cli?method=hotword&plat={0}&sver={1}&n={2}&poid={3}&pushType="
			+ pushType + "&channelId=" + channelId;

	public static final String GET_SUGGEST_TVNAME = serverUrl
			+ "VideoStore/user.cli?method=automatchlist&searchword={0}&pushType="
			+ pushType + "&channelId=" + channelId;

	// 上传统计
	public static final String STAT_RECORD = serverUrl
			+ "VideoStore/user.cli?method=userlog&plat={0}&clientno={1}&sysno={2}&pid={3}&partner={4}&sysmodel={5}&uid={6}&pushType="
			+ pushType + "&channelId=" + channelId;
	/**
	 * Unlike most templates, this one carries no pushType or channelId parameters; THIRD_LINK is
	 * built the same way.
	 */
	public static final String TVLIST_URL = serverUrl
			+ "VideoStore/user.cli?method=onlineplaylist";

	/**
	 * Not final, so it is computed once at class initialization and can be reassigned at runtime;
	 * the same holds for FEE_LOG_URL and THIRDAPP_DOWNLOADLOG_URL.
	 */
	public static String ACTIVATION_URL = serverUrl
			+ "VideoStore/user.cli?method=activationlog&imei={0}&ver="
			+ clientVersion + "&pushType=" + pushType + "&channelId="
			+ channelId; // 激活统计

	public static String FEE_LOG_URL = serverUrl
			+ "VideoStore/user.cli?method=feelog&uid={0}&feetype={1}&errorcode={2}&ver="
			+ clientVersion + "&pushType=" + pushType + "&channelId="
			+ channelId; // 计费统计

	public static String THIRDAPP_DOWNLOADLOG_URL = serverUrl + ""
			+ "VideoStore/user.cli?method=appdownloadlog&imei={0}&appid={1}&progress={2}&ver="
			+ clientVersion + "&pushType=" + pushType + "&channelId="
			+ channelId;

	public static final String THIRD_LINK = serverUrl
			+ "VideoStore/user.cli?method=thirdlink"; // 各个合作商业务入口链接

	/**
	 * The device parameters are fixed inside the string rather than taken from screenwidth or
	 * screenheight.
	 */
	public static final String APK_VERSION_URL = serverUrl
			+ "VideoStore/user.cli?method=checkversion&p1=_Android50&p2=480*800&p3=2.2&p4=htc&&clienttype=android&pushType="
			+ pushType + "&channelId=" + channelId;

	public static final String MEDIAFILE_LIST_URL = serverUrl
			+ "VideoStore/user.cli?method=getmediafilelist&contentid={0}&pageindex={1}&pagesize={2}&mobile={3}&pushType="
			+ pushType + "&channelId=" + channelId; // 可播放视频列表

	/**
	 * Takes thirteen arguments, {0} through {12}; the order must match the query keys exactly.
	 */
	public static final String STAT_VIDEO = serverUrl
			+ "VideoStore/user.cli?method=contentlog&type={0}&code={1}&mediafileid={2}&contentid={3}&ontime={4}&plat={5}&sysno={6}&pid={7}&clientno={8}&partner={9}&isnet={10}&sysmodel={11}&uid={12}&pushType="
			+ pushType + "&channelId=" + channelId;
	// 获得新闻分类列表
	public static final String TVNEWS_LIST_BY_TYPE = serverUrl
			+ "VideoStore/user.cli?method=getnewslist&category={0}&pageindex={1}&pagesize={2}&type={3}&area={4}&year={5}&mobile={6}&toptype={7}&pushType="
			+ pushType + "&channelId=" + channelId;
	// 获得新闻视频
	public static final String GET_NEWS_VIDEO = serverUrl
			+ "VideoStore/user.cli?method=getnewsbyid&id=%d&pushType="
			+ pushType + "&channelId=" + channelId;
	// 搜索url
	public static final String URL_SEARCH_WITHTOTAL = serverUrl
			+ "VideoStore/user.cli?method=searchcontentlist&category=all&keyword=%s&pageindex=%d&pagesize=%d&tot=%d&pushType="
			+ pushType + "&channelId=" + channelId;
	/**
	 * This template and the two above it use %s and %d specifiers, so they need
	 * String.format-style filling; a {n}-style formatter would leave them unchanged. The category
	 * "22" here is a literal and is not tied to CATEGORY_NEWS.
	 */
	public static final String URL_NEWS_SEARCH_WITHTOTAL = serverUrl
			+ "VideoStore/user.cli?method=searchnewslist&category="
			+ "22" + "&keyword=%s&pageindex=%d&pagesize=%d&tot=%d&pushType="
			+ pushType + "&channelId=" + channelId;
	// 获取真实地址
	public static final String GET_REAL_URL = "http://m.yule.sohu.com/client/video/encrypt.action?url={0}&pushType="
			+ pushType + "&channelId=" + channelId;
	// 视频ID实现视频播放
	public static final String GET_VIDEODETAIL_BY_PLAYID = "http://m.yule.sohu.com/client/tv/getvideodetail.action?playId={0}&mobile=phone&pushType="
			+ pushType + "&channelId=" + channelId;
	// 底线公告
	public static final String GET_PROTOCOL = serverUrl
			+ "VideoStore/user.cli?method=protocol&pushType=" + pushType
			+ "&channelId=" + channelId;
	// 反馈提交
	public static final String FEEDBACK_SAVE = serverUrl
			+ "VideoStore/user.cli?method=feeback&phone=android&phonedes={0}&uid={1}&type=8&appversion={2}&username={3}&content={4}&pushType="
			+ pushType + "&channelId=" + channelId;
	// 分享
	public static final String SHARE_VIDEO_URL = "http://m.yule.sohu.com/client/login/sharevideo.action?user={0}&uid={1}&vid={2}&pushType="
			+ pushType + "&channelId=" + channelId;

}
