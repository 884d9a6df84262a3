<%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<p><%= Lang.set("資料已更新") %></p>
</body></html>
