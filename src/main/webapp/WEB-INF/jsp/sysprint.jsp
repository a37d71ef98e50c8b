<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Job</title></head>
<body>
<%@ include file="job.jspf" %>
<h2>Output</h2>
<pre><s:iterator value="executionList"><s:property value="line"/>
</s:iterator></pre>
</body>
</html>
