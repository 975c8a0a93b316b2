/*
 * Holds a film review as three strings, name, content and score, all null until set.
 */
package com.privilin.cnrvideo.model;

import java.io.Serializable;

/**
 * @Description:电影评论 
 */
public class MovieReview implements Serializable{

	private static final long serialVersionUID = 2991396303824163596L;
	
	private String movieName;
	private String movieContent;
	/**
	 * The score is a String, so callers must parse it before any arithmetic.
	 */
	private String movieScore;
	
	public String getMovieName() {
		return movieName;
	}
	/**
	 * Writes movieName even though the parameter is called movieTitle.
	 */
	public void setMovieName(String movieTitle) {
		this.movieName = movieTitle;
	}
	public String getMovieContent() {
		return movieContent;
	}
	public void setMovieContent(String movieContent) {
		this.movieContent = movieContent;
	}
	public String getMovieScore() {
		return movieScore;
	}
	public void setMovieScore(String movieScore) {
		this.movieScore = movieScore;
	}
	
	
}
