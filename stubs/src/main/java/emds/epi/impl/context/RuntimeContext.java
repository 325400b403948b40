// Stands in for the host platform's class of this name.
package emds.epi.impl.context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import emds.epi.decl.common.QualityOfService;

/**
 * A per-thread context. Contexts nest: createContext opens a new one on top of the thread's
 * current one, and closing its handle returns to the outer one.
 */
public class RuntimeContext {
	private static final Logger logger = Logger.getLogger(RuntimeContext.class.getName());
	private static final ThreadLocal<Deque<RuntimeContext>> contexts = ThreadLocal.withInitial(ArrayDeque::new);

	private final List<TransactionAdapter> members = new ArrayList<TransactionAdapter>();

	private RuntimeContext() {
	}

	/** The thread's current context; when none is open, one is opened and stays current. */
	public static RuntimeContext obtainContext() {
		Deque<RuntimeContext> stack = contexts.get();
		if (stack.isEmpty()) {
			stack.push(new RuntimeContext());
		}
		return stack.peek();
	}

	public void registerMember(TransactionAdapter member) {
		members.add(member);
	}

	/** Opens a new context for this thread. The stand-in keeps all state in memory, so flag and qos change nothing. */
	public static RuntimeContextHandle createContext(boolean flag, QualityOfService qos) {
		RuntimeContext context = new RuntimeContext();
		contexts.get().push(context);
		return new Handle(context);
	}

	/** Runs the action in a fresh context: commit on success, rollback on failure, then close; logs, never throws. */
	public static void executeWithoutException(Runnable action) {
		RuntimeContextHandle handle = createContext(false, QualityOfService.VOLATILE);
		try {
			action.run();
			handle.commit();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "Action failed, rolling back", t);
			try {
				handle.rollback();
			} catch (Throwable t2) {
				logger.log(Level.SEVERE, "Rollback failed", t2);
			}
		} finally {
			try {
				handle.close();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "Closing the context failed", t);
			}
		}
	}

	private static final class Handle implements RuntimeContextHandle {
		private final RuntimeContext context;
		private boolean closed;
		private boolean ended;

		Handle(RuntimeContext context) {
			this.context = context;
		}

		/** A member that fails ends the commit with its exception (the caller then rolls back). */
		public void commit() {
			ended = true;
			for (TransactionAdapter member : new ArrayList<TransactionAdapter>(context.members)) {
				member.commit();
			}
		}

		public void rollback() {
			ended = true;
			for (TransactionAdapter member : new ArrayList<TransactionAdapter>(context.members)) {
				try {
					member.rollback();
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, "Rollback of a context member failed", e);
				}
			}
		}

		/** A context closed without commit or rollback is rolled back first. */
		public void close() {
			if (closed) {
				return;
			}
			closed = true;
			try {
				if (!ended) {
					rollback();
				}
				for (TransactionAdapter member : new ArrayList<TransactionAdapter>(context.members)) {
					try {
						member.close();
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "Closing a context member failed", e);
					}
				}
			} finally {
				contexts.get().remove(context);
			}
		}
	}
}
