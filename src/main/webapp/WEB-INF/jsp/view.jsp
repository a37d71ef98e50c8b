<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Job</title></head>
<body>
<%@ include file="job.jspf" %>
<h2>Transitions</h2>
<table border="1">
	<tr><th>Status</th><th>Offset</th><th>Time</th></tr>
	<s:iterator value="transitionList">
	<tr><td><s:property value="idstatus"/></td><td><s:property value="offsetjob"/></td><td><s:property value="timestamp"/></td></tr>
	</s:iterator>
</table>
</body>
</html>
