<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<pac:peopleInit/>
<pac:person>Jane Doe</pac:person>
<pac:person value="CN=John Smith/O=Acme">John</pac:person>
<pac:person value="${param.dn}">Ann Lee</pac:person>
<pac:person dataOnly="true">Pat "PJ" O'Neil</pac:person>
<pac:peopleEnd/>
