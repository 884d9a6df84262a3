package org.beldatec.controller;

import javax.servlet.http.HttpServletRequest;

/**
 * 動作基本類別: the controller runs process() and then sends the browser to g_Redirect_url
 */
public abstract class ActionBase {

  protected String g_Redirect_url;

  public abstract void process(HttpServletRequest request, String op);

  public String getRedirect_url() {
    return g_Redirect_url;
  }
}
