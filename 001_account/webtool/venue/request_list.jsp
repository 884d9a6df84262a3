<%@ page import="venue.Venue,venue.VenueRequest" %><%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<% RecordList venues = Venue.getVenueNames(); %>
<form method="post" action="<%= ctl %>venue.VenueModuleAction.request_list.read">
<%= Lang.set("場地") %> <select name="rl_venue_seq"><option value="-1"><%= Lang.set("全部") %></option>
<%= options(venues, "venue_seq", "name", bean.getSData("rl_venue_seq")) %></select>
<%= Lang.set("日期") %> <input name="rl_start_date" value="<%= bean.getSData("rl_start_date") %>" size="10">
- <input name="rl_end_date" value="<%= bean.getSData("rl_end_date") %>" size="10">
<input type="submit" value="<%= Lang.set("查詢") %>">
</form>
<% RecordList list = VenueRequest.search(bean.getIData("rl_venue_seq"), "",
     TimeUtil.getDateByString(bean.getSData("rl_start_date")), TimeUtil.getDateByString(bean.getSData("rl_end_date"))); %>
<table border="1">
<tr><th><%= Lang.set("日期") %></th><th><%= Lang.set("時間") %></th><th><%= Lang.set("場地") %></th><th><%= Lang.set("群組") %></th>
<th><%= Lang.set("人數") %></th><th><%= Lang.set("用途") %></th><th><%= Lang.set("申請人") %></th><th><%= Lang.set("狀態") %></th></tr>
<% for (int i = 0; i < list.size(); i++) { list.setCurrentRow(i); %>
<tr><td><%= TimeUtil.getStringByDate(list.getT("date")) %></td><td><%= list.getS("start_time") %>-<%= list.getS("end_time") %></td>
<td><%= list.getS("venue_name") %></td><td><%= list.getS("member_group_name") %></td><td><%= list.getI("user_num") %></td>
<td><%= list.getS("purpose") %></td><td><%= list.getS("member_name") %></td><td><%= list.getS("status") %></td></tr>
<% } %>
</table>
</body></html>
