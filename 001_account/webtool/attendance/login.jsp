<%@ page import="system.Lang" %><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>ACTS</title></head><body>
<h3><%= Lang.set("出席點到") %></h3>
<% if (request.getParameter("login_id") != null) { %><p><%= Lang.set("登入失敗") %></p><% } %>
<form method="post" action="../ctl/attendance.AttendanceModuleAction.login">
<%= Lang.set("會眾編號") %> <input name="login_id" value="<%= request.getParameter("login_id") == null ? "" : request.getParameter("login_id") %>">
<%= Lang.set("密碼") %> <input type="password" name="password">
<input type="submit" value="<%= Lang.set("登入") %>">
</form>
</body></html>
