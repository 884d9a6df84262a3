<%@ page import="org.beldatec.attendance.Attendance" %><%@ include file="/WEB-INF/top.jspf" %>
<% RecordList activities = Attendance.getActivities(); %>
<% if (activities.isEmpty()) { %><p><%= Lang.set("現在沒有可點到的聚會") %></p><% } else { %>
<form method="post" action="<%= ctl %>attendance.AttendanceModuleAction.activity.select">
<%= Lang.set("聚會") %> <select name="activity_seq">
<%= options(activities, "activity_seq", "name", "") %>
</select>
<input type="submit" value="<%= Lang.set("選擇") %>">
</form>
<% } %>
</body></html>
