/*
 * Serializable, read-only question-and-answer record: the two texts, their times as strings, and
 * the name of the show they concern.
 */
package com.privirix.bean;

import java.io.Serializable;

public class AskBean implements Serializable {
	private static final long serialVersionUID = -5373752864986833694L;
	private String question; // 问题
	private String questionTime; // 提问时间
	private String answer; // 回答
	private String answerTime; // 回答时间
	private String showName; // 演出名称

	public String getQuestion() {
		return question;
	}

	public String getQuestionTime() {
		return questionTime;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerTime() {
		return answerTime;
	}

	public String getShowName() {
		return showName;
	}
}
