<%@ page contentType="text/html; charset=UTF-8" import="com.ixnevel.trampoline.datasources.DbResources,
    com.ixnevel.trampoline.component.CompEntities,
    com.ixnevel.trampoline.navigation.Navigation,
    com.ixnevel.trampoline.navigation.NavigationCacheMgr,
    com.ixnevel.trampoline.security.Group,
    com.ixnevel.trampoline.security.Permission,
    com.ixnevel.trampoline.security.User,
    com.ixnevel.trampoline.security.UserLoginMgr" %>
<%
DbResources resources = new DbResources();
try {
    NavigationCacheMgr navMgr = new NavigationCacheMgr(resources, null);
    UserLoginMgr login = new UserLoginMgr();
    login.init(pageContext, resources);

    if ("logout".equals(request.getParameter("action"))) {
        login.logout();
        response.sendRedirect("index.jsp");
        return;
    }
    String message = "";
    if ("login".equals(request.getParameter("action"))) {
        String username = request.getParameter("username");
        String password = request.getParameter("password");
        if (!login.login(username == null ? "" : username, password == null ? "" : password)) {
            message = "Login failed.";
        }
    }
%>
<!DOCTYPE html>
<html>
<head><title>Trampoline example</title></head>
<body>
<h1>Trampoline example</h1>
<ul id="menu">
<%
    CompEntities main = navMgr.getMainNavigation(true);
    for (int i = 0; i < main.howMany(); i++) {
        Navigation nav = (Navigation) main.get(i);
%>
  <li><a href="<%= nav.getURL() %>"><%= nav.getName() %></a>
<%
        CompEntities subs = navMgr.getSubNavigations(nav, true);
        if (subs.howMany() > 0) {
%>
    <ul>
<%          for (int j = 0; j < subs.howMany(); j++) {
                Navigation sub = (Navigation) subs.get(j); %>
      <li><a href="<%= sub.getURL() %>"><%= sub.getName() %></a></li>
<%          } %>
    </ul>
<%      } %>
  </li>
<%  } %>
</ul>
<%
    if (login.isLoggedIn()) {
        User user = login.getUser();
        Group group = user.getGroup();
%>
<p id="user">Logged in as <%= user.getName() %> (<%= user.getUsername() %>)</p>
<% if (group != null && group.hasData()) { %>
<p id="group">Group: <%= group.getName() %></p>
<ul id="permissions">
<%      CompEntities perms = group.getPermissions();
        for (int i = 0; i < perms.howMany(); i++) {
            Permission p = (Permission) perms.get(i); %>
  <li><%= p.getComponentType() %>: add=<%= p.getAdd() %>, edit=<%= p.getEdit() %>, delete=<%= p.getDelete() %>, activate=<%= p.getActivate() %>, admin=<%= p.getAdmin() %></li>
<%      } %>
</ul>
<% } %>
<p><a href="index.jsp?action=logout">Log out</a></p>
<%  } else { %>
<form method="post" action="index.jsp">
  <input type="hidden" name="action" value="login">
  <label>User <input name="username"></label>
  <label>Password <input type="password" name="password"></label>
  <button type="submit">Log in</button>
</form>
<p id="message"><%= message %></p>
<%  } %>
</body>
</html>
<%
} finally {
    resources.close();
}
%>
