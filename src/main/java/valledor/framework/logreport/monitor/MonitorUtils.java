package valledor.framework.logreport.monitor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MonitorUtils {
  /** The time form of a "logcat -v time" line, to the second. */
  public static SimpleDateFormat SECOND_SDF = new SimpleDateFormat("MM-dd HH:mm:ss");

  private static SimpleDateFormat DATE_SDF = new SimpleDateFormat("yyyyMMddHHmmss");

  /**
   * Reads a time stamp in TimeManager.getNowDate()'s form, yyyyMMddHHmmss.
   */
  public static Date getDate(String date) {
    try {
      return DATE_SDF.parse(date);
    } catch (ParseException e) {
      throw new IllegalArgumentException(date, e);
    }
  }
}
