/*
 * Maps parsed JSON objects onto the app's model objects, with one static method per model type.
 * Each method creates an empty model and copies only the keys it reads, most of them guarded by
 * has. Except toTvVideo, each method catches failures, hands them to LogUtil.printStackTrace and
 * still returns the model; fields read after the failing key keep their defaults. A caught Error
 * ends the process, because LogUtil.printStackTrace kills it on Error while its logging flag is
 * on. toDiscuss builds its list by calling toDiscussItem for each comment.
 */
package com.privilin.cnrvideo.util;

import android.util.Log;

import com.privilin.cnrvideo.model.Category;
import com.privilin.cnrvideo.model.CloudPlay;
import com.privilin.cnrvideo.model.Discuss;
import com.privilin.cnrvideo.model.DiscussItem;
import com.privilin.cnrvideo.model.LiveVideo;
import com.privilin.cnrvideo.model.MovieReview;
import com.privilin.cnrvideo.model.NewsVideo;
import com.privilin.cnrvideo.model.Product;
import com.privilin.cnrvideo.model.SuggestWd;
import com.privilin.cnrvideo.model.TvVideo;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.model.VideoDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSON 转换为普通的对象
 */
public class JSONToObj {
    /**
     * 把一个视频详细信息的JSON转换为VideoDetail对象
     * @param jsonObj JSON
     * @return VideoDetail对象
     * @throws JSONException
     */
    public static VideoDetail toVideoDetail(JSONObject jsonObj) throws JSONException {
        // Never returns null: even a null jsonObj only throws NullPointerException at the first
        // has call, which is caught, so an empty VideoDetail comes back.
        VideoDetail vd = new VideoDetail();
        try {
            if (jsonObj.has("id")) {
                // org.json's getLong also accepts a numeric string such as "42". A non-numeric
                // value throws and ends the copying at this key.
                vd.setId(jsonObj.getLong("id"));
            }
            if (jsonObj.has("tvVideoId")) {
                vd.setTvVideoId(jsonObj.getLong("tvVideoId"));
            }

            // playOrder and vorder are read as ints, while the ids, length and counts are read as
            // longs.
            if (jsonObj.has("playOrder")) {
                vd.setPlayOrder(jsonObj.getInt("playOrder"));
            }

            if (jsonObj.has("videoTitle")) {
                vd.setVideoTitle(jsonObj.getString("videoTitle"));
            }
            if (jsonObj.has("mobileUrl")) {
                vd.setMobileUrl(jsonObj.getString("mobileUrl"));
            }
            if (jsonObj.has("timeLength")) {
                vd.setTimeLength(jsonObj.getLong("timeLength"));
            }
            if (jsonObj.has("playNum")) {
                vd.setPlayNum(jsonObj.getLong("playNum"));
            }
            if (jsonObj.has("playId")) {
                vd.setPlayId(jsonObj.getLong("playId"));
            }
            // A positive tvFileLen10 is taken as the file size. Zero or a negative value is
            // ignored, so the fallback below can still apply.
            if (jsonObj.has("tvFileLen10") && jsonObj.getLong("tvFileLen10") > 0) {
                vd.setFileSize(jsonObj.getLong("tvFileLen10"));
            }
            // Used only when no positive size was set above. fileSize is divided by 1.8 and
            // truncated, for example 1000 gives (long) 555.55 = 555.
            if (jsonObj.has("fileSize") && (vd.getFileSize() == null || vd.getFileSize() <= 0)) {
                long size = (long) (jsonObj.getLong("fileSize") / 1.8);
                vd.setFileSize(size);
            }
            if (jsonObj.has("vorder")) {
                vd.setVorder(jsonObj.getInt("vorder"));
            }
            if (jsonObj.has("detailsubjectId")) {
                vd.setDetailsubjectId(jsonObj.getLong("detailsubjectId"));
            }
            if (jsonObj.has("free")) {
                // free is stored as the raw int, whereas toNewsVideo and toVideo turn a fee key
                // into a boolean.
                vd.setFree(jsonObj.getInt("free"));
            }
            if (jsonObj.has("omsChannelId")) {
                // The OMS ids are kept as strings; getString also turns a numeric JSON value into
                // its text form.
                vd.setOmsChannelId(jsonObj.getString("omsChannelId"));
            }
            if (jsonObj.has("omsContentId")) {
                vd.setOmsContentId(jsonObj.getString("omsContentId"));
            }
            if (jsonObj.has("omsNodeId")) {
                vd.setOmsNodeId(jsonObj.getString("omsNodeId"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return vd;
    }

    /**
     * Copies a live entry's name, playing flag, time and id. getBoolean also accepts the strings
     * "true" and "false".
     */
    public static LiveVideo toLiveVideo(JSONObject jsonObj) throws JSONException {
        LiveVideo liveVideo = new LiveVideo();
        try {
            if (jsonObj.has("name")) {
                liveVideo.setLiveName(jsonObj.getString("name"));
            }
            if (jsonObj.has("playing")) {
                liveVideo.setIsPlay(jsonObj.getBoolean("playing"));
            }

            if (jsonObj.has("time")) {
                liveVideo.setLiveTime(jsonObj.getString("time"));
            }

            if (jsonObj.has("id")) {
                liveVideo.setLiveId(jsonObj.getString("id"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return liveVideo;
    }

    /**
     * Has no catch, so a JSONException from a getter, or a NullPointerException from a null
     * argument, reaches the caller instead of producing a partly filled object.
     */
    public static TvVideo toTvVideo(JSONObject jsonObj) throws JSONException {
        TvVideo tv = new TvVideo();

        if (jsonObj.has("name")) {
            tv.setName(jsonObj.getString("name"));
        }
        if (jsonObj.has("logo")) {
            tv.setLogo(jsonObj.getString("logo"));
        }
        if (jsonObj.has("id")) {
            tv.setId(jsonObj.getString("id"));
        }
        if (jsonObj.has("now")) {
            tv.setCurContent(jsonObj.getString("now"));
        }
        if (jsonObj.has("next")) {
            tv.setNextContent(jsonObj.getString("next"));
        }
        // The OMS keys are spelled here with underscores (oms_channelId), unlike the camel-case
        // omsChannelId read by the other converters.
        if (jsonObj.has("oms_channelId")) {
            tv.setOmsChannelId(jsonObj.getString("oms_channelId"));
        }
        if (jsonObj.has("oms_contentId")) {
            tv.setOmsContentId(jsonObj.getString("oms_contentId"));
        }
        if (jsonObj.has("oms_nodeId")) {
            tv.setOmsNodeId(jsonObj.getString("oms_nodeId"));
        }
        return tv;
    }

    /**
     * Stores the JSON keys under different field names: name becomes the product name, logo the
     * image URL and url the download URL.
     */
    public static Product toProduct(JSONObject jsonObj) throws JSONException {
        Product product = new Product();
        try {
            if (jsonObj.has("name")) {
                product.setProduct_name(jsonObj.getString("name"));
            }
            if (jsonObj.has("logo")) {
                product.setImgUrl(jsonObj.getString("logo"));
            }
            if (jsonObj.has("id")) {
                product.setProduct_id(jsonObj.getString("id"));
            }
            if (jsonObj.has("note")) {
                product.setNote(jsonObj.getString("note"));
            }
            if (jsonObj.has("url")) {
                product.setDownUrl(jsonObj.getString("url"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return product;
    }

    /**
     * 把一个新闻视频的JSON转换为NewsVideo对象
     * @param jsonObj JSON
     * @return NewsVideo对象
     * @throws JSONException
     */
    public static NewsVideo toNewsVideo(JSONObject jsonObj) throws JSONException {
        NewsVideo newsVideo = new NewsVideo();
        try {
            if (jsonObj.has("smallPic")) {
                newsVideo.set_smallPic(jsonObj.getString("smallPic"));
            }
            if (jsonObj.has("timeLength")) {
                // Read as an int here, while toVideoDetail reads the same key as a long.
                newsVideo.set_timeLength(jsonObj.getInt("timeLength"));
            }

            if (jsonObj.has("videoTitle")) {
                newsVideo.set_videoTitle(jsonObj.getString("videoTitle"));
            }
            if (jsonObj.has("playNum")) {
                newsVideo.set_playNum(jsonObj.getInt("playNum"));
            }

            if (jsonObj.has("cmsId")) {
                newsVideo.set_cmsId(jsonObj.getString("cmsId"));
            }

            if (jsonObj.has("upTime")) {
                newsVideo.set_upTime(jsonObj.getString("upTime"));
            }

            // typeName and typeNames are stored as the kind name and the kind names.
            if (jsonObj.has("typeName")) {
                newsVideo.set_kindName(jsonObj.getString("typeName"));
            }
            if (jsonObj.has("typeNames")) {
                newsVideo.set_kindNames(jsonObj.getString("typeNames"));
            }
            if (jsonObj.has("mp4Url")) {
                newsVideo.set_mp4Url(jsonObj.getString("mp4Url"));
            }
            if (jsonObj.has("media")) {
                newsVideo.set_media(jsonObj.getString("media"));
            }
            if (jsonObj.has("des")) {
                newsVideo.setDes(jsonObj.getString("des"));
            }
            if (jsonObj.has("fee")) {
                // A fee of 0 marks the video free and any other value marks it not free. Without a
                // fee key, the flag keeps the model's default.
                if (jsonObj.getInt("fee") == 0) {
                    newsVideo.setIsFree(true);
                } else {
                    newsVideo.setIsFree(false);
                }
            }
            // Writes the free flag to the Android error log on every call.
            Log.e(JSONToObj.class.toString(), newsVideo.getIsFree().toString());
            if (jsonObj.has("omsChannelId")) {
                newsVideo.setOmsChannelId(jsonObj.getString("omsChannelId"));
            }
            if (jsonObj.has("omsContentId")) {
                newsVideo.setOmsContentId(jsonObj.getString("omsContentId"));
            }
            if (jsonObj.has("omsNodeId")) {
                newsVideo.setOmsNodeId(jsonObj.getString("omsNodeId"));
            }
            if (jsonObj.has("videoId")) {
                // videoId is read as a long and categoryId as an int, while toVideo reads
                // categoryId as a long.
                newsVideo.set_videoId(jsonObj.getLong("videoId"));
            }
            if (jsonObj.has("categoryId")) {
                newsVideo.setCategoryId(jsonObj.getInt("categoryId"));
            }

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return newsVideo;
    }

    /**
     * 把一个评论内容JSON转换为Discuss对象
     * @param jsonObj JSON
     * @return Discuss对象
     * @throws JSONException
     */
    public static Discuss toDiscuss(JSONObject jsonObj) throws JSONException {
        Discuss discuss = new Discuss();

        try {
            if (jsonObj.has("title")) {
                discuss.set_title((jsonObj.getString("title")));
            }
            if (jsonObj.has("totalPage")) {
                discuss.setTotalPage(jsonObj.getInt("totalPage"));
            }
            if (jsonObj.has("valueCount")) {
                discuss.setValueCount(jsonObj.getInt("valueCount"));
            }
            if (jsonObj.has("comments")) {
                // An array value comes back from getString as its JSON text, which is parsed again
                // into a JSONArray. If the text is not an array, the constructor throws and no
                // items are added.
                String comments = jsonObj.getString("comments");
                JSONArray ary = new JSONArray(comments);
                // Items are added in array order. If an element is not an object, getJSONObject
                // throws and the later elements are skipped, but items already added are kept.
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject objComments = ary.getJSONObject(i);
                    DiscussItem item = toDiscussItem(objComments);
                    discuss.add_items(item);
                }
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return discuss;
    }

    /**
     * 把一个评论内容JSON转换为DiscussItem对象
     * @param jsonObj JSON
     * @return DiscussItem对象
     * @throws JSONException
     */
    public static DiscussItem toDiscussItem(JSONObject jsonObj) throws JSONException {
        DiscussItem discussItem = new DiscussItem();

        // Failures inside one item are caught here, so toDiscuss keeps looping over the remaining
        // comments.
        try {
            if (jsonObj.has("content")) {
                discussItem.set_content(jsonObj.getString("content"));
            }
            if (jsonObj.has("createtime")) {
                discussItem.set_createtime(jsonObj.getString("createtime"));
            }
            if (jsonObj.has("nickname")) {
                discussItem.set_nickname(jsonObj.getString("nickname"));
            }
            if (jsonObj.has("topicId")) {
                discussItem.set_topicId(jsonObj.getLong("topicId"));
            }

        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return discussItem;
    }

    /**
     * 把一个搜索提示字JSON转换为SuggestWd对象
     * @param jsonObj JSON
     * @return SuggestWd对象
     * @throws JSONException
     */
    public static SuggestWd toSuggestWd(JSONObject jsonObj) throws JSONException {
        SuggestWd wd = new SuggestWd();
        try {
            if (jsonObj.has("keyword")) {
                // The keyword is stored through setTvName and is the only value copied.
                wd.setTvName(jsonObj.getString("keyword"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return wd;
    }

    /**
     * 把一个JSON转换为Video对象
     * @param jsonObj JSON
     * @return Video对象
     * @throws JSONException
     */
    public static Video toVideo(JSONObject jsonObj) throws JSONException {
        Video video = new Video();
        try {
            // commentNum, playNum and most of the fields below are read without a has check, so a
            // missing key throws JSONException. The catch keeps the object but leaves every later
            // field unset.
            video.setCommentNum(jsonObj.getInt("commentNum"));

            if (jsonObj.has("fscore")) {
                // The score is read as a double and narrowed to float.
                video.setScore((float) jsonObj.getDouble("fscore"));
            }
            video.setPlayNum(jsonObj.getLong("playNum"));
            // Prefers tvVideoId and falls back to id; if neither key exists, getLong throws.
            if (jsonObj.has("tvVideoId")) {
                video.setTvVideoId(jsonObj.getLong("tvVideoId"));
            } else {
                video.setTvVideoId(jsonObj.getLong("id"));
            }
            if (jsonObj.has("mobileVcount")) {
                video.setVcount(jsonObj.getInt("mobileVcount"));
            }
            // lastTitle, subjectId, subjectTitle, bigPic and smallPic are required strings. The
            // horizontal and vertical picture variants below are optional.
            video.setLastTitle(jsonObj.getString("lastTitle"));
            video.setSubjectId(jsonObj.getString("subjectId"));
            video.setSubjectTitle(jsonObj.getString("subjectTitle"));
            video.setTimeLength(jsonObj.getLong("timeLength"));
            video.setBigPic(jsonObj.getString("bigPic"));
            video.setSmallPic(jsonObj.getString("smallPic"));
            if (jsonObj.has("horSmallPic")) {
                video.setHorSmallPic(jsonObj.getString("horSmallPic"));
            }
            if (jsonObj.has("verBigPic")) {
                video.setVerBigPic(jsonObj.getString("verBigPic"));
            }
            if (jsonObj.has("horBigPic")) {
                video.setHorBigPic(jsonObj.getString("horBigPic"));
            }

            video.setDes(jsonObj.getString("des"));
            video.setMainActor(jsonObj.getString("mainActor"));
            video.setDirector(jsonObj.getString("director"));
            video.setTypeName(jsonObj.getString("typeName"));
            // tvYear, categoryId and total are required as well; categoryId is read as a long and
            // the other two as ints.
            video.setTvYear(jsonObj.getInt("tvYear"));
            video.setCategoryId(jsonObj.getLong("categoryId"));
            video.setTotal(jsonObj.getInt("total"));
            if (jsonObj.has("typeNames")) {
                video.setTypeNames(jsonObj.getString("typeNames"));
            }
            // Same rule as toNewsVideo: 0 means free and anything else means not free.
            if (jsonObj.has("fee")) {
                if (jsonObj.getInt("fee") == 0) {
                    video.setIsFree(true);
                } else {
                    video.setIsFree(false);
                }
            }
            if (jsonObj.has("omsChannelId")) {
                video.setOmsChannelId(jsonObj.getString("omsChannelId"));
            }
            if (jsonObj.has("omsContentId")) {
                video.setOmsContentId(jsonObj.getString("omsContentId"));
            }
            if (jsonObj.has("omsNodeId")) {
                video.setOmsNodeId(jsonObj.getString("omsNodeId"));
            }
            if (jsonObj.has("vorder")) {
                video.setVorder(jsonObj.getInt("vorder"));
            }
            // The optional vIP_LIMIT and vTV_IS_DOWNLOAD flags are stored as raw ints.
            if (jsonObj.has("vIP_LIMIT")) {
                video.setvIP_LIMIT(jsonObj.getInt("vIP_LIMIT"));
            }
            if (jsonObj.has("vTV_IS_DOWNLOAD")) {
                video.setvTV_IS_DOWNLOAD(jsonObj.getInt("vTV_IS_DOWNLOAD"));
            }
        } catch (Exception e) {
            // The trace is printed directly and then again through LogUtil, which also ends the
            // process when the throwable is an Error.
            e.printStackTrace();
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            er.printStackTrace();
            LogUtil.printStackTrace(er);
        }
        return video;
    }

    /**
     * 把一个分类的JSON转换为Category对象
     * @param jsonObj JSON
     * @return  Category对象
     * @throws JSONException
     */
    public static Category toCategory(JSONObject jsonObj) throws JSONException {
        Category category = new Category();
        try {
            // Both keys are required. If typeId is missing, typeName is never read and the
            // Category keeps its defaults.
            category.setTypeId(jsonObj.getInt("typeId"));
            category.setTypeName(jsonObj.getString("typeName"));
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return category;
    }

    /**
     * 把一个用户信息的JSON转换为User对象
     * @param jsonObj JSON
     * @return  User对象
     * @throws JSONException
     */
    public static User toUser(JSONObject jsonObj) throws JSONException {
        User u = new User();
        try {
            if (jsonObj.has("status")) {
                // status, level and score are read as ints, id as a long and the rest as strings;
                // each one is copied only when its key exists.
                u.setStatus(jsonObj.getInt("status"));
            }
            if (jsonObj.has("level")) {
                u.setLevel(jsonObj.getInt("level"));
            }
            if (jsonObj.has("score")) {
                u.setScore(jsonObj.getInt("score"));
            }
            if (jsonObj.has("sex")) {
                u.setSex(jsonObj.getString("sex"));
            }
            if (jsonObj.has("birthday")) {
                u.setBirthday(jsonObj.getString("birthday"));
            }
            if (jsonObj.has("mobile")) {
                u.setMobile(jsonObj.getString("mobile"));
            }
            if (jsonObj.has("mail")) {
                u.setMail(jsonObj.getString("mail"));
            }
            if (jsonObj.has("id")) {
                u.setId(jsonObj.getLong("id"));
            }
            if (jsonObj.has("smallPhoto")) {
                u.setSmallPhoto(jsonObj.getString("smallPhoto"));
            }
            if (jsonObj.has("nickName")) {
                u.setNickName(jsonObj.getString("nickName"));
            }
            if (jsonObj.has("passport")) {
                u.setPassPort(jsonObj.getString("passport"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return u;
    }

    /**
     * 把一个云播放请求地址的JSON转换为CloudPlay对象
     * @param jsonObj JSON
     * @return  CloudPlay对象
     * @throws JSONException
     */
    public static CloudPlay toCloudPlay(JSONObject jsonObj) throws JSONException {
        CloudPlay v = new CloudPlay();
        try {
            if (jsonObj.has("title")) {
                v.setTitle(jsonObj.getString("title"));
            }
            // Reading the value as a trimmed string first lets a blank or empty entry be skipped
            // instead of reaching getLong, which would throw on it. Example: "vid":"" leaves vid
            // unset, while "vid":"123" or "vid":123 stores 123.
            if (jsonObj.has("vid") && jsonObj.getString("vid").trim().length() > 0) {
                v.setVid(jsonObj.getLong("vid"));
            }
            if (jsonObj.has("nextVid") && jsonObj.getString("nextVid").trim().length() > 0) {
                v.setNextVid(jsonObj.getLong("nextVid"));
            }
            if (jsonObj.has("sid") && jsonObj.getString("sid").trim().length() > 0) {
                v.setSid(jsonObj.getLong("sid"));
            }
            if (jsonObj.has("cid") && jsonObj.getString("cid").trim().length() > 0) {
                // cid, client, t, status and channel use the same blank check but are parsed as
                // ints.
                v.setCid(jsonObj.getInt("cid"));
            }
            if (jsonObj.has("client") && jsonObj.getString("client").trim().length() > 0) {
                v.setClient(jsonObj.getInt("client"));
            }
            if (jsonObj.has("t") && jsonObj.getString("t").trim().length() > 0) {
                v.setT(jsonObj.getInt("t"));
            }
            if (jsonObj.has("status") && jsonObj.getString("status").trim().length() > 0) {
                v.setStatus(jsonObj.getInt("status"));
            }
            if (jsonObj.has("channel") && jsonObj.getString("channel").trim().length() > 0) {
                v.setChannel(jsonObj.getInt("channel"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return v;
    }

    /**
     * 把一个电影影评的JSON转换为MovieReview对象
     * @param jsonObj JSON
     * @return  MovieReview对象
     * @throws JSONException
     */
    public static MovieReview toMovieReview(JSONObject jsonObj) throws JSONException {
        MovieReview m = new MovieReview();
        try {
            if (jsonObj.has("movieName")) {
                m.setMovieName(jsonObj.getString("movieName"));
            }
            // content and score are kept only when they are not blank after trimming, yet the
            // stored value is the untrimmed string; score stays a string.
            if (jsonObj.has("content") && jsonObj.getString("content").trim().length() > 0) {
                m.setMovieContent(jsonObj.getString("content"));
            }
            if (jsonObj.has("score") && jsonObj.getString("score").trim().length() > 0) {
                m.setMovieScore(jsonObj.getString("score"));
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        return m;
    }
}
