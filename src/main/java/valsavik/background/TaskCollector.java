package valsavik.background;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/*
 * Implementazione di servizio (leggera) per task con thread in background
 */
public class TaskCollector {

	private HashMap globalTaskList; //HashMap<Integer, Task>
	/**
	 * Maps each user name to that user's tasks. addTask and removeTask keep this map and
	 * globalTaskList in step. A user's list is created on first use and is never dropped, even
	 * when it becomes empty.
	 */
	private Hashtable users; //Hashtable<userName, Vector<Task>> tasks suddivisi per utenti

	public TaskCollector() {
		globalTaskList = new HashMap();
		users = new Hashtable();
	}
	private static TaskCollector taskCollector = null;
	public static synchronized TaskCollector getInstance() {
		if (taskCollector == null) {
			taskCollector = new TaskCollector();
		}
		return taskCollector;
	}


	private synchronized void addTask(Task t) {
		Vector userTasks = (Vector)users.get(t.userName);
		if( userTasks == null ) {
			userTasks = new Vector();
			users.put(t.userName,userTasks);
		}
		userTasks.add(t);
		globalTaskList.put(new Integer(t.getTaskID()), t);
	}

	synchronized boolean removeTask(Task t) {
		Vector userTasks = (Vector)users.get(t.userName);
		if( userTasks != null ) {
			userTasks.remove(t);
		}
		// Returns true only if the task was still registered, so removing the same task a second
		// time returns false.
		return (globalTaskList.remove(new Integer(t.getTaskID())) != null);
	}

	/**
	 * Avvia il task in un nuovo thread con priorità 3
	 */
	public void runTask(String userName, String label, final Runnable whatToRun) {
		runTask(userName, label, whatToRun, 3);
	}

	public void runTask(String userName, String label, final Runnable whatToRun, int threadPriority) {

		final Task t = new Task(nextID(), userName, label, whatToRun);
		addTask(t);
		// The task is registered before its thread starts, so getTask and stopTask can already
		// find it while it runs.
		Thread thread = new Thread() {
			public void run() {
				t.run();
			}
		};
		thread.setPriority(threadPriority);
		thread.start();
	}

	public void syncRunTask(String userName, String label, final Runnable whatToRun) {
		Task t = new Task(nextID(), userName, label, whatToRun);
		addTask(t);
		// Runs on the caller's thread and returns only when the task has finished.
		t.run();
	}

	private int currentTaskId = 0;
	private synchronized int nextID() {
		// IDs start at 0 and go up by one for each task created.
		return currentTaskId++;
	}



	public synchronized Task getTask(int id) {
		return (Task)globalTaskList.get(new Integer(id));
	}


	public synchronized Task[] getTasksByClassName(String userName, String className) {
		//restituisce tutti i task di un certo tipo
		Vector v = new Vector();
		Iterator it = getTasksForUser(userName);
		if(it == null) {
			return new Task[0];
		}
		while(it.hasNext()) {
			Task t = (Task)it.next();
			if(t.getClassName().equals(className)) {
				v.addElement(t);
			}
		}
		Task[] rv = new Task[v.size()];
		v.toArray(rv);
		return rv;
	}

	public synchronized Iterator getTasksForUser(String userName) {
		// se null restituisce i task di tutti gli utenti
		if(userName != null) {
			Vector userTasks = (Vector)users.get(userName);
			// Returns null for a user who never had a task, and callers treat that as "no tasks".
			return (userTasks == null) ? null : userTasks.iterator();
		} else {
			// With a null user, every list is merged into a new vector, so later additions do not
			// show up in this iterator.
			Vector rv = new Vector();
			Iterator it = users.values().iterator();
			while(it.hasNext()){
				Vector tasks = (Vector)it.next();
				rv.addAll(tasks);
			}
			return rv.iterator();
		}
	}

	public boolean stopTask(int id) {
		Task t = getTask(id);
		if(t != null) {
			t.stop();
			return true;
		} else {
			return false;
		}
	}

	public boolean stopTask(String userName, String className) {
		// A copy taken under the collector's lock, already filtered by class name.
		Task[] tasks = getTasksByClassName(userName, className);
		for(int i=0; i<tasks.length; i++)
			tasks[i].stop();
		return tasks.length > 0;
	}

	public void interruptAll() {
		Iterator it;
		synchronized (this) {
			it = new Vector(globalTaskList.values()).iterator();
		}
		while(it.hasNext()) {
			Task t = (Task)it.next();
			t.stop();
			// Each task gets up to one second to end after stop before it is interrupted.
			if( ! t.waitFor(1000) ) {
				t.interrupt();
			}
		}
	}

	/** Attende (anche per un tempo limitato) che i task il cui
	 * className passato sono terminati */
	public boolean waitFor(String userName, String className, long maxTime)
	throws InterruptedException {
		return waitFor(userName, new String[] {className}, maxTime);
	}

	/** Attende (anche per un tempo limitato) che i task i cui
	 * className siano tra quelli definiti */
	public boolean waitFor(String userName, String[] classNames, long maxTime)
	throws InterruptedException {
		//rientranza per gestire task che a loro volte
		//lanciano task per background
		long t = System.currentTimeMillis();
		boolean recheck;
		// Repeats until a full pass finds no matching task, so tasks started by the awaited ones
		// are awaited too. A maxTime of 0 waits without limit. Otherwise the budget runs from the
		// start of this call, and false is returned once it is spent.
		do{
			recheck = false;
			for(int i=0; i<classNames.length; i++ ){
				Task task = _getFirstRunningTask(userName, classNames[i]);
				if(task != null){
					recheck|=true;
					if(maxTime==0) {
						task.waitFor(0);
					} else {
						long timeToWait = maxTime - (System.currentTimeMillis() - t);
						if(timeToWait<1){
							return false;
						} else {
							task.waitFor(timeToWait);
						}
					}
				}
			}
		} while(recheck);

		return true;
	}

	private Task _getFirstRunningTask(String userName, String className) {
		Task [] tasks = getTasksByClassName(userName, className);
		for(int j=0; j<tasks.length; j++){
			Task t = tasks[j];
			if(
				t.getClassName().equals(className) &&
				t.getThread() != Thread.currentThread()
			){
				return t;
			}
		}
		return null;
	}

	protected boolean isRunning(String userName, String className) {
		return _getFirstRunningTask(userName, className) != null;
	}

}
