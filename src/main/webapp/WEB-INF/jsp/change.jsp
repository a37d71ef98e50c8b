<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Job</title></head>
<body>
<%@ include file="job.jspf" %>
<h2>Final states</h2>
<ul>
	<s:iterator value="estatList">
	<li><s:property value="idestat"/>: <s:property value="description"/></li>
	</s:iterator>
</ul>
</body>
</html>
