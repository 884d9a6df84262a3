/*
 * Handles GET as POST. The path after the servlet names the action class and the op. The action is
 * built by reflection, run, and the browser is redirected to the URL the action set.
 */
package org.beldatec.controller;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制器: runs the action of the key in the path, e.g. .../ctl/venue.VenueModuleAction.request.update
 * runs org.beldatec.venue.VenueModuleAction with op "request.update".
 */
public class Controller extends HttpServlet {

  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    request.setCharacterEncoding("UTF-8");
    String key = request.getPathInfo().substring(1);
    // The second dot splits the key. For venue.VenueModuleAction.request.update, dot is 23, giving
    // the class venue.VenueModuleAction and the op request.update.
    int dot = key.indexOf('.', key.indexOf('.') + 1);
    try {
      ActionBase action = (ActionBase) Class.forName(
          "org.beldatec." + key.substring(0, dot)).newInstance();
      action.process(request, key.substring(dot + 1));
      response.sendRedirect(response.encodeRedirectURL(action.getRedirect_url()));
    } catch (ReflectiveOperationException e) {
      // Class-loading and instantiation failures reach the container as a ServletException.
      throw new ServletException(e);
    }
  }
}
