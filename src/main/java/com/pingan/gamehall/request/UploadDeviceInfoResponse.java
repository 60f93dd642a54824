/*
 * Response model for the device-info upload: a head that carries the result code and a body that
 * carries a show flag and a message.
 */
package com.pingan.gamehall.request;

import com.pingan.gamecenter.request.ApiResponse;

import java.io.Serializable;

public class UploadDeviceInfoResponse extends ApiResponse {
  private static final long serialVersionUID = 1L;
  
  public static final String SUCCESS = "0";

  private UploadDeviceInfoResponseHead head;
  private ResponseBody body;
  
  public String getShow_flag() {
    return body.show_flag;
  }
  
  public String getShowMsg() {
    return body.show_msg;
  }
  
  /**
   * Success means rspCode is exactly "0". This check and the getters need head and body to be set.
   */
  public boolean isSuccess() {
    return SUCCESS.equals(head.rspCode);
  }
  static class UploadDeviceInfoResponseHead implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msgVersion;
    public String rspCode;
    public String rspDescription;
    public String reqAppId;
    public String custString;
  }
  
  /**
   * This nested ResponseBody is a different class from OkHttp's ResponseBody of the same name.
   */
  static class ResponseBody implements Serializable {
    private static final long serialVersionUID = 1L;
    private String show_flag;
    private String show_msg;
  }
}
