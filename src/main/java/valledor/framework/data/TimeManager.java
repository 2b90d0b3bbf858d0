/*
 * Formats the current time from the default-zone Calendar into a 14-character yyyyMMddHHmmss
 * string, using one SimpleDateFormat shared across all calls.
 */
package valledor.framework.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 时间管理器*/
public class TimeManager {
    
    private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
    
    /** 获取当前时间
     * @return 返回格式：yyyyMMddHHmmss
     * */
    public static String getNowDate(){
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return df.format(date);
    }

}
