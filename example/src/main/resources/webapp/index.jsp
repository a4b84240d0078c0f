<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="acc" %>
<%@ taglib uri="/WEB-INF/tld/service.tld" prefix="pac" %>
<html>
<head>
<title>Team page</title>
<acc:menuinit/>
<pac:peopleInit/>
</head>
<body>
<h1>Team page</h1>
<acc:menucontext contextName="teamContext">
	<acc:menu menuName="docMenu" menuID="docMenu">
		<acc:menuitem itemName="Open" callbackFn="openDoc"/>
		<acc:menuitem itemKey="CS_RES_PA.Email" callbackFn="mailDoc" enable="true"/>
		<acc:menuitem itemName="Delete" callbackFn="deleteDoc" enable="false"/>
	</acc:menu>
</acc:menucontext>
<p><a href="#" onclick=<acc:menudisplay contextName="teamContext" menuName="docMenu" paramName="doc" paramValue="Plan 2027"/>>Plan 2027</a></p>
<h2>People</h2>
<ul>
	<li><pac:person>Jane Doe</pac:person> Jane Doe</li>
	<li><pac:person value="CN=John Smith/O=Acme">John Smith</pac:person> John Smith</li>
	<li><pac:person>Ann Lee</pac:person> Ann Lee</li>
</ul>
<h2>Profiles</h2>
<p><script type="text/javascript">
if (typeof personMenuItems == "object") for (var p in personMenuItems) if (personMenuItems[p].profile) document.write('<a href="' + personMenuItems[p].profile + '">' + p + '</a> <a href="' + personMenuItems[p].documents + '">(documents)</a><br>');
</script></p>
<pac:peopleEnd/>
</body>
</html>
