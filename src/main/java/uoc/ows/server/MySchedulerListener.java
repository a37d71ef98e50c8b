/*
 * Receives cron4j scheduler events and mirrors them into job status. Each handler casts the task
 * to ActiveMqTask and sets the status on the task's in-memory job. It then re-reads the job by id
 * and writes the same status: SUBMIT REQUEST on launch, SUBMIT IN PROGRESS on success, SUBMIT
 * FAILED on failure. Launch and success also insert a transition row; failure updates the job
 * only. Database errors are printed and swallowed, so the scheduler keeps running.
 */
package uoc.ows.server;

import it.sauronsoftware.cron4j.SchedulerListener;
import it.sauronsoftware.cron4j.TaskExecutor;

import java.util.logging.Logger;

import uoc.ows.bbdd.GestorJobs;
import uoc.ows.bbdd.GestorTransitions;
import uoc.ows.beans.Job;
import uoc.ows.common.OWSException;

public class MySchedulerListener implements SchedulerListener {

	private Logger logger = Logger.getLogger(ServerManager.class.getName());
	private GestorJobs gj;
	private GestorTransitions gt;

	public MySchedulerListener(GestorJobs gj) throws OWSException {
		logger.info("Inicialitzant SchedulerListener");
		this.gj=gj;
		gt = new GestorTransitions(gj.getConexion());
	}

	@Override
	public void taskLaunching(TaskExecutor executor) {
		Job wrkJob;
		// In the shown code ServerManager schedules only ActiveMqTask instances; any other task
		// type would fail this cast.
		ActiveMqTask task = (ActiveMqTask) executor.getTask();
		logger.info("Job " + task.getJob().getIdjob() + " inici submit");
		task.job.setIdstatus("SUBMIT REQUEST");

		try {
			// Re-reading lets the update start from the stored row rather than the task's copy of
			// the job.
			wrkJob = gj.getJob(task.getJob().getIdjob());
					wrkJob.setIdstatus("SUBMIT REQUEST");
					gj.updateJob(wrkJob);
					gt.insertTransition(wrkJob);
			} catch (OWSException e) {
					e.printStackTrace();
			}
	}

	@Override
	public void taskSucceeded(TaskExecutor executor) {
		Job wrkJob;
		ActiveMqTask task = (ActiveMqTask) executor.getTask();
		logger.info("Job " + task.getJob().getIdjob() + " demanat submit a plataforma " + task.getJob().getIdnode() + " OK");
		// Success here covers only the submit; the job's own result arrives later through the
		// reply queue handled by MessageReceiver.
		task.job.setIdstatus("SUBMIT IN PROGRESS");

		try {
			wrkJob = gj.getJob(task.getJob().getIdjob());
			wrkJob.setIdstatus("SUBMIT IN PROGRESS");
			gj.updateJob(wrkJob);
			gt.insertTransition(wrkJob);
		} catch (OWSException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void taskFailed(TaskExecutor executor, Throwable exception) {
		Job wrkJob;
		ActiveMqTask task = (ActiveMqTask) executor.getTask();
		logger.info("Job " + task.getJob().getIdjob() + " submit failed!");
		exception.printStackTrace();
		task.job.setIdstatus("SUBMIT FAILED");

		try {
			wrkJob = gj.getJob(task.getJob().getIdjob());
			wrkJob.setIdstatus("SUBMIT FAILED");
			gj.updateJob(wrkJob);
		} catch (OWSException e) {
			e.printStackTrace();
		}
	}
}
