<%@ page import="com.pelrara.cs.*,java.util.*" %><%
CSCredentials cred = CSEnvironment.getEnvironment(request).getCredentials(request);
PeopleService people = (PeopleService)CSFactory.getService(cred, CSFactory.PERSON_SERVICE);
%><%= new TreeMap(people.getPersonInfo(request.getParameter("p"))) %><% people.cleanup(); %>
