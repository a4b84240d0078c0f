<%@ page import="com.pelrara.cs.*,java.util.*" %><%
CSEnvironment env = CSEnvironment.getEnvironment(request);
CSCredentials cred = env.getCredentials(request);
PersonNamesPortal names = new PersonNamesPortal();
HashMap cache = new HashMap();
%>ldap=<%= cred.getLDAPUserName() %>/<%= cred.getLDAPPassword() %>
email=<%= names.getEmailAddress(pageContext, cache, env, cred, "cn=Ann Lee,o=Acme") %> <%= new TreeMap(cache) %>
again=<%= names.getEmailAddress(pageContext, cache, env, cred, "CN=Ann Lee,O=Acme") %> <%= cache.size() %>
member=<%= new TreeMap(names.getPersonNames(pageContext, null, null, null, null, null, null, "Jane Doe")) %>
given=<%= new TreeMap(names.getPersonNames(pageContext, null, null, "jd@x.example", null, null, "Jane Doe/Acme", "Jane")) %>
unknown=<%= new TreeMap(names.getPersonNames(pageContext, "Pat", null, null, null, null, null, "Pat Kim")) %>
