/*
 * Bundles the widgets of one cached-download row and its play id behind getters and setters, so
 * the whole row can be handed around and updated in one piece. The widgets are transient, so a
 * serialized and restored copy keeps only playId, with every widget null; only the same in-memory
 * instance still points at the row's views.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * @Description: 缓存列表一行的控件. 它只经Handler在本进程内传递, 所以控件不序列化 (transient).
 */
public class preloadContolGroup implements Serializable {
	/**
	 * Fixed so that a serialized copy can still be read after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 4170912273860335211L;

	/**
	 * Every widget field is transient: after deserialization it comes back null and must be set
	 * again before use.
	 */
	private transient Button btnDelete;
	// tag: 开始 / 暂停
	private transient Button btnControl;
	private transient Button btnPlay;
	private transient TextView lblPercent;
	private transient TextView lblStatus;
	// [SD卡] 或 [闪存]
	private transient TextView lblWeizhi;
	private transient LinearLayout linearLayProcess;
	private transient LinearLayout linearLayProcessStatus;
	/**
	 * The only field that survives serialization; it has a setter but no getter here.
	 */
	private Long playId;
	private transient ProgressBar progressBarDown;

	public Button getBtnDelete() {
		return btnDelete;
	}

	public void setBtnDelete(Button btnDelete) {
		this.btnDelete = btnDelete;
	}

	public Button getBtnControl() {
		return btnControl;
	}

	public void setBtnControl(Button btnControl) {
		this.btnControl = btnControl;
	}

	public Button getBtnPlay() {
		return btnPlay;
	}

	public void setBtnPlay(Button btnPlay) {
		this.btnPlay = btnPlay;
	}

	public TextView getLblPercent() {
		return lblPercent;
	}

	public void setLblPercent(TextView lblPercent) {
		this.lblPercent = lblPercent;
	}

	public TextView getLblStatus() {
		return lblStatus;
	}

	public void setLblStatus(TextView lblStatus) {
		this.lblStatus = lblStatus;
	}

	public TextView getLblWeizhi() {
		return lblWeizhi;
	}

	public void setLblWeizhi(TextView lblWeizhi) {
		this.lblWeizhi = lblWeizhi;
	}

	public LinearLayout getLinearLayProcess() {
		return linearLayProcess;
	}

	public void setLinearLayProcess(LinearLayout linearLayProcess) {
		this.linearLayProcess = linearLayProcess;
	}

	public LinearLayout getLinearLayProcessStatus() {
		return linearLayProcessStatus;
	}

	public void setLinearLayProcessStatus(LinearLayout linearLayProcessStatus) {
		this.linearLayProcessStatus = linearLayProcessStatus;
	}

	public void setPlayId(Long playId) {
		this.playId = playId;
	}

	public ProgressBar getProgressBarDown() {
		return progressBarDown;
	}

	public void setProgressBarDown(ProgressBar progressBarDown) {
		this.progressBarDown = progressBarDown;
	}
}
