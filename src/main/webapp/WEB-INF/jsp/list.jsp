<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Jobs</title></head>
<body>
<h1>Jobs</h1>
<table border="1">
	<tr><th>idjob</th><th>idnode</th><th>Status</th><th>Command</th><th>Parameters</th><th>Pattern</th><th>Last RC</th><th>Executions</th><th></th></tr>
	<s:iterator value="jobList">
	<tr>
		<td><s:property value="idjob"/></td>
		<td><s:property value="idnode"/></td>
		<td><s:property value="idstatus"/></td>
		<td><s:property value="executionCmd"/></td>
		<td><s:property value="executionParm"/></td>
		<td><s:property value="pattern"/></td>
		<td><s:property value="lastRC"/></td>
		<td><s:property value="numberofExecutions"/></td>
		<td>
			<s:a action="view"><s:param name="idjob" value="idjob"/>view</s:a>
			<s:a action="predictor"><s:param name="idjob" value="idjob"/>predictor</s:a>
			<s:a action="change"><s:param name="idjob" value="idjob"/>change</s:a>
			<s:a action="execucions"><s:param name="idjob" value="idjob"/>executions</s:a>
			<s:a action="launchTask"><s:param name="idjob" value="idjob"/>launch</s:a>
			<s:a action="descheduleTask"><s:param name="idjob" value="idjob"/>deschedule</s:a>
			<s:a action="scheduleTask"><s:param name="idjob" value="idjob"/>schedule</s:a>
		</td>
	</tr>
	</s:iterator>
</table>
</body>
</html>
