<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Job</title></head>
<body>
<%@ include file="job.jspf" %>
<h2>Executions</h2>
<table border="1">
	<tr><th>Time</th><th>Offset</th><th>Lines</th></tr>
	<s:iterator value="executionList">
	<tr>
		<td><s:a action="sysprint"><s:param name="idjob" value="idjob"/><s:param name="timestamp" value="timestamp"/><s:property value="timestamp"/></s:a></td>
		<td><s:property value="offsetjob"/></td>
		<td><s:property value="position"/></td>
	</tr>
	</s:iterator>
</table>
</body>
</html>
