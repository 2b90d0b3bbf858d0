/*
 * Groups string constants for the monitor; the nested interface holds the error label.
 */
package valledor.framework.logreport.monitor;

public interface MonitorColumns
{
  public interface MonitorErrorColumns 
  {
    /**
     *  error oprate
     */
    public static final String ERROE = "ERROR";
  }
}
