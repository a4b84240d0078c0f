<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<pac:peopleInit userName="jdoe" key="k123" isToken="false"/>
<pac:peopleEnd/>
