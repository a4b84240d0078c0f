<%@ page import="com.pelrara.cs.*" %><%
SametimeService st = (SametimeService)CSFactory.getService(CSEnvironment.getEnvironment(request).getCredentials(request), "com.pelrara.cs.SametimeService");
String n = request.getParameter("n");
%>server=<%= st.getServer() %>;url=<%= st.getFullURL() %>;port=<%= st.getPort() %>;app=<%= st.getServerappPort() %>;version=<%= st.getVersion() %>;timeout=<%= st.getTimeoutValue() %>;reconnect=<%= st.getReconnectValue() %>;sep=<%= st.getNameSeparator() %>;author=<%= st.getAuthorSeparator() %>;init=<%= st.getInitClass() %>
login=<%= CSEnvironment.getSTLoginName(n, request) %>;author=<%= CSEnvironment.getSTAuthor(n, request) %>;dot=<%= CSEnvironment.getSTName(n, request, ".") %>
