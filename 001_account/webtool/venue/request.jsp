<%@ page import="java.sql.Timestamp,venue.Venue,venue.VenueRequest,member.Member,member.MemberGroup,system.MasterCode,org.beldatec.common.MasterGroup,org.beldatec.common.Config" %><%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<%
String act = ctl + "venue.VenueModuleAction.request.";
int venue_seq = bean.getIData("r_venue_seq");
RecordList venues = Venue.getVenueNames();
RecordList groups = MemberGroup.getAllActiveGroups(bean.getIData("r_member_group_seq"));
RecordList purposes = MasterCode.getCodes(MasterGroup.VENUE_REQUEST_PURPOSE);
Timestamp start = TimeUtil.getDateByString(bean.getSData("r_start_date"), bean.getSData("r_start_hour") + ":" + bean.getSData("r_start_minute"));
Timestamp end = TimeUtil.getDateByString(bean.getSData("r_start_date"), bean.getSData("r_end_hour") + ":" + bean.getSData("r_end_minute"));
RecordList equipments = VenueRequest.getAvailableEquipments(venue_seq, bean.getIData("r_venue_request_seq"), start, end);
// the hours the web tool allows
int h1 = TimeUtil.getHour(Config.getT(Config.venueStartTime)), h2 = TimeUtil.getHour(Config.getT(Config.venueEndTime));
%>
<%= bean.getSData("r_overlap_msg") %>
<form method="post" action="<%= act %>update">
<table>
<tr><td><%= Lang.set("申請人") %></td><td><%= new Member(bean.getMember_seq()).getName_chi() %></td></tr>
<tr><td><%= Lang.set("場地") %></td><td><select name="r_venue_seq" onchange="this.form.action='<%= act %>changeVenue';this.form.submit()">
<option value="-1"></option><%= options(venues, "venue_seq", "name", String.valueOf(venue_seq)) %></select>
<%= Lang.set("容納人數") %> <%= new Venue(venue_seq).getUser_capacity() %></td></tr>
<tr><td><%= Lang.set("日期") %></td><td><input name="r_start_date" value="<%= bean.getSData("r_start_date") %>" size="10"></td></tr>
<tr><td><%= Lang.set("時間") %></td><td>
<select name="r_start_hour"><%= options(h1, h2, 1, bean.getIData("r_start_hour")) %></select>:<select name="r_start_minute"><%= options(0, 55, 5, bean.getIData("r_start_minute")) %></select>
- <select name="r_end_hour"><%= options(h1, h2, 1, bean.getIData("r_end_hour")) %></select>:<select name="r_end_minute"><%= options(0, 55, 5, bean.getIData("r_end_minute")) %></select></td></tr>
<tr><td><%= Lang.set("群組") %></td><td><select name="r_member_group_seq"><%= options(groups, "member_group_seq", "name", bean.getSData("r_member_group_seq")) %></select></td></tr>
<tr><td><%= Lang.set("人數") %></td><td><input name="r_user_num" value="<%= bean.getIData("r_user_num") %>" size="4"></td></tr>
<tr><td><%= Lang.set("用途") %></td><td><select name="r_purpose"><%= options(purposes, "code", "name", bean.getSData("r_purpose")) %></select></td></tr>
<tr><td><%= Lang.set("備註") %></td><td><input name="r_remark" value="<%= bean.getSData("r_remark") %>" size="40"></td></tr>
<tr><td><%= Lang.set("設備") %></td><td>
<% for (int i = 0; i <= bean.getIData("r_item_index"); i++) {
     int row = equipments.indexOf("venue_equipment_seq", Integer.valueOf(bean.getIData("r_vne_seq" + i))); %>
<%= equipments.getS("name", row) %> <input name="r_vne_qty<%= i %>" value="<%= bean.getSData("r_vne_qty" + i) %>" size="4"> <%= equipments.getS("unit", row) %>
<button formaction="<%= act %>delItem" name="r_item_del" value="<%= i %>"><%= Lang.set("刪除") %></button><br>
<% } %>
<select name="r_vne_seq">
<% for (int i = 0; i < equipments.size(); i++) { equipments.setCurrentRow(i); %>
<option value="<%= equipments.getI("venue_equipment_seq") %>"><%= equipments.getS("name") %> (<%= equipments.getD("qty") %> <%= equipments.getS("unit") %>)</option>
<% } %></select>
<button formaction="<%= act %>addItem"><%= Lang.set("加入設備") %></button></td></tr>
</table>
<button formaction="<%= act %>read"><%= Lang.set("重新整理") %></button>
<input type="submit" value="<%= Lang.set("送出") %>">
</form>
</body></html>
