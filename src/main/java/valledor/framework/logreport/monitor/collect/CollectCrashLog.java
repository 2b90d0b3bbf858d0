/*
 * The constructor turns the start time into bounds two seconds either side, stored as packed
 * integers in m_UpLimit and m_DownLimit. run, started on a new thread by execute, packs the
 * leading time of each logcat line the same way and keeps the lines that fall within the bounds.
 * Subclasses supply onPost, which gets the result on that worker thread.
 */
package valledor.framework.logreport.monitor.collect;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import valledor.framework.logreport.monitor.MonitorUtils;

/**
 * Dumps logcat on its own thread and hands onPost the lines whose time stamp falls inside a
 * window around the start time given to the constructor.
 */
public abstract class CollectCrashLog implements Runnable
{
  
  String TAG = "CollectCrashLog";
  /**
   * Inclusive packed bounds, written once by the constructor and read by run; each stays 0 if its
   * text cannot be packed.
   */
  public int m_UpLimit = 0;
  public int m_DownLimit = 0;
  
  private DateHolder dateHolder = new DateHolder();
  
  public class DateHolder
  {
    public String up;
    public String down;
    public String center;
    
    @Override
    public String toString()
    {
      return new StringBuilder().append(up).append("--").append(down).append("--").append(center).toString();
    }
  }
  
  public CollectCrashLog(String date)
  {
    fillDateHolder(dateHolder,date);
  }

  /**
   * Window is start -2 s to start +2 s, compared to the second.
   */
  private void fillDateHolder(DateHolder dateHolder,String startTime)
  {
    Date openRuntime;
    openRuntime = MonitorUtils.getDate(startTime);
    
    dateHolder.center = MonitorUtils.SECOND_SDF.format(openRuntime);
    Calendar nowTime = Calendar.getInstance();    
    nowTime.setTime(openRuntime);  
    nowTime.add(Calendar.SECOND, 2);
    openRuntime = nowTime.getTime();
    dateHolder.up = MonitorUtils.SECOND_SDF.format(openRuntime);
    Log.v(TAG, "UpLimit : " + dateHolder.up);
    
    m_UpLimit = TransferStringFormat(dateHolder.up);
    Log.v(TAG, "m_UpLimit : " + String.valueOf(m_UpLimit));
    
    // Applied to the already shifted calendar, so it lands two seconds before the start: 03:04:05
    // gives up 03:04:07 and down 03:04:03.
    nowTime.add(Calendar.SECOND, -4);
    openRuntime = nowTime.getTime();
    dateHolder.down = MonitorUtils.SECOND_SDF.format(openRuntime);
    Log.v(TAG, "DownLimit : " + dateHolder.down);
    
    m_DownLimit = TransferStringFormat(dateHolder.down);
    Log.v(TAG, "m_DownLimit : " + String.valueOf(m_DownLimit));
  }
  
  /**
   * Also true for an empty string, since the loop never runs; any byte that is not an ASCII digit
   * gives false.
   */
  public boolean IsAvaiable(String RealEntered)
  {
      boolean isNumber = false;
      if (RealEntered != null)
      {
          byte[] bytes = RealEntered.getBytes();
         
          //对所输入的数进行判断
          for (int i = 0; i < bytes.length; i++)
          {
              if (!((bytes[i] >= '0') && (bytes[i] <= '9')))
              {
                  return isNumber;
              }
          }
          
          isNumber = true;
          
      }
      
      return isNumber;
  }
  
  /**
   * Packs the characters at 0-1, 3-4, 6-7, 9-10 and 12-13 into one MMddHHmmss integer,
   * dropping the separators and anything after position 14. Returns 0 for null, too-short or
   * non-digit input, because the exception is caught.
   */
  public int TransferStringFormat(String date)
  {
    int UpLimit = 0;
    
    if (date != null)
    {
      try
      {
        String yy = date.substring(0, 2);
        String MM = date.substring(3, 5);
        String dd = date.substring(6, 8);
        String HH = date.substring(9, 11);
        String mm = date.substring(12, 14);
        String temp = new StringBuilder().append(yy).append(MM).append(dd).append(HH).append(mm).toString();
        
        // Leading zeros drop, so 01-02 03:04:05 packs to 102030405; a ten-digit value above int
        // range makes parseInt throw, which is caught and leaves 0.
        if (IsAvaiable(temp))
          UpLimit = Integer.parseInt(temp);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    
    return   UpLimit;
  }
  
  public void execute()
  {
    // Each call starts a new thread, so calling twice dumps and posts twice.
    new Thread(this).start();
  }
  
  public abstract void onPost(String errorLog);
  
  @Override
  public void run()
  {
    StringBuffer stringBuffer = new StringBuffer();
    InputStream inputStream = null;
    
    try {
      // -d dumps the buffer and exits, so readLine reaches the end of the stream.
      Process logcatProcess = Runtime.getRuntime().exec("logcat -d -v time");
      inputStream = logcatProcess.getInputStream();
      BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
      
      String line = null;
      String timeStamp = null;
      // Only the length is used: 18 minus 4 gives 14, the MM-dd HH:mm:ss prefix without
      // milliseconds.
      String format = "yy-MM HH:mm:ss.SSS";
      int stringLength = format.length();
      
      while ((line = bufferedReader.readLine()) != null) {
        //取每条日志的时间
        timeStamp = line.substring(0, stringLength - 4);
        int iTime = TransferStringFormat(timeStamp);
        
        if ((timeStamp != null) && (dateHolder != null)) {
          // A prefix that fails to pack gives 0, which passes only when the lower bound is 0 too.
          if((iTime <= m_UpLimit) && (iTime >= m_DownLimit))
            stringBuffer.append(line).append("\r\n");
        }
      }
      
      String crashLog = stringBuffer.toString();
      Log.v(TAG, "The length of the crash log is : " + String.valueOf(crashLog.length()));
      // Receives the kept lines joined by CRLF, possibly an empty string; skipped if reading
      // throws IOException.
      onPost(crashLog);
    } catch (IOException e) {
      e.printStackTrace();
    }finally{
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
