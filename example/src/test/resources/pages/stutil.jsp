<%@ page import="com.pelrara.cs.*,com.pelrara.cs.stserverapp.STUtil,java.util.*" %><%
// STUtil with the Sametime settings set=key=value (CS_SERVER_SAMETIME_1.key) and the names given
Properties p = new Properties();
for (String kv : request.getParameterValues("set"))
	p.setProperty("CS_SERVER_SAMETIME_1." + kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
CSCredentials cred = CSEnvironment.getEnvironment(request).getCredentials(request);
SametimeService st = (SametimeService)CSFactory.getService(cred, CSFactory.SAMETIME_SERVICE, null, new CSEnvSametimeSettings(p, 1));
String[] info = new STUtil().getSTUserInfo(pageContext, st, request.getParameter("dn"), request.getParameter("login"), request.getParameter("cn"), request.getParameter("ltpa"));
%><%= Arrays.toString(info) %> cached=<%= session.getAttribute("stutil_info") == info %>
