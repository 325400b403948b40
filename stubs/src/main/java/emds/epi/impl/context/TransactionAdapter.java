// Stands in for the host platform's class of this name.
package emds.epi.impl.context;

/** A member of a runtime context; subclasses override the calls they need. */
public class TransactionAdapter {
	public TransactionAdapter() {
	}

	public void commit() {
	}

	public void rollback() {
	}

	public void close() {
	}
}
