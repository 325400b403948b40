// Stands in for the host platform's class of this name.
package emds.epi.impl.context;

public interface RuntimeContextHandle {
	void commit();

	void rollback();

	void close();
}
