<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="acc" %><%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<acc:menuinit/>
<acc:menucontext contextName="ctx">
<acc:menu menuName="Actions" menuID="actions">
<acc:menuitem itemName="Open" callbackFn="openIt"/>
<acc:menuitem itemKey="CS_RES_PA.Chat" callbackFn="chat" enable="isOnline()"/>
<acc:menuitem itemName="Hidden" callbackFn="hide" show="false"/>
</acc:menu>
</acc:menucontext>
<a onclick=<acc:menudisplay contextName="ctx" menuName="Actions" paramName="doc" paramValue="<%= request.getParameter(\"doc\") %>"/>>x</a>
<pac:person>Jane Doe</pac:person>
