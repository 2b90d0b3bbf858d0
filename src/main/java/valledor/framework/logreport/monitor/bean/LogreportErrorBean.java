/*
 * Mutable holder for one crash report's five values, with plain getters and setters and no checks.
 * Any field may be null, and stays null until its setter runs. Setters store the given reference
 * as is, without trimming or validating it.
 */
package valledor.framework.logreport.monitor.bean;

/**
 * One crash report. Json writes every field as a String, so all fields are Strings.
 */
public class LogreportErrorBean {
  private String id;
  private String errorCode;
  private String crashLog;
  private String phoneNumber;
  private String timeStamp;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getCrashLog() {
    return crashLog;
  }

  public void setCrashLog(String crashLog) {
    this.crashLog = crashLog;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public String getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp(String timeStamp) {
    this.timeStamp = timeStamp;
  }
}
