/*
 * Serves the web actions for scheduled jobs: listing them, showing one job with its node,
 * transitions, executions or next run times, and moving a job between statuses. Every method
 * except list reads the job id from the "idjob" request parameter, opens one database connection
 * through GestorJobs, hands that same connection to the other Gestor classes, and on the normal
 * path closes it before returning "success". Results are left in the fields, which the view reads
 * through the getters. Status changes update the job first and then insert a transition row on the
 * same connection.
 */
package uoc.ows.actions;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import it.sauronsoftware.cron4j.Predictor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.StrutsStatics;

import uoc.ows.bbdd.GestorEstats;
import uoc.ows.bbdd.GestorExecutions;
import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorNodes;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Estat;
import uoc.ows.beans.Execution;
import uoc.ows.beans.Job;
import uoc.ows.beans.Transition;
import uoc.ows.common.OWSException;

public class JobAction extends ActionSupport{

	private static final long serialVersionUID = -6659925652584240539L;
	/**
	 * Result holders filled by the action methods; each starts empty, so a view rendered after a
	 * method that does not fill it sees an empty list rather than null.
	 */
	private List<Job> jobList = new ArrayList<Job> ();
	private List<Transition> transitionList = new ArrayList<Transition> ();
	private List<Estat> estatList = new ArrayList<Estat> ();
	private List<String> predictorList = new ArrayList<String> ();
	private List<Execution> executionList = new ArrayList<Execution> ();
	/**
	 * Starts as a blank Job and is replaced by the job loaded from the "idjob" parameter.
	 */
	private Job job = new Job ();

	/**
	 * Loads every job into jobList for the listing view; no request parameter is read.
	 */
	public String list () throws OWSException {

		GestorJobs gj = new GestorJobs ();
		jobList = gj.getJobs ();
		gj.cerrarConexionBD();

		return "success";
	}

	/**
	 * Asks for the job to run at once by setting its status to "EXECUTE NOW"; a missing or
	 * non-numeric idjob makes parseInt throw NumberFormatException.
	 */
	public String launchTask () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));

		// Only a job that is neither PENDING nor DESCHEDULED is switched; a DESCHEDULED job, for
		// example, stays unchanged, no transition is written, and the method still returns
		// success.
		if(job.getIdstatus().compareTo("PENDING")!=0 
				&job.getIdstatus().compareTo("DESCHEDULED")!=0){
			
			job.setIdstatus("EXECUTE NOW");
			// The job is updated before insertTransition is called, so the transition call
			// receives the job already carrying its new status.
			gj.updateJob(job);
			(new GestorTransitions(gj.getConexion())).insertTransition(job);
		}
		gj.cerrarConexionBD();
		return "success";
	}

	public String descheduleTask () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		
		// Any status except PENDING becomes DESCHEDULING; a job in "EXECUTE NOW", for example, is
		// moved to DESCHEDULING and a transition is recorded.
		if(job.getIdstatus().compareTo("PENDING")!=0){
			job.setIdstatus("DESCHEDULING");
			gj.updateJob(job);
			(new GestorTransitions(gj.getConexion())).insertTransition(job);
		}
		gj.cerrarConexionBD();
		return "success";
	}
	
	public String scheduleTask () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		
		// Only a DESCHEDULED job is put back to PENDING; any other status is left as it is.
		if(job.getIdstatus().compareTo("DESCHEDULED")==0){
			job.setIdstatus("PENDING");
			gj.updateJob(job);
			(new GestorTransitions(gj.getConexion())).insertTransition(job);
		}
		gj.cerrarConexionBD();
		return "success";
	}

	public String view () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		// The node is set to the value getNodeDNS returns for the job's idnode, looked up on the
		// shared connection.
		job.setNode((new GestorNodes(gj.getConexion())).getNodeDNS(job.getIdnode()));
		
		// Loads the transitions recorded for this job's id, for display alongside it.
		transitionList = (new GestorTransitions (gj.getConexion())).getTransitions(job.getIdjob());
		gj.cerrarConexionBD();

		return "success";
	}

	public String change () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		
		// Loads the final statuses (those GestorEstats marks with isFinal) into estatList; the job
		// itself is not changed here.
		this.estatList = (new GestorEstats (gj.getConexion())).getEstats();
		gj.cerrarConexionBD();

		System.out.println(request.getParameterNames());
		
		return "success";
	}

	public String predictor () throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		job.setNode((new GestorNodes(gj.getConexion())).getNodeDNS(job.getIdnode()));
		// The connection can be closed before predicting, since the prediction uses only the job's
		// pattern.
		gj.cerrarConexionBD();
		
		// The cron4j Predictor parses the job's scheduling pattern and, starting from the current
		// time, each nextMatchingDate call returns the match after the previous one.
		Predictor p = new Predictor(job.getPattern());
		
		// Collects the next five run times; for a pattern "0 * * * *" that is the start of each of
		// the next five hours.
		for(int i = 0; i<5; i++){

			this.predictorList.add(p.nextMatchingDate().toString());
			
		}

		return "success";
	}
	
	public String execucions() throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		job.setNode((new GestorNodes(gj.getConexion())).getNodeDNS(job.getIdnode()));
		
		// Loads every execution recorded for this job.
		this.executionList = (new GestorExecutions(gj.getConexion())).getExecutions(job.getIdjob());
		gj.cerrarConexionBD();

		return "success";
	}

	public String sysprint() throws NumberFormatException, OWSException {

		//Obtenim la petició
		HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(StrutsStatics.HTTP_REQUEST);

		GestorJobs gj = new GestorJobs ();
		job = gj.getJob(Integer.parseInt(request.getParameter("idjob")));
		job.setNode((new GestorNodes(gj.getConexion())).getNodeDNS(job.getIdnode()));
		
		// Loads only the executions matching both the job id, parsed again from the request, and
		// the "timestamp" parameter passed through as a string.
		this.executionList = (new GestorExecutions(gj.getConexion())).getExecution
				(Integer.parseInt(request.getParameter("idjob")),request.getParameter("timestamp"));
		gj.cerrarConexionBD();

		return "success";
	}

	/**
	 * These getters and setters are the properties Struts exposes to the result view and can also
	 * fill from request parameters.
	 */
	public List<Execution> getExecutionList() {
		return executionList;
	}

	public void setExecutionList(List<Execution> executionList) {
		this.executionList = executionList;
	}

	public List<String> getPredictorList() {
		return predictorList;
	}

	public void setPredictorList(List<String> predictorList) {
		this.predictorList = predictorList;
	}

	public List<Estat> getEstatList() {
		return estatList;
	}

	public void setEstatList(List<Estat> estatList) {
		this.estatList = estatList;
	}

	public List<Job> getJobList() {
		return jobList;
	}

	public void setJobList(List<Job> jobList) {
		this.jobList = jobList;
	}

	public List<Transition> getTransitionList() {
		return transitionList;
	}

	public void setTransitionList(List<Transition> transitionList) {
		this.transitionList = transitionList;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}
}
