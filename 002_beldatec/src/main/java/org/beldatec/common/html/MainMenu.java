package org.beldatec.common.html;

/**
 * 主選單: draws a module's menu as links to the controller
 */
public class MainMenu {

  /** the controller, seen from a page (pages sit one level below the web root) */
  public static final String CONTROLLER = "../ctl/";

  public static class MenuNode {
    private String g_Label;
    private String g_Page;
    private String g_Key;

    public MenuNode(String label, String page, String key) {
      g_Label = label;
      g_Page = page;
      g_Key = key;
    }

    public String getLabel() {
      return g_Label;
    }

    public String getPage() {
      return g_Page;
    }

    public String getKey() {
      return g_Key;
    }
  }

  public static String getHtml(MenuNode[] nodes) {
    StringBuilder html = new StringBuilder("<div class=\"menu\">");
    for (int i = 0; i < nodes.length; i++)
      html.append("<a href=\"").append(CONTROLLER).append(nodes[i].getKey()).append("\">")
          .append(nodes[i].getLabel()).append("</a> ");
    return html.append("</div>").toString();
  }
}
