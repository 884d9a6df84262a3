package org.beldatec.common;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;

import org.beldatec.account.ReceiptMailer;
import org.beldatec.venue.VenueRequestMailer;

/**
 * 啟動 n 個 cronjob
 */
public class CronJobManager extends HttpServlet {

  public static final int MAX_THREAD_NUMBER = 10;
  private final ScheduledThreadPoolExecutor threadpool = 
      new ScheduledThreadPoolExecutor(MAX_THREAD_NUMBER);

  /**
   * Jobs start when this servlet is constructed. The staggered delays (10s, 60s) keep the two
   * mailers from starting together.
   */
  public CronJobManager() {
    // intervals in seconds (one hour)
    addCronJob(10, new VenueRequestMailer(3600));
    addCronJob(60, new ReceiptMailer(3600));
  }

  /**
   * Both values are in seconds, and the interval must be above zero. If a run throws, later runs
   * are suppressed.
   */
  public void addCronJob(int initDelay, CronJob job) {
    threadpool.scheduleAtFixedRate(job, initDelay, job.getInterval(),
        TimeUnit.SECONDS);
  }

  /**
   * Stops the jobs when the web tool is undeployed; a new deployment constructs this servlet, and
   * so starts them, again.
   */
  public void destroy() {
    threadpool.shutdownNow();
  }

}
