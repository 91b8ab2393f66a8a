/*
 * Response object for network results: plain getters and setters over status, message,
 * identifiers, data and the two id lists, plus toJson, which serializes the instance with a
 * default Gson.
 */
package cn.org.bjca.sdk.core.bean;

import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：网络返回bean
 */
public class ResultBean implements Serializable {
  /**
   * Gson skips static fields by default, so this never appears in toJson output.
   */
  @Expose
  private static final long serialVersionUID = -7865026801842001219L;

  private String status;
  private String message;
  private String clientId;
  private String stamp;
  private DataBean data;
  private String stampPic;
  private List<String> uniqueIds;
  private List<String> failUniqueIds;

  public ResultBean() {
  }

  /**
   * Status is whatever ErrorCode.getErrorCode returns for errCode; all other fields stay null.
   */
  public ResultBean(String errCode, String message) {
    this.status = ErrorCode.getErrorCode(errCode);
    this.message = message;
  }

  public String toJson() {
    // A default Gson omits null fields, so unset members are absent from the JSON rather than
    // written as null.
    return new Gson().toJson(this);
  }

  public String getClientId() {
    return clientId;
  }

  public DataBean getData() {
    return data;
  }

  public List<String> getFailUniqueIds() {
    return failUniqueIds;
  }

  public String getMessage() {
    return message;
  }

  public String getStamp() {
    return stamp;
  }

  public String getStampPic() {
    return stampPic;
  }

  public String getStatus() {
    return status;
  }

  public List<String> getUniqueIds() {
    return uniqueIds;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public void setFailUniqueIds(List<String> failUniqueIds) {
    this.failUniqueIds = failUniqueIds;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setStamp(String stamp) {
    this.stamp = stamp;
  }

  public void setStampPic(String stampPic) {
    this.stampPic = stampPic;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setUniqueIds(List<String> uniqueIds) {
    this.uniqueIds = uniqueIds;
  }
}
