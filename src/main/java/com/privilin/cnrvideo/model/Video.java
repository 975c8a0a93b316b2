/*
 * Carries one programme's catalogue data between screens. Being Serializable, it goes into an
 * Intent whole, so every field must stay serializable. Most fields are boxed and stay null when
 * the server leaves them out; vcount alone starts at 1. Accessors are plain, some fields are
 * write-only or read-only here, and toString reports only identifying and episode fields for
 * logging.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description: 视频节目 (它放在Intent里在界面之间传递)
 */
public class Video implements Serializable {
	/**
	 * Changing this value stops serialized instances written under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = -2783157380524626735L;

	// 视频id
	private Long tvVideoId;
	// 专辑id
	private String subjectId;
	// 名称
	private String subjectTitle;
	// 最新一集的名称
	private String lastTitle;
	// 评论数
	private Integer commentNum;
	// 评分
	private Float score;
	// 播放次数
	private Long playNum;
	// 手机可看的集数; 服务器不给mobileVcount时按一集算, 同播放器的默认值
	private Integer vcount = 1;
	// 总集数
	private Integer total;
	// 时长(秒)
	private Long timeLength;
	/**
	 * Only ever set here; the other picture fields also have getters.
	 */
	private String bigPic;
	private String smallPic;
	private String horSmallPic;
	private String verBigPic;
	private String horBigPic;
	// 简介
	private String des;
	// 主演
	private String mainActor;
	// 导演
	private String director;
	// 类型
	private String typeName;
	private String typeNames;
	// 上传时间 (没有来源, 一直为null)
	private String upTime;
	// 年份
	private Integer tvYear;
	// 频道id
	private Long categoryId;
	// 是否免费; 收费节目交给播放插件
	private boolean isFree;
	// oms栏目号
	private String omsChannelId;
	// oms节目单
	private String omsNodeId;
	// oms节目id
	private String omsContentId;
	/**
	 * Write-only here, like vTV_IS_DOWNLOAD below.
	 */
	private Integer vorder;
	// 1 = 限IP播放: Mconst.nativeIp 不为1时不显示播放按钮
	private int vIP_LIMIT;
	private Integer vTV_IS_DOWNLOAD;

	public Long getTvVideoId() {
		return tvVideoId;
	}

	public void setTvVideoId(Long tvVideoId) {
		this.tvVideoId = tvVideoId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public String getLastTitle() {
		return lastTitle;
	}

	public void setLastTitle(String lastTitle) {
		this.lastTitle = lastTitle;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public Float getScore() {
		return score;
	}

	public void setScore(Float score) {
		this.score = score;
	}

	public Long getPlayNum() {
		return playNum;
	}

	public void setPlayNum(Long playNum) {
		this.playNum = playNum;
	}

	/**
	 * Returns 1 unless a setter replaced the default, and null only if setVcount(null) was called.
	 */
	public Integer getVcount() {
		return vcount;
	}

	public void setVcount(Integer vcount) {
		this.vcount = vcount;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(Long timeLength) {
		this.timeLength = timeLength;
	}

	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}

	public String getSmallPic() {
		return smallPic;
	}

	public void setSmallPic(String smallPic) {
		this.smallPic = smallPic;
	}

	public String getHorSmallPic() {
		return horSmallPic;
	}

	public void setHorSmallPic(String horSmallPic) {
		this.horSmallPic = horSmallPic;
	}

	public String getVerBigPic() {
		return verBigPic;
	}

	public void setVerBigPic(String verBigPic) {
		this.verBigPic = verBigPic;
	}

	public String getHorBigPic() {
		return horBigPic;
	}

	public void setHorBigPic(String horBigPic) {
		this.horBigPic = horBigPic;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getMainActor() {
		return mainActor;
	}

	public void setMainActor(String mainActor) {
		this.mainActor = mainActor;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeNames() {
		return typeNames;
	}

	public void setTypeNames(String typeNames) {
		this.typeNames = typeNames;
	}

	public String getUpTime() {
		return upTime;
	}

	public Integer getTvYear() {
		return tvYear;
	}

	public void setTvYear(Integer tvYear) {
		this.tvYear = tvYear;
	}

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Backed by a primitive, so a record that never had it set reads as false, meaning not free.
	 */
	public boolean getIsFree() {
		return isFree;
	}

	public void setIsFree(boolean isFree) {
		this.isFree = isFree;
	}

	public void setOmsChannelId(String omsChannelId) {
		this.omsChannelId = omsChannelId;
	}

	public String getOmsNodeId() {
		return omsNodeId;
	}

	public void setOmsNodeId(String omsNodeId) {
		this.omsNodeId = omsNodeId;
	}

	public String getOmsContentId() {
		return omsContentId;
	}

	public void setOmsContentId(String omsContentId) {
		this.omsContentId = omsContentId;
	}

	public void setVorder(Integer vorder) {
		this.vorder = vorder;
	}

	/**
	 * A primitive int: unset reads as 0, and only 1 counts as IP-limited.
	 */
	public int getvIP_LIMIT() {
		return vIP_LIMIT;
	}

	public void setvIP_LIMIT(int vIP_LIMIT) {
		this.vIP_LIMIT = vIP_LIMIT;
	}

	public void setvTV_IS_DOWNLOAD(Integer vTV_IS_DOWNLOAD) {
		this.vTV_IS_DOWNLOAD = vTV_IS_DOWNLOAD;
	}
	@Override
	public String toString() {
		// Lists only identity, category and episode fields so log lines stay short; pictures and
		// text are left out.
		return "Video [tvVideoId=" + tvVideoId + ", subjectId=" + subjectId + ", subjectTitle="
				+ subjectTitle + ", categoryId=" + categoryId + ", vcount=" + vcount + ", total="
				+ total + ", isFree=" + isFree + "]";
	}
}
