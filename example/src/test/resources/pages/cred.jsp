<%@ page import="com.pelrara.cs.*" %><%
CSEnvironment env = CSEnvironment.getEnvironment(request);
CSCredentials cred = env.getCredentials(request);
%>user=<%= cred.getUserName() %>;login=<%= cred.getUserLoginName() %>;cn=<%= cred.getCommonName() %>;password=<%= cred.getPassword() %>;token=<%= cred.getTokenProperty() %>;auth=<%= cred.getAuthenticationHeader() != null %>;session=<%= session.getAttribute("cs_cred") == cred %>
<% if (request.getParameter("u") != null) { CSCredentials named = CSEnvironment.getCredentials(request.getParameter("u"), "secret"); %>named=<%= named.getUserName() %>/<%= named.getUserLoginName() %><% } %>
