<%@ page import="org.beldatec.attendance.Attendance" %><%@ include file="/WEB-INF/top.jspf" %>
<%= MainMenu.getHtml(MenuItem.getMenuByModule(bean.getModule())) %>
<%
int activity_seq = bean.getIData("activity_seq");
RecordList atv = Attendance.getActivity(activity_seq);
RecordList list = Attendance.getAttendanceList(activity_seq);
RecordList groups = Attendance.getMemberGroups(activity_seq);
RecordList count = Attendance.getAttendanceCount(activity_seq);
String act = ctl + "attendance.AttendanceModuleAction.take.";
%>
<h3><%= TimeUtil.getStringByDate(atv.getT("date", 0)) %> <%= atv.getS("type_name", 0) %> - <%= atv.getS("name", 0) %></h3>
<p id="sys_msg" class="<%= bean.getSData("insert_status") %>"><%= bean.getSData("sys_msg") %></p>
<form method="post" action="<%= act %>insert" onsubmit="this.sys_time.value=new Date().getTime()">
<%= Lang.set("會眾編號") %> <input name="insert_member_id" autofocus>
<input type="hidden" name="sys_time" value="<%= System.currentTimeMillis() %>">
<input type="submit" value="<%= Lang.set("點到") %>">
</form>
<form method="post" action="<%= act %>delete">
<select name="attendance_list" size="10">
<% for (int i = 0; i < list.size(); i++) { list.setCurrentRow(i); %>
<option value="<%= list.getI("member_seq") %>"><%= list.getS("data") %></option>
<% } %>
</select>
<input type="submit" value="<%= Lang.set("刪除") %>">
</form>
<% for (int i = 0; i < groups.size(); i++) { groups.setCurrentRow(i); int mg = groups.getI("member_group_seq"); %>
<form method="post" action="<%= act %>addHeadCount">
<input type="hidden" name="hc_mg_seq" value="<%= mg %>">
<%= groups.getS("name") %> (<%= groups.getI("headcount") %>)
<input name="headcount<%= mg %>" value="1" size="3">
<input type="submit" value="<%= Lang.set("增加人數") %>">
<button formaction="<%= act %>deleteHeadCount"><%= Lang.set("減少人數") %></button>
</form>
<% } %>
<p><%= Lang.set("出席人數") %>: <span id="total"><%= count.getI("total", 0) %></span> (<%= Lang.set("遲到") %> <%= count.getI("late", 0) %>)</p>
</body></html>
