/*
 * Holds one entry of study history: a start time, an end time and an institution, all as text.
 */
package com.zalvonex.doctor.beans;

public class Education_Award {
	private String startTime;
	private String endTime;
	private String learnOrgan;
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getLearnOrgan() {
		return learnOrgan;
	}
	public void setLearnOrgan(String learnOrgan) {
		this.learnOrgan = learnOrgan;
	}
	
	
	/**
	 * This is the only constructor, so all three values are set at creation. With "a", "b" and
	 * "c", toString yields "Education_Award [startTime=a, endTime=b, learnOrgan=c]".
	 */
	public Education_Award(String startTime, String endTime,
			String learnOrgan) {
		super();
		this.startTime = startTime;
		this.endTime = endTime;
		this.learnOrgan = learnOrgan;
	}
	@Override
	public String toString() {
		return "Education_Award [startTime=" + startTime + ", endTime="
				+ endTime + ", learnOrgan=" + learnOrgan + "]";
	}
	
	
}
