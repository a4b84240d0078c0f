<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<pac:peopleInit/>
<pac:person>Jane Doe</pac:person>
<pac:person value="CN=John Smith/O=Acme">John</pac:person>
<pac:person>Jane Doe</pac:person>
<pac:person>Pat Nobody</pac:person>
<pac:peopleEnd/>
