/*
 * Wraps one response: an int code, a request id, a message and a UserInfo payload. The payload
 * field is named data but is read and written only through getUserInfo and setUserInfo.
 */
package com.example.insai.userresult;

public class UserJsonInfo {

	private int Code;
	private String RequestId;
	private String Message;
	private UserInfo data;
	public void setCode(int Code) {
		this.Code = Code;
	}
	public void setRequestId(String RequestId) {
		this.RequestId = RequestId;
	}
	public void setMessage(String Message) {
		this.Message = Message;
	}
	public void setUserInfo(UserInfo data) {
		this.data = data;
	}
	public int getCode() {
		return Code;
	}
	public String getRequestId() {
		return RequestId;
	}
	public String getMessage() {
		return Message;
	}
	public UserInfo getUserInfo() {
		return data;
	}
}
