<%@ page import="venue.Venue,venue.VenueRequest,database.DBUtil,database.SQLWhereClause,util.Tools" %><%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<% RecordList venues = Venue.getVenueNames(); %>
<form method="post" action="<%= ctl %>venue.VenueModuleAction.request_record.read">
<%= Lang.set("場地") %> <select name="rr_venue_seq"><option value="-1"><%= Lang.set("全部") %></option>
<%= options(venues, "venue_seq", "name", bean.getSData("rr_venue_seq")) %></select>
<%= Lang.set("日期") %> <input name="rr_start_date" value="<%= bean.getSData("rr_start_date") %>" size="10">
- <input name="rr_end_date" value="<%= bean.getSData("rr_end_date") %>" size="10">
<input type="submit" value="<%= Lang.set("查詢") %>">
</form>
<%
// the member's own requests, with the status code
SQLWhereClause clause = new SQLWhereClause("and",
    new String[] { "vr.member_seq=?", "vr.venue_seq=?", "vr.start_time>=?", "vr.start_time<?" },
    new Object[] { Integer.valueOf(bean.getMember_seq()), Integer.valueOf(bean.getIData("rr_venue_seq")),
        TimeUtil.getDateByString(bean.getSData("rr_start_date")), TimeUtil.adjustDate(TimeUtil.getDateByString(bean.getSData("rr_end_date")), 1) });
RecordList list = DBUtil.run("select vr.venue_request_seq,vr.status,vr.start_time,vr.end_time,vn.name as venue_name,mc.name as purpose"
    + " from venue_request vr,venue vn,master_code mc where vr.venue_seq=vn.venue_seq and vr.purpose=mc.code"
    + clause.getConds() + " order by vr.start_time desc", clause.getPrepValues());
String act = ctl + "venue.VenueModuleAction.request_record.";
%>
<table border="1">
<tr><th><%= Lang.set("日期") %></th><th><%= Lang.set("時間") %></th><th><%= Lang.set("場地") %></th><th><%= Lang.set("用途") %></th><th><%= Lang.set("狀態") %></th><th></th></tr>
<% for (int i = 0; i < list.size(); i++) { list.setCurrentRow(i); %>
<tr><td><%= TimeUtil.getStringByDate(list.getT("start_time")) %></td>
<td><%= TimeUtil.getStringByTime(list.getT("start_time")) %>-<%= TimeUtil.getStringByTime(list.getT("end_time")) %></td>
<td><%= list.getS("venue_name") %></td><td><%= list.getS("purpose") %></td>
<td><%= Tools.getStatusName(VenueRequest.STATUS_MAP, list.getS("status")) %></td>
<td><form method="post" action="<%= act %>readRequest">
<input type="hidden" name="rr_op_vr_seq" value="<%= list.getI("venue_request_seq") %>">
<input type="submit" value="<%= Lang.set("檢視") %>">
<button formaction="<%= act %>copyRequest"><%= Lang.set("複製") %></button>
<% if (list.getS("status").equals(VenueRequest.STATUS__WA)) { %>
<button formaction="<%= act %>updateRequest"><%= Lang.set("修改") %></button>
<button formaction="<%= act %>cancelRequest"><%= Lang.set("取消") %></button>
<% } %>
</form></td></tr>
<% } %>
</table>
</body></html>
