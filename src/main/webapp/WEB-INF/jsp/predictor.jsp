<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Job</title></head>
<body>
<%@ include file="job.jspf" %>
<h2>Next runs</h2>
<ol>
	<s:iterator value="predictorList">
	<li><s:property/></li>
	</s:iterator>
</ol>
</body>
</html>
