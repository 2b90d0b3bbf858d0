package valledor.framework.logreport.monitor.task;

/**
 * http Task监视器
 * 
 */
public interface HttpTask$HttpTaskListener {
	/**
	 * Both callbacks run on the HttpTask worker thread; either argument may be null.
	 */
	public void onError(String e);

	public void onResponse(String response);
}
