/*
 * Builds request URLs from MessageFormat patterns held in Mconst, sends them through HttpUtil, and
 * either hands back the raw reply text or turns it into model objects. Each method fills numbered
 * placeholders by position, so the argument order must match the pattern it formats. Every call
 * blocks the caller except sendCloudPlay, which runs on the shared pool and returns nothing.
 * Replies are parsed through JSONToObj or Gson. Failure handling differs from method to method:
 * some rethrow exceptions, others log them and return null or an empty value, and most log Errors
 * instead of passing them on.
 */
package com.privilin.cnrvideo.httputil;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.listener.HttpResponseListener;
import com.privilin.cnrvideo.model.CloudPlay;
import com.privilin.cnrvideo.model.ShareResponse;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;
import com.privilin.cnrvideo.util.JSONToObj;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.MD5Utils;
import com.privilin.cnrvideo.util.ThreadPoolWrap;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataUtil {
    /**
     * Shared pool obtained once when the class loads; only sendCloudPlay submits work to it.
     */
    private static ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();

    public static String deleteCloudPlay(String uid, String vs) {
        // Starts as an empty string rather than null, so callers get "" when the request fails.
        String response = "";
        try {
            String urlFormat = Mconst.DELETE_CLOUDPLAY;
            // Placeholders 0 to 3 get uid, vs, the fixed string "10" and a lowercase MD5 of uid
            // joined with vs; for example, uid "7" and vs "9" are hashed as "79".
            String url = MessageFormat.format(urlFormat, uid, vs, "10", MD5Utils.getMD5Lower(uid + vs));
            response = HttpUtil.getResponseString(url);
            LogUtil.i("uid", response);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return response;
    }

    public static void sendCloudPlay(final String uid, final String vid, final String sid, final String t) {
        // The request runs on the shared pool, so the caller is not blocked and gets no result;
        // failures are only logged inside run.
        Runnable th = new Runnable() {
            @Override
            public void run() {
                try {
                    String urlFormat = Mconst.SEND_CLOUD_PLAY;
                    // The signature covers only uid joined with vid; sid and t are substituted but
                    // not hashed.
                    String url = MessageFormat.format(urlFormat, uid, vid, sid, t, "10", MD5Utils.getMD5Lower(uid + vid));

                    LogUtil.i("1018", "send cloud:" + url);

                    String response = HttpUtil.getResponseString(url);

                    LogUtil.i("uid", response);
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
            }
        };
        tp.executeTask(th);
    }

    public static ArrayList<CloudPlay> getCloudPlayList(String passport, String uid, String page, String pagesize, String c) throws Exception {
        String urlFormat = Mconst.GET_CLOUD_PLAY;
        String url = MessageFormat.format(urlFormat, passport, uid, page, pagesize, c, MD5Utils.getMD5Lower(passport + uid));

        LogUtil.i("1018", "getCloudPlayList:" + url);

        // This request sits outside the try, so both Exceptions and Errors from it reach the
        // caller unchanged.
        String response = HttpUtil.getResponseString(url);

        ArrayList<CloudPlay> cloudPlayList = new ArrayList<CloudPlay>();

        if (response != null && !response.trim().equals("")) {
            try {
                JSONObject obj = new JSONObject(response);
                // Only a reply with status 1 and a videos field fills the list; any other valid
                // JSON falls through to the empty list, so callers cannot tell an error status
                // from having no videos.
                if (obj.has("status") && obj.getInt("status") == 1 && obj.has("videos")) {
                    // getString returns the array's text, which is then parsed again into a
                    // JSONArray.
                    String str = obj.getString("videos");
                    JSONArray jsonArray = new JSONArray(str);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obji = jsonArray.getJSONObject(i);
                        CloudPlay cloudPlay = JSONToObj.toCloudPlay(obji);
                        cloudPlayList.add(cloudPlay);
                    }

                    return cloudPlayList;
                }
            } catch (Exception e) {
                throw e;
            } catch (Error er) {
                // An Error during parsing is logged, and whatever entries were added before it are
                // returned.
                LogUtil.printStackTrace(er);
            }
        }
        return cloudPlayList;
    }

    public static String logout(Object user, Object uid) throws Exception {
        String response = null;
        try {
            // Both values are UTF-8 encoded before substitution; a null user or uid throws
            // NullPointerException from toString, which the catch rethrows.
            String user_local = URLEncoder.encode(user.toString(), "UTF-8");
            String uid_local = URLEncoder.encode(uid.toString(), "UTF-8");
            // The endpoint is fixed here rather than read from Mconst, and only user and uid are
            // substituted.
            String urlFormat = "http://203.0.113.10/VideoStore/user.cli?method=logout&user={0}&uid={1}&pushType=2&channelId=1002";
            String url = MessageFormat.format(urlFormat, user_local, uid_local);
            response = HttpUtil.getResponseString(url);
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return response;
    }

    public static User getUser(Object user, Object pwd, Object uid) throws Exception {
        User u = null;
        try {
            String user_local = URLEncoder.encode(user.toString(), "UTF-8");
            String pwd_local = URLEncoder.encode(pwd.toString(), "UTF-8");
            String uid_local = URLEncoder.encode(uid.toString(), "UTF-8");
            String urlFormat = Mconst.LOGIN_URL;
            String url = MessageFormat.format(urlFormat, user_local, uid_local);
            // The password goes URL-encoded in the POST body, while user and uid go into the query
            // string; pwd_local is not a pattern argument.
            String response = HttpUtil.postResponseString(url, "pwd=" + pwd_local);

            if (response != null && !response.trim().equals("")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A non-empty reply that is not a JSON object throws JSONException to the
                    // caller; an empty reply leaves u null.
                    u = JSONToObj.toUser(obj);
                } catch (JSONException e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return u;
    }

    public static VideoDetail getVideoDetail(Object contentId, Object ipart, Object mobile) throws Exception {
        VideoDetail videoDetail = null;
        try {
            String urlFormat = Mconst.VIDEO_DETAIL_LIST_URL;
            // The literal 1 fills placeholder 2. MessageFormat formats each argument by its type,
            // so a numeric contentId would get locale grouping, such as 1,234.
            String url = MessageFormat.format(urlFormat, contentId, ipart, 1, mobile);
            LogUtil.i("1107", url);
            String response = HttpUtil.getResponseString(url);
            if (response != null && !response.trim().equals("")) {
                try {
                    JSONArray jarray = new JSONArray(response);
                    // Only the first array element is used. An empty array makes getJSONObject(0)
                    // throw, which is logged and leaves the result null, while request failures
                    // are still rethrown by the outer catch.
                    JSONObject obj = jarray.getJSONObject(0);
                    videoDetail = JSONToObj.toVideoDetail(obj);
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
            }
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return videoDetail;
    }

    public static VideoDetail getVideoDetailByPlayId(String playId) throws Exception {

        VideoDetail vd = null;

        try {
            String urlFormat = Mconst.GET_VIDEODETAIL_BY_PLAYID;
            String url = MessageFormat.format(urlFormat, playId);
            String response = HttpUtil.getResponseString(url);

            if (response != null && !response.trim().equals("")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Parse failures here are logged and give null, whereas request failures are
                    // rethrown by the outer catch.
                    vd = JSONToObj.toVideoDetail(obj);
                } catch (Exception e) {
                    LogUtil.printStackTrace(e);
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
            }
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return vd;
    }

    public static Video getVideoBySubjectId(String subjectId) throws Exception {
        Video video = null;

        try {
            String urlFormat = Mconst.GET_VIDEO_BY_SUBJECTID;
            String url = MessageFormat.format(urlFormat, subjectId);
            String response = HttpUtil.getResponseString(url);

            if (response != null && !response.trim().equals("")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    video = JSONToObj.toVideo(obj);
                } catch (Exception e) {
                    // Rethrown parse errors land in the outer catch below, which only logs them,
                    // so a malformed reply yields null rather than an exception.
                    throw e;
                } catch (Error er) {
                    LogUtil.printStackTrace(er);
                }
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return video;
    }

    //获取新版播放地址
    public static String getRealUrl(String url) throws Exception {
        String response = null;
        try {
            String strFormat = Mconst.GET_REAL_URL;
            // The one-argument encode uses the platform default charset, unlike logout and
            // getUser, which name UTF-8.
            String encodeStrUrl = URLEncoder.encode(url);
            String httpurl = MessageFormat.format(strFormat, encodeStrUrl);
            response = HttpUtil.getResponseString(httpurl);
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return response;
    }

    //记录流览日志
    public static String statRecord(String sver, String sysver, String pid, String pn, String uid) throws Exception {
        String response = null;
        try {
            String strFormat = Mconst.STAT_RECORD;
            // Indexes 0 and 4 come from Mconst; the caller's values are encoded except uid, which
            // is inserted as given.
            String httpurl = MessageFormat.format(strFormat, Mconst.PLAT,
                    URLEncoder.encode(sver), URLEncoder.encode(sysver),
                    URLEncoder.encode(pid), Mconst.partnerNo,
                    URLEncoder.encode(pn),
                    uid);
            LogUtil.i("1013", httpurl);
            response = HttpUtil.getResponseString(httpurl);
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return response;
    }

    public static String statVideo(String type, String code, String vid, String aid, String ontime,
                                   String sver, String sysver, String pid, String pn, String isnet, String uid) throws Exception {
        String response = null;
        try {
            String strFormat = Mconst.STAT_VIDEO;
            // Arguments follow placeholder positions, not parameter order: Mconst.PLAT fills 5,
            // then sysver, pid and sver fill 6, 7 and 8, so reordering the parameters must not
            // reorder these arguments.
            String httpurl = MessageFormat.format(strFormat, URLEncoder.encode(type), URLEncoder.encode(code), URLEncoder.encode(vid), URLEncoder.encode(aid), URLEncoder.encode(ontime),
                    Mconst.PLAT, URLEncoder.encode(sysver), URLEncoder.encode(pid), URLEncoder.encode(sver),
                    Mconst.partnerNo, URLEncoder.encode(isnet),
                    URLEncoder.encode(pn), uid);
            LogUtil.i("1013", httpurl);
            response = HttpUtil.getResponseString(httpurl);
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return response;
    }

    //保存意见
    public static String feedbackSave(String phonedes, String uid, final String sver, String telephone,
                                      String content) throws Exception {
        String response = null;
        try {
            String strFormat = Mconst.FEEDBACK_SAVE;
            // Every field, including the free-text content, is encoded before substitution so that
            // spaces and ampersands do not split the query.
            String httpurl = MessageFormat.format(strFormat,
                    URLEncoder.encode(phonedes), URLEncoder.encode(uid), URLEncoder.encode(sver), URLEncoder.encode(telephone), URLEncoder.encode(content));
            response = HttpUtil.getResponseString(httpurl);
        } catch (Exception e) {
            throw e;
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return response;
    }

    //评价视频 voteId subType subId questionId checkitemId
    public static String rateVideo(String... params) {
        // Never throws; any failure is logged and null is returned.
        String response = null;
        try {
            String httpArg = Mconst.RATE_VIDEO_URL;
            // The varargs array becomes the MessageFormat argument list, so the first param fills
            // {0}; if too few params are given, the remaining placeholders stay in the URL as
            // literal text.
            String httpurl = MessageFormat.format(httpArg, params);
            LogUtil.i("SohuVideo", httpurl);
            response = HttpUtil.getResponseString(httpurl);
            LogUtil.i("SohuVideo", "rating response is " + response);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return response;
    }

    /**
     * Fetches the fixed URL with no arguments and returns the raw body, or null on any failure.
     */
    public static String getProtocalString() {
        String response = null;
        try {
            String httpurl = Mconst.GET_PROTOCOL;
            response = HttpUtil.getResponseString(httpurl);
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }

        return response;
    }

    public static String shareVideo(String user, String uid, long vid,
                                    HttpResponseListener mRequestListener) {
        String response = null;
        try {
            final String strFormat =
                    Mconst.SHARE_VIDEO_URL;
            // vid is turned into a string first so MessageFormat applies no number grouping to the
            // long; otherwise 1234567 would become 1,234,567 in a grouping locale.
            String httpurl = MessageFormat.format(strFormat, user, uid, vid + "");
            response = HttpUtil.getResponseString(httpurl);

            if (response != null && !response.trim().equals("")) {
                try {
                    Gson gson = new Gson();
                    ShareResponse sr = gson.fromJson(response, ShareResponse.class);
                    // The listener is called synchronously on the calling thread with a null first
                    // argument; a null listener or a Gson failure is caught and printed, and the
                    // raw response is still returned.
                    mRequestListener.onResult(null, sr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

}
