<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<pac:peopleInit/>
attributes=<%= pageContext.getAttribute("STUserName") %>|<%= pageContext.getAttribute("STKey") %>|<%= pageContext.getAttribute("STisToken") %>|<%= pageContext.getAttribute("STServerName") %>
<pac:peopleEnd/>
