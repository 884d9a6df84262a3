<%@ page import="org.beldatec.attendance.Attendance" %><%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<%
int activity_seq = bean.getIData("activity_seq");
RecordList atv = Attendance.getActivity(activity_seq);
atv.setCurrentRow(0);
RecordList count = Attendance.getAttendanceCount(activity_seq);
RecordList groups = Attendance.getMemberGroups(activity_seq);
%>
<table>
<tr><td><%= Lang.set("聚會") %></td><td><%= atv.getS("type_name") %> - <%= atv.getS("name") %></td></tr>
<tr><td><%= Lang.set("講員") %></td><td><%= atv.getS("lecturer") %></td></tr>
<tr><td><%= Lang.set("日期") %></td><td><%= TimeUtil.getStringByDate(atv.getT("date")) %></td></tr>
<tr><td><%= Lang.set("時間") %></td><td><%= TimeUtil.getStringByTime(atv.getT("start_time")) %> - <%= TimeUtil.getStringByTime(atv.getT("end_time")) %></td></tr>
<tr><td><%= Lang.set("遲到時間") %></td><td><%= TimeUtil.getStringByTime(atv.getT("late_time")) %></td></tr>
<tr><td><%= Lang.set("點到時間") %></td><td><%= TimeUtil.getStringByDateTime(atv.getT("start_record_time")) %> - <%= TimeUtil.getStringByDateTime(atv.getT("end_record_time")) %></td></tr>
<tr><td><%= Lang.set("場地") %></td><td><%= atv.getS("venue") %></td></tr>
<tr><td><%= Lang.set("備註") %></td><td><%= atv.getS("remark") %></td></tr>
<tr><td><%= Lang.set("出席人數") %></td><td><%= count.getI("total", 0) %> (<%= Lang.set("遲到") %> <%= count.getI("late", 0) %>)</td></tr>
<% for (int i = 0; i < groups.size(); i++) { groups.setCurrentRow(i); %>
<tr><td><%= groups.getS("name") %></td><td><%= groups.getI("headcount") %></td></tr>
<% } %>
</table>
</body></html>
