package org.beldatec.common;

/**
 * Base class for periodically scheduled jobs
 */
public abstract class CronJob implements Runnable {

  /** interval of seconds */
  private int gInterval;

  public CronJob(int i) {
    gInterval = i;
  }

  public int getInterval() {
    return gInterval;
  }

  /**
   * Does not reschedule; addCronJob reads the interval only once.
   */
  public void setInterval(int i) {
    gInterval = i;
  }

  /**
   * Override this method in child class with actual logic.
   */
  public void run() {
  };

}
